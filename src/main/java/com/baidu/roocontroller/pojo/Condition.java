/*
 * Filter choices as three name lists: types, regions and categories. Each starts empty, so an
 * absent key leaves an empty list, not null.
 */
package com.baidu.roocontroller.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Condition{
    @SerializedName("typelist")      public List<String> typeList     = new CopyOnWriteArrayList<>();
    @SerializedName("regionlist")    public List<String> regionList   = new CopyOnWriteArrayList<>();
    @SerializedName("categorylist")  public List<String> categoryList = new CopyOnWriteArrayList<>();
}
