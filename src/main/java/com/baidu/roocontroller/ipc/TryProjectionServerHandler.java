/*
 * Answers type 3 pre-checks from the connection state in ControllerManager: a connection still
 * being attempted gives arg2 1, no connection gives 2, and an existing connection gives 0. Failure
 * and continue replies also carry a mime type guessed from the url and title, with the default
 * chosen by the website name of homeurl. A continue is also reported through ReportHelper.
 */
package com.baidu.roocontroller.ipc;

import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import com.baidu.roocontroller.utils.NetResUtil;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.utils.MimeTypeUtil;

class TryProjectionServerHandler extends IPCServerHandler {
    private String url;
    private String title;
    private String homeUrl;
    private String bdYunType;

    @Override
    int getType() {
        return 3;
    }

    @Override
    public void handleMessage(Messenger clientMessenger, Message msg) {
        super.handleMessage(clientMessenger, msg);
        // These fields are replaced on each request and read by the reply helpers below.
        url = msg.getData().getString("url");
        title = msg.getData().getString("title");
        homeUrl = msg.getData().getString("homeurl");
        bdYunType = msg.getData().getString("bdYunType");
        // Order matters, because both the trying and the failed cases have isConnect() false. For
        // example, isTryConnect true with isConnect false gives trying, both false gives failed,
        // and isConnect true gives continue whatever isTryConnect is.
        if (ControllerManager.instance.isTryConnect() && !ControllerManager.instance.isConnect()) {
            TryProjectionServerHandler.this.onTrying();
        } else if (!ControllerManager.instance.isConnect()) {
            TryProjectionServerHandler.this.onFailed();
        } else {
            TryProjectionServerHandler.this.onContinue();
        }
    }

    private void onContinue() {
        Message msg = createMessage();
        msg.arg2 = 0;

        String webName = NetResUtil.instance.getWebsiteName(homeUrl);
        // Pages whose website name contains the escaped marker text default to text/html and all
        // others to video/mp4; a null url skips the guess and uses video/mp4.
        String defMimeTye = webName.contains("\u767e\u5ea6\u4e91") ? "text/html" : "video/mp4";
        String mimeType = url != null ? MimeTypeUtil.autoGetMimeType(url, title, defMimeTye) : "video/mp4";
        msg.getData().putString("mimetype", mimeType);

        postMessage(msg);
        Log.i("TryProjection", "autoGetMimeType:" + mimeType);

        reportWebProjection(title, mimeType);
    }

    private void onTrying() {
        Message msg = createMessage();
        msg.arg2 = 1;
        postMessage(msg);
    }


    private void onFailed() {
        Message msg = createMessage();
        msg.arg2 = 2;

        String webName = NetResUtil.instance.getWebsiteName(homeUrl);
        String defMimeTye = webName.contains("\u767e\u5ea6\u4e91") ? "text/html" : "video/mp4";
        String mimeType = url != null ? MimeTypeUtil.autoGetMimeType(url, title, defMimeTye) : "video/mp4";
        msg.getData().putString("mimetype", mimeType);

        postMessage(msg);
    }

    private void reportWebProjection(String title, String mimeType){
        String webName = NetResUtil.instance.getWebsiteName(homeUrl);
        if(!webName.isEmpty()){
            final String modelName =  ControllerManager.instance.getModelName();
            if(webName.contains("\u767e\u5ea6\u4e91")) {
                // For the liuchang bdYunType the report uses video/m3u8 in place of the guessed
                // type.
                String bdyunMimeMtype = bdYunType.equals("liuchang") ? "video/m3u8": mimeType;
                ReportHelper.reportBaiducloudProjection(bdyunMimeMtype, modelName, title, bdYunType);
            }
            else {
                ReportHelper.reportWebProjection(webName, modelName, title);
            }
        }
    }
}
