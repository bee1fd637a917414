/*
 * Returns the lower-case device model, falling back to a fixed label when the model is null or
 * empty, or when reading it throws.
 */
package com.baidu.roocontroller.utils;

import android.os.Build;

public class ModelHelperUtil {

    /**
     * 获取手机型号(小写), 获取失败时返回"未知设备"
     *
     * @return
     */
    public static String getPhoneModel() {
        String phoneModel = "";
        try {
            // A null Build.MODEL makes toLowerCase throw; the catch leaves phoneModel empty, so
            // the fallback label applies.
            phoneModel = Build.MODEL.toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (phoneModel == null || phoneModel.length() == 0) {
            phoneModel = "未知设备";
        }

        return phoneModel;
    }
}
