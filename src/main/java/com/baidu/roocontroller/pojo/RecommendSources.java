/*
 * Gson-mapped recommendation page: a maximum id, an image URL and a list of Profile entries.
 */
package com.baidu.roocontroller.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RecommendSources {
    /**
     * Stays -1 when the maxid key is absent.
     */
    @SerializedName("maxid")    public int  maxId	 		= -1;
    @SerializedName("img_url")  public String imgUrl;
    @SerializedName("list")     public List<Profile> sourceList = new CopyOnWriteArrayList<>();
}
