/*
 * Maps a URL to the display name of the video site whose domain it contains; returns "" for null
 * or when nothing matches.
 */
package com.baidu.roocontroller.utils;

import java.util.HashMap;
import java.util.Map;

public enum NetResUtil {
    instance;

    private static final Map<String, String> netResMap = new HashMap<String, String>() {
        {
            put("iqiyi.com", "爱奇艺");
            put("youku.com", "优酷");
            put("mgtv.com", "芒果");
            put("le.com", "乐视");
            put("baofeng.com", "暴风");
            put("tv.sohu.com", "搜狐");
            put("bilibili.com", "B站");
            put("tudou.com", "土豆");
            put("pptv.com", "PPTV");
            put("baidu.com", "百度云");
            put("xiaoheju.com", "小河居");

        }
    };

    public String getWebsiteName(String targetUrl) {
        if (targetUrl != null) {
            // Keys are matched as substrings anywhere in the URL, not against the host. When more
            // than one key occurs, HashMap iteration order decides which name is returned.
            for (String url : netResMap.keySet()) {
                if (targetUrl.contains(url)) {
                    return netResMap.get(url);
                }
            }
        }
        return "";
    }
}
