/*
 * Lookup tables for playback sources, shared through one enum instance. Three TreeMaps share the
 * same five tag keys: the first maps to a drawable resource, the second to a source identifier
 * string, and the third to a display title. A tag outside the five returns null from any map.
 */
package com.baidu.roocontroller.pojo;

import com.baidu.roocontroller.R;

import java.util.TreeMap;

/*********************CP源*****************************/
public enum  PlaySrcData {
    /**
     * Single enum constant, so all callers read the same maps.
     */
    INSTANCE;
    public static final String NET_MAP_TAG = "网页";
    public static final String BDY_MAP_TAG = "百度云";
    public static final String VST_MAP_TAG = "微视听";
    public static final String MF_MAP_TAG = "蜜蜂";
    public static final String YST_MAP_TAG = "云视听";

    /**
     * Icon resource for each source tag.
     */
    public final TreeMap<String , Integer> imageMap = new TreeMap<String , Integer>(){{
        put(NET_MAP_TAG , R.mipmap.ic_det_net);
        put(BDY_MAP_TAG , R.mipmap.ic_det_bdy);
        put(VST_MAP_TAG, R.mipmap.ic_det_wst);
        put(MF_MAP_TAG, R.mipmap.ic_det_mf);
        put(YST_MAP_TAG, R.mipmap.ic_det_yst);
    }};

    /**
     * Identifier string for each source; the web tag maps to the empty string.
     */
    public final TreeMap<String , String> srcMap = new TreeMap<String , String>(){{
        put(NET_MAP_TAG , "");
        put(BDY_MAP_TAG , "baiduyun");
        put(VST_MAP_TAG , "net.myvst.v2");
        put(MF_MAP_TAG , "cn.beevideo");
        put(YST_MAP_TAG , "com.ktcp.video");
    }};

    /**
     * Title shown for each source tag.
     */
    public final TreeMap<String , String> srcTitle = new TreeMap<String , String>(){{
        put(NET_MAP_TAG , "网页视频");
        put(BDY_MAP_TAG , "用户分享");
        put(VST_MAP_TAG , "CIBN微视听");
        put(MF_MAP_TAG , "蜜蜂视频");
        put(YST_MAP_TAG , "云视听极光");
    }};

}
