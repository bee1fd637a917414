package com.baidu.roocontroller.pojo;

import com.google.gson.a.c;

/**
 * Each field stays 0 when its key is missing from the parsed response.
 */
public class SpeechResult {

    @c(a = "domain")
    public int domain;
    @c(a = "index")
    public int index;
    @c(a = "expression")
    public int expression;
}
