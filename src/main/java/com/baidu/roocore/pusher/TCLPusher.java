package com.baidu.roocore.pusher;

import android.content.Context;

import com.baidu.roocore.imp.TCLTVController;

import java.lang.ref.WeakReference;

/**
 * Asks the TCL TV, over its controller's channel, to download and install the TV helper app.
 */
public class TCLPusher implements IApkPusher {

    public WeakReference<TCLTVController> controllerReference;

    private TCLPusher() {
    }

    public static TCLPusher newInstance() {
        return new TCLPusher();
    }

    @Override
    public int pushApk(String ip, String apkPath, Context context, ICallBack callBack) throws InterruptedException {
        TCLTVController controller = controllerReference == null ? null : controllerReference.get();
        if (controller != null) {
            controller.pushTVapk();
        }
        if (callBack != null) {
            callBack.onPushed(controller != null && controller.isConnected());
        }
        return 0;
    }
}
