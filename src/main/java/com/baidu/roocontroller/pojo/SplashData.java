package com.baidu.roocontroller.pojo;

import com.google.gson.a.c;

public class SplashData{
    @c(a = "pic_url")  public String picUrl= "";       //图片url
    /**
     * duration falls back to 3 when absent, and both strings fall back to empty.
     */
    @c(a = "duration") public int    duration = 3;     //时长
    @c(a = "jump_url") public String jumpUrl = "";     //跳转url
    @c(a = "name")     public String name = "";
}
