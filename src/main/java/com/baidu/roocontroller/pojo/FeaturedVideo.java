package com.baidu.roocontroller.pojo;

import com.google.gson.a.c;

import java.util.LinkedList;

/**
 * Field defaults remain when a key is missing from the parsed JSON.
 */
public class FeaturedVideo {
    public static class Videos {
        @c(a = "startid")
        public String startId = "";
        @c(a = "endid")
        public String endId = "";

        @c(a = "count")
        public int count = 0;
        @c(a = "img_url")
        public String imgUrl = "";
        @c(a = "list")
        public LinkedList<Video> list = new LinkedList<>();

        /**
         * Takes the list of rhs by reference, not a copy, so later changes to either list show up
         * in both.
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
        public String imgMD5 = "";

        @c(a = "region")
        public String region = "";
        @c(a = "directors")
        public String directors = "";
        @c(a = "actors")
        public String actors = "";

        @c(a = "year")
        public String year = "";

        @c(a = "intro")
        public String introduction = "";

        /**
         * Copies every mapped field.
         */
        public void copyFrom(Video rhs) {
            id = rhs.id;
            title = rhs.title;
            imgMD5 = rhs.imgMD5;
            region = rhs.region;
            directors = rhs.directors;
            actors = rhs.actors;
            year = rhs.year;
            introduction = rhs.introduction;
        }
    }
}
