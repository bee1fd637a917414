package com.baidu.roocontroller.pojo;

import com.google.gson.a.c;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MovieVideo {
    public static class Video{
        @c(a = "id")              public String id    	     = "";
        @c(a = "title")	          public String title        = "";
        @c(a = "img_md5")         public String imgMD5       = "";
        @c(a = "region")          public String region 	     = "";
        @c(a = "directors")       public String directors    = "";
        @c(a = "actors")          public String actors       = "";
        @c(a = "year")            public String year 			 = "";
        @c(a = "intro")           public String introduction = "";

        /**
         * Plain field-by-field copy. Unlike DsjVideo's copy, empty values are kept as they are and
         * nothing is defaulted.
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
        @c(a = "startid")  public String startId 	   = "";
        @c(a = "endid")    public String endId     	 = "";
        @c(a = "count")    public int count  	       = 0;
        @c(a = "img_url")  public String imgUrl     	 = "";
        @c(a = "list")     public List<Video> list   = new CopyOnWriteArrayList<>();

        /**
         * Appends fresh copies to the current list rather than replacing it, so repeated calls
         * accumulate duplicates. count, imgUrl, startId and endId are overwritten.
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
