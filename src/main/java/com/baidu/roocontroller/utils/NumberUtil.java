/*
 * Parses a decimal int, returning the given default for null, empty or unparsable text.
 */
package com.baidu.roocontroller.utils;

import android.text.TextUtils;

public class NumberUtil {
    public static int parseInt(String data,int defaultValue){
        if (!TextUtils.isEmpty(data)) {
            try {
                // "12" gives 12, while "1.5" or "abc" keeps the default.
                defaultValue = Integer.valueOf(data);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }
}
