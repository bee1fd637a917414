/*
 * Gson-mapped models for a featured-video page. Videos carries paging ids, a count, an image URL
 * and a list of Video, each with its own descriptive metadata. Every field starts as an empty
 * string, zero or an empty list, so keys absent from the JSON leave non-null defaults.
 */
package com.baidu.roocontroller.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;

public class FeaturedVideo {
    public static class Videos {
        @SerializedName("startid")
        public String startId = "";
        @SerializedName("endid")
        public String endId = "";

        @SerializedName("count")
        public int count = 0;
        @SerializedName("img_url")
        public String imgUrl = "";
        @SerializedName("list")
        public LinkedList<Video> list = new LinkedList<>();

        /**
         * The list reference is shared with rhs, not copied, so later changes to either list show
         * in both objects.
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
        @SerializedName("id")
        public String id = "";
        @SerializedName("title")
        public String title = "";
        @SerializedName("img_md5")
        public String imgMD5 = "";

        @SerializedName("region")
        public String region = "";
        @SerializedName("directors")
        public String directors = "";
        @SerializedName("actors")
        public String actors = "";

        @SerializedName("year")
        public String year = "";

        @SerializedName("intro")
        public String introduction = "";

        /**
         * Copies all eight fields by reference. Because strings are immutable, the two objects
         * cannot affect each other afterwards.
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
