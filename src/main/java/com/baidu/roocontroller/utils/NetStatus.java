/*
 * Tracks network connectivity for the app. init() sets the state to UNKNOWN, caches whether Wi-Fi
 * is connected and registers a receiver for connectivity broadcasts on the application context.
 * Each broadcast updates the stored state, the other-network info and the Wi-Fi flag, then posts a
 * NetStatusEvent on the default EventBus. Static helpers ask ConnectivityManager directly about
 * Wi-Fi, connection and the active network. getNetworkType and getNetworkTypeName map the active
 * network to WIFI, 2G, 3G, 4G or UNKNOWN codes and names. Before init, getState returns null and
 * isWifi returns false.
 */
package com.baidu.roocontroller.utils;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.baidu.roocontroller.application.RooControllerApp;
import com.baidu.roocore.utils.BDLog;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络连接相关
 */
public enum NetStatus {
    /**
     * init stores the application context in mContext, and that field lives as long as this enum
     * constant.
     */
    @SuppressLint("StaticFieldLeak") INSTANCE;
    private static final boolean DBG = true;
    private static final String TAG = "NetStatus";

    /**
     * 网络状态的枚举量
     */
    public enum State {
        UNKNOWN, /* 不明的网络状态,还没有收到广播时就是这个状态 */
        CONNECTED, /* 已连接 */
        NOT_CONNECTED /* 没有网络连接 */
    };

    /**
     * WIFI uses 999 so it cannot clash with the mobile class codes 0 to 3 that
     * getMobileNetworkClass returns.
     */
    public static final int NETWORK_TYPE_WIFI = 999;
    public static final int NETWORK_TYPE_UNKNOWN = 0;
    public static final int NETWORK_TYPE_2G = 1;
    public static final int NETWORK_TYPE_3G = 2;
    public static final int NETWORK_TYPE_4G = 3;

    public static final String NETWORK_TYPE_WIFI_NAME = "WIFI";
    public static final String NETWORK_TYPE_UNKNOWN_NAME = "UNKNOWN";
    public static final String NETWORK_TYPE_2G_NAME = "2G";
    public static final String NETWORK_TYPE_3G_NAME = "3G";
    public static final String NETWORK_TYPE_4G_NAME = "4G";


    /**
     * Null until init, then UNKNOWN until the first broadcast arrives; afterwards it reflects only
     * the broadcast's no-connectivity flag.
     */
    private State mState;
    private Context mContext;
    /**
     * Makes startListening and stopListening do nothing when repeated, and lets onReceive ignore
     * broadcasts delivered while not listening.
     */
    private boolean mListening;

    private ConnectivityBroadcastReceiver mReceiver;
    /**
     * Taken from EXTRA_OTHER_NETWORK_INFO on each connected broadcast; cleared on a disconnect
     * broadcast or by stopListening.
     */
    private NetworkInfo mOtherNetworkInfo;
    /**
     * A cached value, refreshed only by init and by each handled broadcast; isWifi does not query
     * the system.
     */
    private boolean mIsWifi = false;
    public void init() {
        mState = State.UNKNOWN;
        // The receiver has to exist before startListening registers it, so this line must come
        // before that call.
        mReceiver = new ConnectivityBroadcastReceiver();
        mContext = RooControllerApp.getAppContext();
        mIsWifi = checkIsWifiConnected(mContext);
        startListening(mContext);
    }

    //获取消息事件
    public static class NetStatusEvent {
        /**
         * Posted once per handled broadcast. It carries the live checkIsConnected result for the
         * broadcast's context, not the value of mState.
         */
        private final boolean bConnected;

        public NetStatusEvent(boolean bConnected) {
            this.bConnected = bConnected;
        }

        public boolean isConnected() {
            return this.bConnected;
        }
    }

    /**
     * 判断连接网络类型
     * network type
     */
    private static int getMobileNetworkClass(int subtype) {
        // Any subtype not listed stays NETWORK_TYPE_UNKNOWN (0). For example, NETWORK_TYPE_LTE
        // gives 3 (4G) and NETWORK_TYPE_UMTS gives 2 (3G).
        int networkType = NETWORK_TYPE_UNKNOWN;
        if (subtype == TelephonyManager.NETWORK_TYPE_GPRS // 2G
                || subtype == TelephonyManager.NETWORK_TYPE_EDGE
                || subtype == TelephonyManager.NETWORK_TYPE_CDMA
                || subtype == TelephonyManager.NETWORK_TYPE_1xRTT
                || subtype == TelephonyManager.NETWORK_TYPE_IDEN) {
            networkType = NETWORK_TYPE_2G;
        } else if (subtype == TelephonyManager.NETWORK_TYPE_HSDPA // 3G
                || subtype == TelephonyManager.NETWORK_TYPE_UMTS
                || subtype == TelephonyManager.NETWORK_TYPE_EVDO_0
                || subtype == TelephonyManager.NETWORK_TYPE_EVDO_A
                || subtype == TelephonyManager.NETWORK_TYPE_HSUPA
                || subtype == TelephonyManager.NETWORK_TYPE_HSPA
                || subtype == TelephonyManager.NETWORK_TYPE_EVDO_B
                || subtype == TelephonyManager.NETWORK_TYPE_EHRPD
                || subtype == TelephonyManager.NETWORK_TYPE_HSPAP) {
            networkType = NETWORK_TYPE_3G;
        } else if (subtype == TelephonyManager.NETWORK_TYPE_LTE) { // 4G
            networkType = NETWORK_TYPE_4G;
        }
        return networkType;
    }

    /**
     * 判断网络类型中的 是否wifi
     */
    public static boolean checkIsWifi(Context context) {
        ConnectivityManager mConnectivity= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 检查网络连接，如果无网络可用，就不需要进行连网操作等
        if (mConnectivity != null) {
            // Checks the Wi-Fi network itself rather than the active network. A Wi-Fi link that is
            // still connecting counts as true here, unlike in checkIsWifiConnected.
            NetworkInfo info = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null && info.isConnectedOrConnecting()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 判断网络类型中的 是否wifi并且是已经连接的
     */
    public static boolean checkIsWifiConnected(Context context) {
        ConnectivityManager mConnectivity= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // 检查网络连接，如果无网络可用，就不需要进行连网操作等
        if (mConnectivity != null) {
            NetworkInfo info = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Only a fully connected Wi-Fi network counts; one still being set up returns false.
            if (info != null && info.isConnected()) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }


    /**
     * 判断网络状态
     */
    public static boolean checkIsConnected(Context context) {
        // A null context, a null active network or any exception while querying all yield false.
        if (context != null) {
            try {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = manager.getActiveNetworkInfo();

                return info != null ? info.isConnected() : false;
            } catch (Exception e) {
                e.printStackTrace();

                return false;
            }
        }

        return false;
    }

    //获取当前网络状态
    public State getState() {
        return mState;
    }

    //获取网络的类型, 对应的名称见getNetworkTypeName
    public int getNetworkType() {
        // getCurrentNetworkInfo drops networks that are neither connected nor connecting, so those
        // report UNKNOWN. Active types other than Wi-Fi and mobile also fall through to UNKNOWN.
        NetworkInfo info = getCurrentNetworkInfo();
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return NETWORK_TYPE_WIFI;
            } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                int subType = info.getSubtype();	//判定是否为wifi还有是否是2G，3G，4G..
                return getMobileNetworkClass(subType);
            }
        }
        return NETWORK_TYPE_UNKNOWN;
    }

    /**
     * 开始监听网络状态
     */
    public synchronized void startListening(Context context) {
        // A second call while already listening is ignored, and so is the context passed to it.
        if (!mListening) {
            mContext = context;

            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            // The receiver stays registered on this context until stopListening unregisters it
            // through mContext.
            context.registerReceiver(mReceiver, filter);
            mListening = true;
        }
    }

    /**
     * 停止监听网络状态
     */
    public synchronized void stopListening() {
        if (mListening) {
            // Unregisters from the same context that registered it. mState and mIsWifi keep their
            // last values afterwards.
            mContext.unregisterReceiver(mReceiver);
            mContext = null;
            mOtherNetworkInfo = null;
            mListening = false;
        }
    }

    /**
     * 获取最近一次网络广播中的另一网络的信息
     * 包括其type, state, isConnected, ...
     */
    public NetworkInfo getOtherNetworkInfo() {
        return mOtherNetworkInfo;
    }

    // true 当前是wifi
    public boolean isWifi() {
        return mIsWifi;
    }

    /**
     * 获取当前网络类型的名称
     */
    public String getNetworkTypeName() {
        // Each code maps to one name; values outside the five codes get the UNKNOWN name.
        int nType = getNetworkType();
        String name = "";
        switch (nType) {
            case NETWORK_TYPE_WIFI:
                name = NETWORK_TYPE_WIFI_NAME;
                break;
            case NETWORK_TYPE_UNKNOWN:
                name = NETWORK_TYPE_UNKNOWN_NAME;
                break;
            case NETWORK_TYPE_2G:
                name = NETWORK_TYPE_2G_NAME;
                break;
            case NETWORK_TYPE_3G:
                name = NETWORK_TYPE_3G_NAME;
                break;
            case NETWORK_TYPE_4G:
                name = NETWORK_TYPE_4G_NAME;
                break;
            default:
                name = NETWORK_TYPE_UNKNOWN_NAME;
                break;
        }
        return name;
    }

    /**
     * 只在网络已连接或正在连接时才返回NetworkInfo对象,否则返回null
     */
    public static NetworkInfo getCurrentNetworkInfo() {
        NetworkInfo info = ((ConnectivityManager) RooControllerApp.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Reads through the application context directly, so it works whether or not init has run.
        return info == null || !info.isConnectedOrConnecting() ? null : info;
    }

    // 已连接wifi时, 去掉extraInfo首尾各一个字符(引号)作为wifi名称, 否则返回null
    @Nullable
    public static String getWifiName(Context context) {
        String ret = null;
        if (checkIsWifiConnected(context)) {
            NetworkInfo info = NetStatus.getCurrentNetworkInfo();
            if (info != null) {
                String extraInfo = info.getExtraInfo();
                // The first and last characters are dropped without checking them. For example,
                // "\"Home\"" (6 characters) gives Home, and extraInfo of 2 characters or fewer
                // gives null.
                if (extraInfo != null && extraInfo.length() > 2) {
                    String name = extraInfo.substring(1, extraInfo.length() - 1);
                    if (!name.isEmpty()) {
                        ret = name;
                    }
                }
            }
        }
        return ret;
    }


    /**
     * 监听器注册的IntentFilter是ConnectivityManager.CONNECTIVITY_ACTION
     */
    private class ConnectivityBroadcastReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Broadcasts with another action, or ones arriving while not listening, are only
            // logged.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) && mListening) {
                // The extra defaults to false, so a broadcast that lacks it is treated as
                // connected.
                boolean noConnectivity = intent.getBooleanExtra(
                        ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

                if (noConnectivity) {
                    mOtherNetworkInfo = null;
                    mState = State.NOT_CONNECTED;
                } else {
                    BDLog.i(TAG, "有网！！！");
                    mState = State.CONNECTED;
                    mOtherNetworkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
                }

                //接受到广播上报消息 处理
                EventBus.getDefault().post(new NetStatusEvent(NetStatus.checkIsConnected(context)));

                if (DBG)
                    BDLog.i(TAG, "onReceive(): mOtherNetworkInfo = "
                            + (mOtherNetworkInfo == null ? "[none]" : mOtherNetworkInfo +
                            " noConn=" + noConnectivity) + " mState=" + mState.toString());

                // The Wi-Fi flag is recomputed from ConnectivityManager rather than from the
                // broadcast extras.
                mIsWifi = checkIsWifiConnected(mContext);
            } else {
                Log.w(TAG, "onReceived() called with " + mState.toString() + " and " + intent);
            }
        }
    }
}
