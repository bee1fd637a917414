package com.baidu.roocontroller.utils;

import android.content.Context;

/**
 * Ad filter of the in-app browser. Nothing in the app asks it about a request, so it holds no
 * rules and init has nothing to load.
 */
public class ADFilter {

    public static void init(Context context) {
    }
}
