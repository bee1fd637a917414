package com.baidu.roocontroller.pojo;

import com.google.gson.a.c;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImageBannerInfo {
    /**
     * All fields default to empty strings, so absent values are never null.
     */
    public static class InfoItem{
        @c(a = "pic_url")  public String picUrl     = "";
        @c(a = "jump_url") public String jumpUrl    = "";
        @c(a = "name")     public String name       = "";
    }

    /**
     * The list starts empty and tolerates modification while being iterated.
     */
    public static class InfoList{
        @c(a = "list") public List<InfoItem> list = new CopyOnWriteArrayList<>();
    }
}
