package com.baidu.roocontroller.utils;

import com.google.gson.Gson;

/**
 * The one shared Gson.
 */
public enum GsonIns {
    INS;

    private final Gson gson = new Gson();

    public Gson getGson() {
        return gson;
    }
}
