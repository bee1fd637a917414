/*
 * Reports the device's Wi-Fi IPv4 address as a dotted string. init must be given a Context before
 * getIp is called.
 */
package com.baidu.roocore.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class LocalIpUtil {

    @SuppressLint("StaticFieldLeak")
    private static Context ctx;

    private static String intToIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }

    public static void init(Context context) {
        ctx = context;
    }

    public static String getIp() {
        if (ctx == null) {
            throw new IllegalStateException("u have not inited");
        }
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        return intToIp(ipAddress);
    }
}
