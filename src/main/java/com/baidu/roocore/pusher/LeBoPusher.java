package com.baidu.roocore.pusher;

import android.content.Context;
import android.net.Uri;

import com.baidu.roocore.service.ProjectionServer;
import com.baidu.roocore.utils.HttpUtil;
import com.baidu.roocore.utils.LocalIpUtil;

/**
 * Asks the Lebo assistant on the Skyworth box (HTTP 8080, the control_op service the controller
 * falls back to) to install the APK from the phone's file server.
 */
public class LeBoPusher implements IApkPusher {

    private LeBoPusher() {
    }

    public static LeBoPusher newInstance() {
        return new LeBoPusher();
    }

    @Override
    public int pushApk(String ip, String apkPath, Context context, ICallBack callBack) throws InterruptedException {
        String apkUrl = "http://" + LocalIpUtil.getIp() + ":" + ProjectionServer.PORT + apkPath;
        String url = "http://" + ip + ":8080/control_op?callback=roocontroller&op=install&url="
                + Uri.encode(apkUrl) + "&_=" + System.currentTimeMillis();
        boolean ok = HttpUtil.get(url, 30000).code == 200;
        if (callBack != null) {
            callBack.onPushed(ok);
        }
        return 0;
    }
}
