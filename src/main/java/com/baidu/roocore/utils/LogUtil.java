package com.baidu.roocore.utils;

/**
 * Error and warning logging, same output as {@link BDLog}.
 */
public class LogUtil {

    public static void error(String tag, String msg) {
        BDLog.e(tag, msg);
    }

    public static void warn(String tag, String msg) {
        BDLog.w(tag, msg);
    }
}
