package com.baidu.roocore.pusher;

import android.content.Context;

/**
 * Installs an APK on the TV. pushApk blocks until the TV has taken the APK, then calls
 * onPushed on the calling thread; it returns 0 once done.
 */
public interface IApkPusher {

    interface ICallBack extends IInteractive.ICallBack {
        void onPushed(boolean success) throws InterruptedException;
    }

    int pushApk(String ip, String apkPath, Context context, ICallBack callBack) throws InterruptedException;
}
