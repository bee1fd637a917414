package com.baidu.roocontroller.pojo;

import com.google.gson.a.c;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HotVideo {
    public static class Video{
        @c(a = "title")	    public String title = "";

        /**
         * This package-access copy constructor is the only constructor declared, so there is no
         * no-arg one.
         */
        Video(Video video){
            title = video.title;
        }
    }

    public static class Videos{
        @c(a = "list")      public List<Video> list  	= new CopyOnWriteArrayList<>();
    }
}
