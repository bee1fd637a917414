package com.baidu.common;

import android.os.Handler;
import android.os.Looper;

public class MainThreadUtil {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Runs r at once when called on the main thread, otherwise posts it to the main looper.
     */
    public static void runOnMainThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            HANDLER.post(r);
        }
    }
}
