/*
 * Reports the device manufacturer through a single enum instance, returning an empty string if
 * reading it throws.
 */
package com.baidu.roocontroller.utils.report;

import android.os.Build;

public enum PhoneUtil {
    
    /**
     * The only instance, so callers reach the getter through it.
     */
    INSTANCE;

    public String getManufacturer() {
        String manufacturer = "";
        try {
            manufacturer = Build.MANUFACTURER;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return manufacturer;
    }
}
