/*
 * Gson-mapped hot-video titles, with a list copy that builds new Video objects.
 */
package com.baidu.roocontroller.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class HotVideo {
    public static class Video{
        @SerializedName("title")	    public String title = "";

        /**
         * Package-private copy constructor; it copies only the title.
         */
        Video(Video video){
            title = video.title;
        }
    }

    public static class Videos{
        @SerializedName("list")      public List<Video> list  	= new CopyOnWriteArrayList<>();

        /**
         * Fills a new list first and then swaps the reference, so the list this object held before
         * is left unmodified.
         */
        public void copyFrom(Videos rhs) {
            List<Video> copy = new CopyOnWriteArrayList<>();
            for (Video video : rhs.list) {
                copy.add(new Video(video));
            }
            list = copy;
        }
    }
}
