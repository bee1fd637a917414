package com.baidu.roocontroller.utils;

import android.os.Bundle;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one shared Gson.
 */
public enum GsonIns {
    INS;

    // Pojo caches such as CommonVideo.Video.urlList are Bundles, which the servers never send.
    private final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getDeclaredClass() == Bundle.class;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    public Gson getGson() {
        return gson;
    }
}
