package com.baidu.roocontroller.pojo;

import com.google.gson.a.c;

import java.util.List;

public class QualityData<T>{
    @c(a = "videoid")    public String videoid;
    @c(a = "quality")    public String quality;
    @c(a = "qualitys")   public List<T> t;

    /**
     * This is a non-static inner class, so each instance needs an enclosing QualityData.
     */
    public class Quality{
        @c(a = "url")      public String url;
        @c(a = "mimetype") public String mimetype;
        @c(a = "desc")     public String desc;
    }
}
