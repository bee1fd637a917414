package com.baidu.roocore.utils;

import android.content.Context;

import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Distribution channel, written into the APK as an empty entry META-INF/channel_NAME.
 */
public class ChannelUtil {
    private static String channel;

    public static synchronized String getChannel(Context context, String defaultChannel) {
        if (channel == null) {
            channel = readChannel(context);
        }
        return channel.length() > 0 ? channel : defaultChannel;
    }

    private static String readChannel(Context context) {
        ZipFile zip = null;
        try {
            zip = new ZipFile(context.getApplicationInfo().sourceDir);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith("META-INF/channel_")) {
                    return name.substring("META-INF/channel_".length());
                }
            }
        } catch (Exception e) {
            BDLog.w("ChannelUtil", "no channel in apk: " + e);
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (Exception ignored) {
                }
            }
        }
        return "";
    }
}
