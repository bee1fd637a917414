/*
 * Sends a type 3 pre-check carrying url, homeurl, title and bdYunType, and maps the server's reply
 * onto TryProjectListener. The mimetype in the reply is the server's guess for the url, and it is
 * passed to onContinue and onFailed. Once clear() drops the listener, later replies are only
 * logged.
 */
package com.baidu.roocontroller.ipc;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

class TryProjectionClientHandler extends IPCClientHandler {
    private String url;
    private String homeUrl;
    private String title;
    private String bdYunType;

    TryProjectionClientHandler(String url, String homeUrl, String title, String bdYunType) {
        this.url = url;
        this.homeUrl = homeUrl;
        this.title = title;
        this.bdYunType = bdYunType;
    }

    private TryProjectListener listener = null;

    public void setListener(TryProjectListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleSendMsg() {
        Message msg = createMessage();
        Bundle data = msg.getData();
        // These keys match the ones read by TryProjectionServerHandler.handleMessage.
        data.putString("url", url);
        data.putString("homeurl", homeUrl);
        data.putString("title", title);
        data.putString("bdYunType", bdYunType);
        postMessage(msg);
    }

    @Override
    public void clear() {
        super.clear();
        listener = null;
    }

    @Override
    int getType() {
        return 3;
    }

    @Override
    public void handleRecvMsg(Message msg) {
        super.handleRecvMsg(msg);
        if (listener == null) {
            Log.w(IPCMsgType.TAG, "listener is null");
            return;
        }
        Bundle data = msg.getData();
        // Null when the reply has no mimetype, as in the still-trying reply.
        String mimeType = data.getString("mimetype");
        // arg2: 0 continue, 1 still trying to connect, 2 failed
        switch (msg.arg2) {
            case 0:
                listener.onContinue(mimeType);
                break;
            case 1:
                listener.onTrying();
                break;
            case 2:
                listener.onFailed(mimeType);
                break;
            default:
        }
    }
}
