package com.baidu.roocontroller.pojo;

import com.google.gson.a.c;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NewContentInfo {
    /**
     * All fields default to empty strings, and epinum is kept as a string.
     */
    public static class InfoItem{
        @c(a = "id")       public String id      = "";
        @c(a = "title")	   public String title   = "";
        @c(a = "epinum")   public String epinum  = "";
    }

    /**
     * The list starts empty, never null.
     */
    public static class InfoList{
        @c(a = "list")     public List<InfoItem> list  = new CopyOnWriteArrayList<>();
    }
}
