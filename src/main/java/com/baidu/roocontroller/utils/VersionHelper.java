/*
 * Reads the app's versionName from the package manager through the application context, in a
 * static helper that cannot be instantiated.
 */
package com.baidu.roocontroller.utils;

import android.content.pm.PackageManager;

import com.baidu.roocontroller.application.RooControllerApp;
import com.baidu.roocore.utils.BDLog;

/**
 * 版本信息管理
 */
public final class VersionHelper {
    private static final String TAG = "VersionHelper";

    private VersionHelper() {

    }

    /**
     * 获取App版本
     */
    public static String getAppVersion() {
        String appVersion;
        try {
            // Flags 0 asks only for basic package info, which includes versionName.
            appVersion = RooControllerApp.getAppContext()
                                  .getPackageManager()
                                  .getPackageInfo(
                                          RooControllerApp.getAppContext().getPackageName(),
                                          0
                                  )
                                  .versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the lookup fails, the stack trace is printed, the failure is logged and an
            // empty string is returned instead of throwing.
            e.printStackTrace();
            appVersion = "";
            BDLog.i(TAG, "get version failed");
        }

        return appVersion;
    }
}
