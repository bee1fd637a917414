/*
 * Gson-mapped video records whose per-source values arrive as pipe-separated strings.
 * Video.parseFields turns null String fields into empty ones. It then splits resource_origin into
 * a source list and uses those names as keys to pair each source with its play links and its
 * episode number, caching all three on first use. Videos.copyFrom takes another response's fields
 * and list and runs parseFields on every video. A video's SourceType comes from its category text
 * unless setType fixed it first.
 */
package com.baidu.roocontroller.pojo;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.roocore.utils.BDLog;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommonVideo {
    private static final String TAG = "CommonVideo";

    public enum SourceType { Movie, TVset, Zongyi}

    public enum VideoType { WdMovie, GcMovie, Mj, Gcj, Zy, Hot }

    /**
     * Display names for each SourceType; the TreeMap orders enum keys by declaration order, and
     * each of the three constants has an entry.
     */
    private static final Map<SourceType, String> VideoTypeNameMap = new TreeMap<SourceType, String>(){{
        put(SourceType.Movie, "电影");
        put(SourceType.TVset, "电视剧");
        put(SourceType.Zongyi, "综艺");
    }};
    public static String getVideoTypeName(SourceType type) {
        return VideoTypeNameMap.get(type);
    }

    /**
     * One video's details as sent by the server; every String field starts non-null, and
     * totalcount starts as "0".
     */
    public static class Video{
        @SerializedName("id")               public String id              = "";
        @SerializedName("title")            public String title           = "";
        @SerializedName("type")             public String type            = "";
        @SerializedName("year")             public String year            = "";
        @SerializedName("category")         public String category        = "";
        @SerializedName("region")           public String region          = "";
        @SerializedName("actors")           public String actors          = "";
        @SerializedName("directors")        public String directors       = "";
        @SerializedName("update_forecast")  public String forecast        = "";
        @SerializedName("intro")            public String introduction    = "";
        @SerializedName("img_md5")          public String imgMD5          = "";
        @SerializedName("play_link")        public String playUrls        = "";
        @SerializedName("extract_code")     public String extractCode     = "";
        @SerializedName("epinum")           public String epinum          = "";
        @SerializedName("totalcount")       public String totalcount      = "0";
        @SerializedName("resource_origin")  public String playSrcs        = "";

        /**
         * The caches below are filled lazily by getPlayList, getSrcList and getUpdateNum and never
         * rebuilt, so later edits to playUrls, playSrcs or epinum are not seen.
         */
        private Bundle urlList;
        private ArrayList<String> srcList;
        private Map<String, String> numMap;

        /**
         * Call after deserialization and before the accessors: fieldCheck runs first so the split
         * calls never meet a null string. The results of the empty-key calls are discarded, so
         * those calls just fill the caches.
         */
        public void parseFields(){
            fieldCheck();
            getSrcList();
            getPlayList("");
            getUpdateNum("");
        }

        private void fieldCheck(){
            // Reflection covers every declared field, private ones too, but acts only on
            // String-typed fields; the caches and videoType are left alone.
            for(Field f : this.getClass().getDeclaredFields()){
                if(f.getType().toString().compareTo(String.class.toString()) == 0){
                    try {
                        if (f.get(this) == null) {
                            f.set(this, "");
                        }
                    }catch (IllegalAccessException e){
                        e.printStackTrace();
                    }
                }
            }

            // Also turns an empty, not just null, totalcount into "0", so the field is never
            // empty.
            if(TextUtils.isEmpty(totalcount)){
                totalcount = "0";
            }
        }

        /**
         * Returns the links for one source name. The first call builds a Bundle that pairs each
         * source, by position, with the space-separated links of the matching pipe group: playSrcs
         * "A|B" with playUrls "u1 u2|u3" gives A→[u1,u2], B→[u3]. A name with no entry returns
         * null.
         */
        public ArrayList<String> getPlayList(String src){
            if(urlList == null) {
                urlList = new Bundle();
                List<String> srcs = getSrcList();
                // -1 keeps a trailing empty group, so a last source without urls gets an empty list.
                String[] urls = playUrls.split("\\|", -1);
                // A count mismatch is only logged; sources beyond the last group get no entry, and
                // extra groups are ignored.
                if(srcs.size() != urls.length){
                    BDLog.e(TAG, "getPlayList："+"size not equal");
                }
                for (int i = 0; i < srcs.size(); ++i) {
                    if(i < urls.length){
                        ArrayList<String> list = new ArrayList<>();
                        String [] strs = urls[i].split(" ");
                        // Empty pieces are skipped, so runs of spaces add no empty links.
                        for(String ur : strs){
                            if(ur.length()>0){
                                list.add(ur);
                            }
                        }
                        urlList.putStringArrayList(srcs.get(i), list);
                    }
                }
            }

            return urlList.getStringArrayList(src);
        }

        /**
         * Returns the episode number for a source, built once from epinum by position: sources
         * [A,B,C] with "12||5" give A→"12", B→"0", C→"5". With no -1 limit, trailing empty groups
         * vanish, so "12|" leaves B without an entry and null comes back.
         */
        public String getUpdateNum(String src){
            if(numMap == null){
                numMap = new HashMap<>();
                List<String> srcs = getSrcList();
                String[] nums = epinum.split("\\|");
                if(srcs.size() != nums.length){
                    BDLog.e(TAG, "getUpdateNum："+"size not equal");
                }
                for (int i = 0; i < srcs.size(); ++i) {
                    if(i < nums.length){
                        numMap.put(srcs.get(i), TextUtils.isEmpty(nums[i]) ? "0":nums[i]);
                    }
                }
            }

            return numMap.get(src);
        }

        /**
         * Splits playSrcs on '|' once and keeps the list; empty names are dropped, so "A||B"
         * yields [A,B] and an empty playSrcs yields an empty list.
         */
        public ArrayList<String> getSrcList() {
            if(srcList != null){
                return srcList;
            }
            srcList = new ArrayList<>();

            for (String src : playSrcs.split("\\|")) {
                if(!src.isEmpty()) {
                    srcList.add(src);
                }
            }

            return srcList;
        }

        //可以手动设置视频类别, 仅在尚未设置时生效
        private SourceType videoType;
        public void setType(SourceType type){
            if(videoType == null) {
                videoType = type;
            }
        }

        /**
         * Resolves and caches the type on first call. "tv" and "children" give TVset,
         * "varietyshow" gives Zongyi, and "movie" or anything else gives Movie. Once this has run,
         * setType has no effect.
         */
        public SourceType getType() {
            if(videoType != null){
                return videoType;
            }

            if(category.compareTo("tv") == 0 || category.equals("children")){
                videoType = SourceType.TVset;
            }else if(category.compareTo("varietyshow") == 0){
                videoType = SourceType.Zongyi;
            }else if(category.compareTo("movie") == 0) {
                videoType = SourceType.Movie;
            }else{
                Log.w(TAG, "catalog is empty");
                videoType = SourceType.Movie;
            }

            return videoType;
        }
    }

    /**
     * One page of video results with its paging ids, counts and a rgt_word string.
     */
    public static class Videos{
        @SerializedName("list")         public List<Video> list = new CopyOnWriteArrayList<>();
        @SerializedName("img_url")      public String imageUrl  = "";
        @SerializedName("total")        public int total        = 0;
        @SerializedName("cursor")       public int cursor       = 0;
        @SerializedName("cn_startid")   public String ctCnStartId;
        @SerializedName("startid")      public String ctStartId;
        @SerializedName("sum")          public int sum          = 0;
        @SerializedName("rgt_word")     public String rectify = "";

        /**
         * Takes the argument's list instance rather than a copy, so parseFields below also fills
         * the caches of the Video objects the argument holds.
         */
        public void copyFrom(Videos videos){
            list = videos.list;
            total = videos.total;
            imageUrl = videos.imageUrl;
            cursor = videos.cursor;
            ctCnStartId = videos.ctCnStartId;
            ctStartId = videos.ctStartId;
            sum = videos.sum;
            rectify = videos.rectify;
            for(Video v : list) {
                v.parseFields();
            }
        }
    }
}
