/*
 * Gson-mapped movie entries and paged lists of them, with copy methods that build fresh Video
 * objects. The paging ids, count and image URL are copied along with the list.
 */
package com.baidu.roocontroller.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MovieVideo {
    public static class Video{
        @SerializedName("id")              public String id    	     = "";
        @SerializedName("title")	          public String title        = "";
        @SerializedName("img_md5")         public String imgMD5       = "";
        @SerializedName("region")          public String region 	     = "";
        @SerializedName("directors")       public String directors    = "";
        @SerializedName("actors")          public String actors       = "";
        @SerializedName("year")            public String year 			 = "";
        @SerializedName("intro")           public String introduction = "";

        /**
         * Copies the fields by reference with no normalization, so a null from the source stays
         * null here.
         */
        public void copyFrom(Video video){
            id = video.id;
            title = video.title;
            imgMD5 = video.imgMD5;
            region = video.region;
            directors = video.directors;
            actors = video.actors;
            year = video.year;
            introduction = video.introduction;
        }
    }

    public static class Videos{
        public Videos(){}
        @SerializedName("startid")  public String startId 	   = "";
        @SerializedName("endid")    public String endId     	 = "";
        @SerializedName("count")    public int count  	       = 0;
        @SerializedName("img_url")  public String imgUrl     	 = "";
        @SerializedName("list")     public List<Video> list   = new CopyOnWriteArrayList<>();

        /**
         * Appends copies to the existing list without clearing it, so calling it twice duplicates
         * entries. The source's Video objects are not shared, and the paging values are
         * overwritten.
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
