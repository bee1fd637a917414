/*
 * Starts an app on a TV box with an HTTP GET to port 6095, passing action startapp and the package
 * name, then reports the outcome to a weakly held callback. launchApk runs on the caller's thread
 * and blocks for up to three requests.
 */
package com.baidu.roocore.launcher;

import android.content.Context;

import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.HttpUtil;

import java.lang.ref.WeakReference;
import java.net.ProtocolException;

import org.json.JSONObject;

public class MiLauncher implements ILauncher {
    private static final String TAG = "MiLauncher";

    /**
     * Held weakly, so the launcher does not keep the caller alive. If the callback has been
     * collected, the result is dropped.
     */
    private WeakReference<ICallBack> callBackWeakReference;

    private MiLauncher() {
    }

    public static MiLauncher newInstance() {
        return new MiLauncher();
    }

    @Override
    public int launchApk(String ip, String pkgName, Context context, ICallBack callBack)
            throws InterruptedException {
        this.callBackWeakReference = new WeakReference<ICallBack>(callBack);
        String url = "http://" + ip + ":6095/controller?" + "action=startapp&" + "&type=packagename" + "&packagename=" + pkgName;
        int counts = 0;
        // counts++ < 3 allows tries with counts 0, 1 and 2. A non-200 status or a msg other than
        // success leads to another try. Any exception, including a missing msg field, ends the
        // loop and reports failure.
        while (counts++ < 3) {
            try {
                HttpUtil.HttpResult httpResult = HttpUtil.get(url, 2000);
                if (httpResult.code == 200) {
                    String jsonStr = httpResult.response;
                    BDLog.i(TAG, jsonStr);
                    JSONObject jsonObject = new JSONObject(jsonStr);
                    if (jsonObject.getString("msg").compareTo("success") == 0) {
                        notifyLaunched(true);
                        return 0;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A ProtocolException with exactly this message also logs a hint to restart the
                // box.
                if (e instanceof ProtocolException && e.getMessage().compareTo("Too many follow-up requests: 21") == 0) {
                    BDLog.e(TAG, "尝试次数过多，请重启小米盒子");
                }
                break;
            }
        }
        notifyLaunched(false);
        return 0;
    }

    private void notifyLaunched(boolean bSuc) {
        ICallBack iCallBack = callBackWeakReference.get();
        if (iCallBack != null) {
            iCallBack.onLaunched(bSuc);
        }
    }
}
