package com.baidu.roocontroller.utils;

import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocore.discovery.DiscoveryHelper;

import java.util.List;

/**
 * TVs connected before, oldest first, kept in the app config for auto-connect.
 */
public enum DeviceUtil {
    INSTANCE;

    private static final String KEY = "ConnectedDevices";

    public static String toString(DiscoveryHelper.DeviceItem device) {
        return device.getFriendlyName() + "|" + device.getModelName() + "|" + device.getIpAddress();
    }

    public static synchronized void saveDevice(DiscoveryHelper.DeviceItem device) {
        String key = toString(device);
        List<String> devices = INSTANCE.getDevices();
        devices.remove(key);
        devices.add(key);
        AppConfig.INSTANCE.setStringList(KEY, devices);
    }

    public List<String> getDevices() {
        return AppConfig.INSTANCE.getStringList(KEY);
    }
}
