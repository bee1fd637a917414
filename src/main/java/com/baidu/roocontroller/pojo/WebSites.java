package com.baidu.roocontroller.pojo;

import com.google.gson.a.c;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebSites{
    @c(a = "weblist")       public List<WebItem> all;

    public static class WebItem{
        @c(a = "name")          public String name  = "";
        @c(a = "title")         public String title = "";
        @c(a = "url")           public String icon = "";
    }

    {
        all = new CopyOnWriteArrayList<>();
    }
}
