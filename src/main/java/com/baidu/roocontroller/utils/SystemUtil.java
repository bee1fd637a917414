/*
 * Logs a one-off snapshot of device memory from ActivityManager.MemoryInfo at info level, for
 * diagnostics.
 */
package com.baidu.roocontroller.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

public class SystemUtil {

    private final static String TAG = "SystemUtil";

    public static void displayBriefMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Shifting right by 20 divides bytes by 1,048,576 and truncates to whole megabytes. The
        // threshold below is logged raw, in bytes.
        Log.i(TAG, "系统总内存:" + (info.totalMem >> 20) + "MB ");
        Log.i(TAG, "系统剩余内存:" + (info.availMem >> 20) + "MB");
        Log.i(TAG, "系统是否处于低内存运行：" + info.lowMemory);
        Log.i(TAG, "当系统剩余内存低于" + info.threshold + "时就看成低内存运行");
    }
}
