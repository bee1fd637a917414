// Stand-in for Umeng share's Log (Umeng share SDK, not served).
package com.umeng.socialize.utils;

public class Log {

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
