package com.baidu.roocontroller.pojo;

import com.google.gson.a.c;

/**
 * Plain holder with no defaults: intent and target start at 0 and word starts as null.
 */
public class CommandRes{
    @c(a = "intent")
    public int intent;
    @c(a = "target")
    public int target;
    @c(a = "word")
    public String word;
}
