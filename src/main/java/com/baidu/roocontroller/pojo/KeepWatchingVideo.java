package com.baidu.roocontroller.pojo;

import com.google.gson.a.c;

import java.util.LinkedList;

public class KeepWatchingVideo {
    public static class Videos {
        @c(a = "list")
        public LinkedList<Video> list = new LinkedList<>();
        @c(a = "count")
        public int count = 0;

        @c(a = "img_url")
        public String imgUrl = "";

        @c(a = "startid")
        public String startId = "";
        @c(a = "endid")
        public String endId = "";

        /**
         * The list is shared with rhs, not copied; a change made through one object shows in the
         * other.
         */
        public void copyFrom(Videos rhs) {
            list = rhs.list;
            count = rhs.count;
            imgUrl = rhs.imgUrl;
            startId = rhs.startId;
            endId = rhs.endId;
        }
    }

    public static class Video {
        @c(a = "id")
        public String id = "";
        @c(a = "title")
        public String title = "";
        @c(a = "img_md5")
        public String imageMD5 = "";
        @c(a = "epinum")
        public String epinum = "";

        /**
         * Copies every mapped field.
         */
        public void copyFrom(Video rhs) {
            this.id = rhs.id;
            this.title = rhs.title;
            this.imageMD5 = rhs.imageMD5;
            this.epinum = rhs.epinum;
        }
    }
}
