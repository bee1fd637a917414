package com.baidu.roocore.pusher;

import android.content.Context;
import android.net.Uri;

import com.baidu.roocore.service.ProjectionServer;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.HttpUtil;
import com.baidu.roocore.utils.LocalIpUtil;

import org.json.JSONObject;

/**
 * Asks the Xiaomi TV's remote service (HTTP 6095, as MiLauncher) to install the APK from the
 * phone's file server. The TV shows a confirmation, so the user is told to act on the TV first.
 */
public class MiPusher implements IApkPusher, IInteractive {
    private static final String TAG = "MiPusher";

    private MiPusher() {
    }

    public static MiPusher newInstance() {
        return new MiPusher();
    }

    @Override
    public int pushApk(String ip, String apkPath, Context context, IApkPusher.ICallBack callBack) throws InterruptedException {
        if (callBack != null) {
            callBack.onActive(this);
        }
        String apkUrl = "http://" + LocalIpUtil.getIp() + ":" + ProjectionServer.PORT + apkPath;
        String url = "http://" + ip + ":6095/controller?action=install&&type=url&url=" + Uri.encode(apkUrl);
        boolean ok = false;
        HttpUtil.HttpResult result = HttpUtil.get(url, 60000);
        if (result.code == 200) {
            try {
                ok = new JSONObject(result.response).optString("msg").equals("success");
            } catch (Exception e) {
                BDLog.w(TAG, "bad reply: " + result.response);
            }
        }
        if (callBack != null) {
            callBack.onPushed(ok);
        }
        return 0;
    }
}
