/*
 * Gson-mapped banner entries, each a picture URL, a jump URL and a name, wrapped under the list
 * key. All defaults are empty, so absent keys leave no nulls.
 */
package com.baidu.roocontroller.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImageBannerInfo {
    public static class InfoItem{
        @SerializedName("pic_url")  public String picUrl     = "";
        @SerializedName("jump_url") public String jumpUrl    = "";
        @SerializedName("name")     public String name       = "";
    }

    public static class InfoList{
        @SerializedName("list") public List<InfoItem> list = new CopyOnWriteArrayList<>();
    }
}
