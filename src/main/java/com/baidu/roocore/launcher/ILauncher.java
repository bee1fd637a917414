/*
 * Contract for starting an app on a remote TV by package name, with the outcome reported through
 * ICallBack.onLaunched.
 */
package com.baidu.roocore.launcher;

import android.content.Context;

import com.baidu.roocore.pusher.IInteractive;

/**
 * 启动apk
 */
public interface ILauncher {

    public interface ICallBack extends IInteractive.ICallBack {
        void onLaunched(boolean bSuc);
    }

    int launchApk(String ip, String pkgName, Context context, ICallBack callBack)
            throws InterruptedException;

}
