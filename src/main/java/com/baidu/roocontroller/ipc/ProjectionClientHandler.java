/*
 * Sends a type 2 projection request to the server, carrying the media and page fields given to the
 * constructor, and turns the server's replies into ProjectListener calls. The kind of reply is
 * read from arg2. The listener must be set before replies arrive; once clear() drops it, later
 * replies are only logged and discarded.
 */
package com.baidu.roocontroller.ipc;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

class ProjectionClientHandler extends IPCClientHandler {
    private ProjectListener listener = null;

    private String vedioID="";
    private String id="";
    private String url="";
    private String homeUrl ="";
    private String mimeTye="";
    private String title = "";
    private String playSrc = "";
    private String bdYunType = "";
    private String qualityJson = "";

    /**
     * Arguments are stored as given; a null value is put into the bundle unchanged.
     */
    public ProjectionClientHandler(String qualityJson,String vedioID,String id,String url, String homeUrl, String mimetype,String title,String playsrc,String bdYunType) {
        this.vedioID = vedioID;
        this.qualityJson =qualityJson;
        this.id = id;
        this.url = url;
        this.homeUrl = homeUrl;
        this.mimeTye = mimetype;
        this.title = title;
        this.playSrc = playsrc;
        this.bdYunType = bdYunType;
    }
    public void setListener(ProjectListener listener) {
        this.listener = listener;
    }

    @Override
    public void clear() {
        super.clear();
        listener = null;
    }

    @Override
    public void handleSendMsg() {
        Message msg = createMessage();
        addSendParam(msg.getData());
        postMessage(msg);
    }

    /**
     * Bundle keys must match the ones read by ProjectionServerHandler.parseParam, including the
     * lower-case homeurl, mimetype and playsrc keys.
     */
    protected void addSendParam(Bundle data) {
        data.putString("qualityJson",qualityJson);
        data.putString("vedioID",vedioID);
        data.putString("id",id);
        data.putString("url", url);
        data.putString("homeurl", homeUrl);
        data.putString("mimetype", mimeTye);
        data.putString("title",title);
        data.putString("playsrc",playSrc);
        data.putString("bdYunType",bdYunType);
    }




    /**
     * Same value as ProjectionServerHandler.getType(); the client and server sides pair up by this
     * number.
     */
    @Override
    int getType() {
        return 2;
    }

    @Override
    public void handleRecvMsg(Message msg) {
        super.handleRecvMsg(msg);
        if (listener == null) {
            Log.w(IPCMsgType.TAG, "listener is null");
            return;
        }
        // arg2: 0 success, 1 failure, 2 result code in the bundle
        switch (msg.arg2) {
            case 0:
                listener.onSuccess();
                break;
            case 1:
                listener.onFailed();
                break;
            case 2:
                Bundle data = msg.getData();
                // A missing result key reads as 0; for example, a server-side return code of 3
                // reaches the listener as onResult(3).
                int ret = data.getInt("result");
                listener.onResult(ret);
                break;
            default:
                break;
        }
    }

}
