/*
 * Handles the screen-capture result tagged MSG_CAPTURE_AND_SHOWINFO. On success it joins the
 * controller's IP, RooTVHelper.ROO_TV_HTTP_PORT and the returned path into an HTTP URL, and asks
 * HttpClient to download that file into a folder under external storage. On failure it posts a
 * ShowAiErrorEvent only when the error text equals one fixed message.
 */
package com.baidu.roocore.utils.udp.command;

import android.os.Environment;

import com.baidu.roocore.event.ShowAiErrorEvent;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.rootv.RooTVHelper;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.HttpClient;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class OnCaptureResult extends UdpCommandBase {
    private static final String TAG = "OnCaptureResult";
    OnCaptureResult(UdpCommandExecutor executor) {
        super(executor);
    }

    @Override
    int getId() {
        return InnerMsg.MSG_CAPTURE_AND_SHOWINFO;
    }

    @Override
    public void execute(JSONObject jsonObject) {
        try {
            JSONObject resultJson = (JSONObject) jsonObject.get("msg");

            boolean isSuc = resultJson.getBoolean("isSuc");
            if (isSuc){
                String subPath = resultJson.getString("path");
                // The path is appended to the URL unchanged, so it is vetted first; a rejected
                // path is logged and the capture is skipped.
                if (!isServerFilePath(subPath)) {
                    BDLog.w(TAG, "invalid capture path: " + subPath);
                    return;
                }
                String url = "http://"+ControllerManager.instance.getIp()+":"+RooTVHelper.ROO_TV_HTTP_PORT+subPath;
                BDLog.i(TAG,url);
                HttpClient.instance.downLoadFile(url,
                        Environment.getExternalStorageDirectory()+ File.separator+"袋鼠遥控截图");// 保存到sdcard
            }else {
                String errorMsg = resultJson.getString("errMsg");
                // Any other error text is ignored.
                if(errorMsg.compareTo("智能模式才可体验该功能，详情见手机帮助文档")==0){
                    EventBus.getDefault().post(new ShowAiErrorEvent("截图失败，详情请见帮助文档",0, true));
                }
            }



        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Accepts only paths that start with "/" and contain no ".." segment. Splitting on both slash
     * and backslash rejects "/a\..\b" as well as "/a/../b", while "/a/..b" passes.
     */
    private static boolean isServerFilePath(String subPath) {
        if (subPath == null || !subPath.startsWith("/")) {
            return false;
        }
        for (String segment : subPath.split("[/\\\\]")) {
            if (segment.equals("..")) {
                return false;
            }
        }
        return true;
    }
}
