package com.baidu.roocontroller.utils;

import android.net.Uri;

import com.baidu.roocontroller.application.AppConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Watch history, oldest first, one "id=..&title=..&img=..&epinum=.." entry per video, kept in the
 * app config. Adding a video already there moves it to the end.
 */
public enum HistoryUtil {
    INSTANCE;

    private static final String KEY = "VideoHistory";

    public synchronized void addVideoHistory(String id, String title, String imgUrl, String epinum) {
        add(id, "id=" + Uri.encode(id) + "&title=" + Uri.encode(title) + "&img=" + Uri.encode(imgUrl)
                + "&epinum=" + Uri.encode(epinum));
    }

    public synchronized void addVideoHistory(String id, boolean isWeb, String title) {
        add(id, "id=" + Uri.encode(id) + "&title=" + Uri.encode(title));
    }

    private void add(String id, String entry) {
        List<String> list = getHistories();
        remove(list, id);
        list.add(entry);
        save(list);
    }

    public synchronized void deleteVideoHistory(String id) {
        List<String> list = getHistories();
        remove(list, id);
        save(list);
    }

    public synchronized void deleteAllVideoHistory() {
        AppConfig.INSTANCE.setString(KEY, "");
    }

    public List<String> getHistories() {
        return AppConfig.INSTANCE.getStringList(KEY);
    }

    public static HashMap<String, String> parse(String entry) {
        HashMap<String, String> map = new HashMap<>();
        for (String pair : entry.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), Uri.decode(pair.substring(eq + 1)));
            }
        }
        return map;
    }

    private static void remove(List<String> list, String id) {
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            if (id != null && id.equals(parse(it.next()).get("id"))) {
                it.remove();
            }
        }
    }

    private static void save(List<String> list) {
        AppConfig.INSTANCE.setStringList(KEY, list);
    }
}
