/*
 * Gson-mapped models for a keep-watching list. Videos has the same paging fields as the featured
 * page. Each Video carries only an id, a title, an image hash and an episode value kept as a
 * string. Absent JSON keys leave the empty defaults.
 */
package com.baidu.roocontroller.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;

public class KeepWatchingVideo {
    public static class Videos {
        @SerializedName("list")
        public LinkedList<Video> list = new LinkedList<>();
        @SerializedName("count")
        public int count = 0;

        @SerializedName("img_url")
        public String imgUrl = "";

        @SerializedName("startid")
        public String startId = "";
        @SerializedName("endid")
        public String endId = "";

        /**
         * The list is shared with rhs rather than copied, so edits through either object reach the
         * same list.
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
        public String imageMD5 = "";
        @SerializedName("epinum")
        public String epinum = "";

        public void copyFrom(Video rhs) {
            this.id = rhs.id;
            this.title = rhs.title;
            this.imageMD5 = rhs.imageMD5;
            this.epinum = rhs.epinum;
        }
    }
}
