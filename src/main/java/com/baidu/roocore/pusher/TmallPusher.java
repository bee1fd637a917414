package com.baidu.roocore.pusher;

import android.content.Context;

import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.launcher.ILauncher;
import com.baidu.roocore.launcher.TMallLauncher;
import com.baidu.roocore.service.ProjectionServer;
import com.baidu.roocore.utils.LocalIpUtil;

/**
 * Asks the Tmall box's app store, over the current TMallLauncher channel (TCP 13510), to install
 * the TV helper app from the phone's file server. The launcher starts it when the store reports
 * the install complete.
 */
public class TmallPusher implements IApkPusher {

    private TmallPusher() {
    }

    public static TmallPusher newInstance() {
        return new TmallPusher();
    }

    @Override
    public int pushApk(String ip, String apkPath, Context context, ICallBack callBack) throws InterruptedException {
        ILauncher launcher = ControllerManager.instance.getLauncher();
        boolean ok = launcher instanceof TMallLauncher && ((TMallLauncher) launcher)
                .installApk("com.baidu.rootv", "http://" + LocalIpUtil.getIp() + ":" + ProjectionServer.PORT + apkPath);
        if (callBack != null) {
            callBack.onPushed(ok);
        }
        return 0;
    }
}
