package com.baidu.roocontroller.utils;

/**
 * Pages the casting script must not be injected into: the Baidu sign-in and sign-up pages.
 */
public class JsFilter {
    private static final String[] EXCLUDED = {"wappass.baidu.com/passport"};

    public static boolean isTarget(String url) {
        if (url == null) {
            return true;
        }
        for (String excluded : EXCLUDED) {
            if (url.contains(excluded)) {
                return true;
            }
        }
        return false;
    }
}
