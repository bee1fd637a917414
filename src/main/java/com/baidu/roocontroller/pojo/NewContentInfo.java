/*
 * Gson-mapped new-content entries, each an id, title and episode number, wrapped under the list
 * key. Every default is empty, so absent keys give no nulls.
 */
package com.baidu.roocontroller.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NewContentInfo {
    public static class InfoItem{
        @SerializedName("id")       public String id      = "";
        @SerializedName("title")	   public String title   = "";
        @SerializedName("epinum")   public String epinum  = "";
    }

    public static class InfoList{
        @SerializedName("list")     public List<InfoItem> list  = new CopyOnWriteArrayList<>();
    }
}
