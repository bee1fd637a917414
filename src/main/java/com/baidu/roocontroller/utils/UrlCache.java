/*
 * Keeps results per url in memory in one shared HashMap. record stores or overwrites a url's
 * result, and getDirectResult returns it, or null for a url never recorded.
 */
package com.baidu.roocontroller.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 对url存储
 */
public enum UrlCache {    // 单例模式
    INSTANCE;
    Map<String, String> storage = new HashMap<> ();

    public String getDirectResult(String url) {    // 获取直接结果
        String  result = null;
        if (storage.containsKey (url)) {            // 如果已有当前url
            result = storage.get (url);             // 直接获取url对应的结果
        }
        return result;
    }

    /**
     * A second record for the same url replaces the earlier result.
     */
    public void record(String url, String result) {    // 纪录url结果
        try {
            storage.put (url, result);                 // 将url与其结果存入哈希表
        } catch (Exception e) {
            e.printStackTrace ();                      // 有异常则异常捕获
        }
    }
}
