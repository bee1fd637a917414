/*
 * Vibrates the device through the system Vibrator service, either for a given number of
 * milliseconds or for the short 100 ms default.
 */
package com.baidu.roocontroller.utils;

import android.content.Context;
import android.os.Vibrator;

public class VibratorUtil {
    /**
     * 默认的的震动时间，短
     */
    public static final long LENGTH_SHORT = 100;

    /**
     * 快速震动，震动时间为{@link #LENGTH_SHORT}
     * @param context
     */
    public static void vibrateShort(Context context) {
        vibrate(context, LENGTH_SHORT);
    }

    /**
     * 震动
     * @param context
     * @param milliseconds
     */
    public static void vibrate(Context context, long milliseconds) {
        // On Android, calling vibrate requires the VIBRATE permission.
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }
}
