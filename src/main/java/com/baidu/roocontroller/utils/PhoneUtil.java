/*
 * Reads the device manufacturer, model and OS release from android.os.Build. Each read is wrapped
 * so that an exception is printed and an empty string is returned instead.
 */
package com.baidu.roocontroller.utils;

import android.os.Build;

public class PhoneUtil {

    public static String getManufacturer(){
        String manufacturer ="";
        try {
            manufacturer = android.os.Build.MANUFACTURER;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return manufacturer;
    }

    public static String getPhoneModel(){
        String model ="";
        try {
            model = android.os.Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return model;
    }

    public static String getPhoneVersion(){
        String version ="";
        try {
            // String.valueOf turns a null release into the text "null" rather than a null
            // reference.
            version = String.valueOf(Build.VERSION.RELEASE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }
}
