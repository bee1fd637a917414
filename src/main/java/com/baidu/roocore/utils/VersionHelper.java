/*
 * Reads the app's versionName from PackageManager once and caches it for later calls.
 * ContextHolder must already hold the application context.
 */
package com.baidu.roocore.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class VersionHelper {
    private VersionHelper() {
    }

    private static final String TAG = "VersionHelper";

    private static String version;

    public static String getAppVersion() {
        // A null versionName is not cached, so a later call asks PackageManager again.
        if (version != null) {
            return version;
        }

        PackageManager pm = ContextHolder.getAppContext().getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(ContextHolder.getAppContext().getPackageName(), 0);
            version = pi.versionName;
            return pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        BDLog.i(TAG, "get version failed");
        // An empty string is returned when the package lookup fails, and it is not cached.
        return "";
    }
}
