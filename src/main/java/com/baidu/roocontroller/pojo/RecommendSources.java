package com.baidu.roocontroller.pojo;

import com.google.gson.a.c;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecommendSources {
    /**
     * maxId starts at -1. imgUrl has no default and may be null.
     */
    @c(a = "maxid")    public int  maxId	 		= -1;
    @c(a = "img_url")  public String imgUrl;
    @c(a = "list")     public List<Profile> sourceList = new CopyOnWriteArrayList<>();
}
