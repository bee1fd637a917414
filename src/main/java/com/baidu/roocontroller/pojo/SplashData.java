/*
 * Gson-mapped splash content: a picture, its display duration, where it jumps and a name. An
 * absent duration key leaves 3.
 */
package com.baidu.roocontroller.pojo;

import com.google.gson.annotations.SerializedName;

public class SplashData{
    @SerializedName("pic_url")  public String picUrl= "";       //图片url
    @SerializedName("duration") public int    duration = 3;     //时长
    @SerializedName("jump_url") public String jumpUrl = "";     //跳转url
    @SerializedName("name")     public String name = "";
}
