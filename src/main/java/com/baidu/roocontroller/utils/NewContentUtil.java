/*
 * Keeps a persisted list of ids marked as having new content, stored in AppConfig under the
 * NewContent type. Every change reads the whole list, edits it and writes it back. hasNew compares
 * an episode number with the one recorded in the viewing history for the same id.
 */
package com.baidu.roocontroller.utils;

import com.baidu.roocontroller.application.AppConfig;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 保存有新内容的条目列表
 */
public class NewContentUtil {
    public static void add(String tvid) {
        List<String> newList = AppConfig.INSTANCE.getStringList(AppConfig.Type.NewContent);
        // Removing first keeps each id at most once and moves a re-added id to the end; adding a
        // to [a, b] gives [b, a].
        newList.remove(tvid);
        newList.add(tvid);//保持最新位置
        AppConfig.INSTANCE.setStringList(AppConfig.Type.NewContent, newList);
    }

    public static List<String> get() {
        return AppConfig.INSTANCE.getStringList(AppConfig.Type.NewContent);
    }

    public static void remove(String tvid) {
        List<String> newList = AppConfig.INSTANCE.getStringList(AppConfig.Type.NewContent);
        newList.remove(tvid);
        AppConfig.INSTANCE.setStringList(AppConfig.Type.NewContent, newList);
    }

    public static void clear() {
        // Stores an empty list in place of the old one.
        List<String> newList = new LinkedList<>();
        AppConfig.INSTANCE.setStringList(AppConfig.Type.NewContent, newList);
    }

    // 历史记录中该id的集数小于epiNum时认为有更新
    public static boolean hasNew(String id, String epiNum) {
        boolean hasNew = false;
        try {
            List<String> histories = HistoryUtil.INSTANCE.getHistories();
            for (String history : histories) {
                try {
                    HashMap<String, String> hisMap = HistoryUtil.parse(history);
                    // The first history entry with a matching id decides the result, and entries
                    // that fail to parse are skipped. With a recorded epinum of "5", an epiNum of
                    // "6" gives true and "5" gives false.
                    if (id.compareTo(hisMap.get("id")) == 0) {
                        int lastEpiSode =  Integer.parseInt(hisMap.get("epinum"));
                        return Integer.parseInt(epiNum) > lastEpiSode;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Returns false when no entry matches or when reading the history fails.
            return hasNew;
        } catch (Exception e) {
            return hasNew;
        }
    }

}
