package com.baidu.roocontroller.pojo;

import com.google.gson.a.c;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every list starts empty, never null, and can be iterated while another thread modifies it.
 */
public class Condition{
    @c(a = "typelist")      public List<String> typeList     = new CopyOnWriteArrayList<>();
    @c(a = "regionlist")    public List<String> regionList   = new CopyOnWriteArrayList<>();
    @c(a = "categorylist")  public List<String> categoryList = new CopyOnWriteArrayList<>();
}
