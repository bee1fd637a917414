/*
 * Gson-mapped video summary. It is used as the list element of RecommendSources and ThemeInfo.
 */
package com.baidu.roocontroller.pojo;

import com.google.gson.annotations.SerializedName;

public class Profile{
    /**
     * Stays -1 when the id key is absent.
     */
    @SerializedName("id")              public int id	          = -1;
    @SerializedName("title")	          public String title       = "";
    @SerializedName("img_md5")         public String imgMD5      = "";
    /**
     * Neither count has a default, so both stay null when their keys are absent.
     */
    @SerializedName("epinum")          public String updateTo;
    @SerializedName("totalcount")      public String totalColunt;
}
