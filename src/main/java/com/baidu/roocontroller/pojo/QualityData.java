/*
 * Gson-mapped quality choices for a video: the current quality and a list of T items.
 */
package com.baidu.roocontroller.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QualityData<T>{
    @SerializedName("videoid")    public String videoid;
    @SerializedName("quality")    public String quality;
    @SerializedName("qualitys")   public List<T> t;

    /**
     * Non-static inner class, so each Quality needs an enclosing QualityData instance.
     */
    public class Quality{
        @SerializedName("url")      public String url;
        @SerializedName("mimetype") public String mimetype;
        @SerializedName("desc")     public String desc;
    }
}
