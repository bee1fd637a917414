package com.baidu.roocore.pusher;

import android.content.Context;
import android.net.Uri;

import com.baidu.roocore.service.ProjectionServer;
import com.baidu.roocore.utils.HttpUtil;
import com.baidu.roocore.utils.LocalIpUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the iFlytek TV assistant (HTTP 8087, as XunfeiLauncher) to install the APK from the
 * phone's file server. An HTTP 200 means the TV took the request.
 */
public class XunfeiPusher implements IApkPusher {

    private XunfeiPusher() {
    }

    public static XunfeiPusher newInstance() {
        return new XunfeiPusher();
    }

    @Override
    public int pushApk(String ip, String apkPath, Context context, ICallBack callBack) throws InterruptedException {
        boolean ok = false;
        try {
            JSONObject cmd = new JSONObject();
            cmd.put("url", "http://" + LocalIpUtil.getIp() + ":" + ProjectionServer.PORT + apkPath);
            cmd.put("cmd", "install_app");
            cmd.put("ts", "" + System.currentTimeMillis());
            ok = HttpUtil.get("http://" + ip + ":8087/" + Uri.encode(cmd.toString()), 30000).code == 200;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (callBack != null) {
            callBack.onPushed(ok);
        }
        return 0;
    }
}
