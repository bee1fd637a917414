/*
 * Gson-mapped TV-series entries and paged lists of them. The list copy rebuilds each entry as a
 * fresh Video, and empty episode or total counts become "0".
 */
package com.baidu.roocontroller.pojo;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DsjVideo {
    public static class Video{
        @SerializedName("id")            public String id        = "";
        @SerializedName("title")	        public String title     = "";
        @SerializedName("img_md5")       public String imageMD5  = "";
        @SerializedName("epinum")        public String epinum    = "0";
        @SerializedName("totalcount")    public String totalcount= "0";

        /**
         * Copies every field, then normalizes both counts: an empty or null epinum or totalcount
         * from the source becomes "0" here.
         */
        public void copyFrom(Video video){
            this.id = video.id;
            this.title = video.title;
            this.imageMD5 = video.imageMD5;
            this.epinum = video.epinum;
            this.totalcount = video.totalcount;
            // These checks read this object's fields after assignment, so they fix what was just
            // copied in.
            if(TextUtils.isEmpty(epinum)){
                epinum = "0";
            }
            if(TextUtils.isEmpty(totalcount)){
                totalcount = "0";
            }
        }
    }

    public static class Videos{
        @SerializedName("list")     public List<Video> list = new CopyOnWriteArrayList<>();
        @SerializedName("count")    public int         count  	 = 0;
        @SerializedName("img_url")  public String      imgUrl    = "";
        @SerializedName("startid")  public String      startId   = "";
        @SerializedName("endid")    public String      endId     = "";

        /**
         * Appends deep copies to the current list without clearing it, so calling this twice on
         * one object holds each entry twice; the source's Video objects are never shared.
         */
        public void copyFrom(Videos videos){
            for(Video v : videos.list) {
                Video tmp = new Video();
                tmp.copyFrom(v);
                list.add(tmp);
            }

            count = videos.count;
            imgUrl = videos.imgUrl;
            startId = videos.startId;
            endId = videos.endId;
        }
    }
}
