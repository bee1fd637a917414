package com.baidu.roocore.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Super mode is the hidden developer switch: it forces ADB control and reports key support for
 * every device. Debug and publish state come from the application's debuggable flag.
 */
public class DebugUtil {
    private static volatile boolean superMode = false;

    public static boolean isSuperMode() {
        return superMode;
    }

    public static void setSuperMode(boolean mode) {
        superMode = mode;
    }

    public static boolean isDebugMode(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isPublishVersion() {
        return !isDebugMode(ContextHolder.getAppContext());
    }
}
