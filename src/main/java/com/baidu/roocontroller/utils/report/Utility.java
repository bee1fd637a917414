/*
 * Gathers device and app identity once and caches it in static fields for the reporting code. init
 * builds all the values under a guard that makes later calls do nothing. The CUID is a UUID built
 * from the hash codes of the ANDROID_ID, the telephony device id and the SIM serial. The MAC comes
 * from WifiManager on older releases and from the wlan0 network interface on Android 6.0 and
 * later. The static getters only return the cached values, and wakeup uses the cached application
 * context, so init must run first.
 */
package com.baidu.roocontroller.utils.report;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.roocore.utils.BDLog;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Utility {

    private static final String TAG = "Utility";
    /**
     * Holds the versionName of this app's own package, read during init.
     */
    private static String tvVersion;   // TV端apk版本
    private static String mCuid;
    private static String mMac;
    private static String mDeviceId;
    private static Context appCtx;
    private static int mSupplyId = 0;
    private static String mVersion;


    public static String getTvVersion() {
        return tvVersion;
    }

    /**
     * Turns off the keyguard and briefly takes a full wake lock with ACQUIRE_CAUSES_WAKEUP to
     * switch the screen on. The lock is released at once. Any exception, including a null appCtx
     * before init, is swallowed.
     */
    public static void wakeup() {
        try {
            //解锁
            KeyguardManager mKeyguardManager = (KeyguardManager) appCtx
                    .getSystemService(Context.KEYGUARD_SERVICE);
            KeyguardManager.KeyguardLock mKeyguardLock = mKeyguardManager
                    .newKeyguardLock("unlock");
            mKeyguardLock.disableKeyguard();

            PowerManager powermanager = (PowerManager) appCtx
                    .getSystemService(Context.POWER_SERVICE);
            int flag = PowerManager.FULL_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP;
            PowerManager.WakeLock wakelock = powermanager.newWakeLock(flag,
                    "bright");
            wakelock.acquire();
            wakelock.release();
        } catch (Exception e) {
        }
    }

    /**
     * 获取Device ID，如果获取不到返回""，保证结果不为null
     */
    @SuppressLint("MissingPermission")
    private static String getDeviceId(Context context) {
        String deviceId;
        // The lookup falls back to ANDROID_ID only when the telephony call throws
        // SecurityException. A null id that comes back without an exception skips the fallback.
        try {
            final TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (final SecurityException e) {
            deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }

        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "";
        }
        return deviceId;
    }

    /**
     * 获取SIM卡的Serial，如果获取不到返回""，保证结果不为null
     */
    @SuppressLint("MissingPermission")
    private static String getSimSerialNumber(Context context) {
        // If reading the serial throws SecurityException, this starting value is returned
        // unchanged.
        String simSerial = "123456";
        try {
            final TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            simSerial = tm.getSimSerialNumber();
        } catch (final SecurityException e) {
        }

        if (TextUtils.isEmpty(simSerial)) {
            simSerial = "";
        }
        return simSerial;
    }

    static void init(Context context) {
        BDLog.i(TAG, "init");
        // mCuid is set once per process, so only the first call fills the caches. Later calls with
        // a different context change nothing.
        if (mCuid == null) {

            appCtx = context.getApplicationContext();

            try {
                PackageManager pm = context.getPackageManager();
                final ApplicationInfo applicationInfo = pm.getApplicationInfo(
                        context.getPackageName(),
                        PackageManager.GET_META_DATA);
                BDLog.i(TAG, "applicaionid : " + context.getPackageName());
                //空的时候置为0，不播报
                mSupplyId = 0;
                BDLog.i(TAG, "supply : " + mSupplyId);

                // Both getVersionName and getVersionCode return this manifest meta-data value.
                mVersion = applicationInfo.metaData
                        .getString("ROO_SDK_VERSION");

                PackageInfo pinfo = null;

                pinfo = pm.getPackageInfo(appCtx.getPackageName(), 0);

                tvVersion = pinfo.versionName;

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            final TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            final String deviceIdStr = "" + getDeviceId(context);
            final String simSerial = "" + getSimSerialNumber(context);
            // The empty-string prefix turns a null ANDROID_ID into the text "null" before it is
            // hashed.
            final String androidId = ""
                    + Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // The high half of the UUID is the ANDROID_ID hash. The low half puts the device id
            // hash in the top 32 bits and ORs in the SIM serial hash, which is sign-extended. For
            // example, if all three strings are "a", each hash is 0x61, and the CUID is
            // "00000000-0000-0061-0000-006100000061".
            final UUID uuid = new UUID(androidId.hashCode(),
                    (long) deviceIdStr.hashCode() << 32 | simSerial.hashCode());
            mCuid = uuid.toString();

            // This value stays unless a MAC is found below.
            mMac = "02:00:00:00:00:00";
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                final WifiManager wifi = (WifiManager) context
                        .getSystemService(Context.WIFI_SERVICE);
                final WifiInfo info = wifi.getConnectionInfo();
                if (info.getMacAddress() != null) {
                    mMac = info.getMacAddress();
                }
            } else {
                // 对于Android 6.0+ 得到MAC地址方法
                List<NetworkInterface> interfaces = null;
                try {
                    interfaces = Collections.list(NetworkInterface
                            .getNetworkInterfaces());
                } catch (final SocketException e) {
                    e.printStackTrace();
                }
                if (interfaces != null) {
                    for (final NetworkInterface intf : interfaces) {

                        // Only the interface named wlan0, in any letter case, is used. A null
                        // hardware address stops the scan and keeps the default.
                        if (intf.getName().equalsIgnoreCase("wlan0")) {
                            byte[] mac = new byte[] {};
                            try {
                                mac = intf.getHardwareAddress();
                            } catch (final SocketException e) {
                                e.printStackTrace();
                            }
                            if (mac == null) {
                                break;
                            }
                            final StringBuilder buf = new StringBuilder();
                            // Each byte becomes two uppercase hex digits followed by a colon, and
                            // the trailing colon is then removed. For example, bytes 0x1A and 0x2B
                            // give "1A:2B". If getHardwareAddress throws, the empty array yields
                            // an empty MAC.
                            for (final byte aMac : mac) {
                                buf.append(String.format("%02X:", aMac));
                            }
                            if (buf.length() > 0) {
                                buf.deleteCharAt(buf.length() - 1);
                            }
                            mMac = buf.toString();
                        }
                    }
                }
            }
            try {
                // This value is not run through the empty-to-"" rule used by getDeviceId(Context).
                // It falls back to ANDROID_ID only when the telephony call throws or returns null.
                mDeviceId = tm.getDeviceId();
            } catch (final SecurityException e) {
                BDLog.w(TAG, e.toString());
            }
            if (mDeviceId == null) {
                mDeviceId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                BDLog.i(TAG, "mDeviceId : " + mDeviceId);
            }
        }
    }

    /**
     * Before init has run, this and the other getters return null, or 0 for the supply id.
     */
    static String getDeviceId() {
        return mDeviceId;
    }

    public static String getCuid() {
        return mCuid;
    }

    static String getMacId() {
        return mMac;
    }

    static int getSupplyID() {
        return mSupplyId;
    }

    public static String getVersionName() {
        return mVersion;
    }

    /**
     * Returns the same meta-data string as getVersionName, so the packet header fields "v" and "b"
     * carry the same value.
     */
    static String getVersionCode() {
        return mVersion;
    }

    static int getSoftId() {
        return 170;
    }
}
