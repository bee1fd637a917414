// Stand-in for Baidu push's PushSettings (not served).
package com.baidu.android.pushservice;

import android.content.Context;

public class PushSettings {

    public static boolean debugMode;

    public static void enableDebugMode(Context context, boolean debugEnabled) {
        debugMode = debugEnabled;
    }
}
