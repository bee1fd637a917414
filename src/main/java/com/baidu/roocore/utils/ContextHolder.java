package com.baidu.roocore.utils;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * Process-wide application context, set once by the application at start-up.
 */
public class ContextHolder {
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
