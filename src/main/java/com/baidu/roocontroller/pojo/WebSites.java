/*
 * Gson-mapped website list. Each entry's icon field takes its value from the JSON url key.
 */
package com.baidu.roocontroller.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WebSites{
    @SerializedName("weblist")       public List<WebItem> all;

    public static class WebItem{
        @SerializedName("name")          public String name  = "";
        @SerializedName("title")         public String title = "";
        @SerializedName("url")           public String icon = "";
    }

    {
        // Instance initializer, so every instance starts with an empty list. An absent weblist key
        // then leaves it empty rather than null.
        all = new CopyOnWriteArrayList<>();
    }
}
