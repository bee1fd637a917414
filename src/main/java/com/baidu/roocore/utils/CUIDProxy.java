package com.baidu.roocore.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stable device id: upper-case MD5 of the Android id (the build fingerprint when there is none).
 */
public class CUIDProxy {
    private static String cuid;

    public static synchronized String getCuid() {
        if (cuid == null) {
            Context ctx = ContextHolder.getAppContext();
            String id = ctx == null ? null : Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null || id.length() == 0) {
                id = Build.FINGERPRINT;
            }
            try {
                StringBuilder sb = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5").digest(id.getBytes())) {
                    sb.append(String.format("%02X", b & 0xFF));
                }
                cuid = sb.toString();
            } catch (NoSuchAlgorithmException e) {
                return id;
            }
        }
        return cuid;
    }
}
