package com.baidu.roocore.utils;

import android.text.TextUtils;

import com.baidu.roocore.imp.ControllerManager;

/**
 * Display name of the connected device.
 */
public enum FriendNameUtil {
    INSTANCE;

    public String getFriendName() {
        return ControllerManager.instance.getFriendlyName();
    }

    /**
     * The friendly name for use inside a sentence: trimmed, the model name when it is empty, and
     * without the "rootv_" prefix that the TV helper app puts before a model name.
     */
    public String getFixFriendName() {
        String name = getFriendName();
        name = name == null ? "" : name.trim();
        if (TextUtils.isEmpty(name)) {
            name = ControllerManager.instance.getModelName();
        }
        if (name.startsWith("rootv_")) {
            name = name.substring("rootv_".length());
        }
        return name;
    }
}
