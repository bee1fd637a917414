/*
 * Carries an m3u8 path, an original URL, refer and cookie values, a title and a stop flag to the
 * server in one drag-type message.
 */
package com.baidu.roocontroller.ipc;

import android.os.Bundle;
import android.os.Message;

public class KeepDragingM3ClientHandler extends IPCClientHandler {
    String url;
    String originalUrl;
    String refer;
    String cookie;
    String title;
    Boolean shouldStop;

    public KeepDragingM3ClientHandler(String url, String originalUrl, String ua, String cuid, String title, Boolean isStopKeepDrag) {
        this.url = url;
        this.originalUrl = originalUrl;
        this.refer = ua;
        this.cookie = cuid;
        this.title = title;
        shouldStop = isStopKeepDrag;
    }

    @Override
    int getType() {
        return IPCMsgType.WVM_Drag_File;
    }

    @Override
    public void handleSendMsg() {
        Message msg = createMessage();
        Bundle bundle = msg.getData();
        bundle.putString("url", url);
        bundle.putString("originalUrl", originalUrl);
        bundle.putString("refer", refer);
        bundle.putString("cookie", cookie);
        bundle.putString("title", title);
        // putBoolean unboxes shouldStop, so a null isStopKeepDrag throws here. The six keys must
        // match the ones KeepDragingM3ServerHandler reads.
        bundle.putBoolean("shouldStop", shouldStop);
        postMessage(msg);
    }
}
