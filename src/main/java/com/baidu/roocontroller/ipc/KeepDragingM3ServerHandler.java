/*
 * Receives a drag request and drives the KeepDragingUtil singleton: a stop request only raises its
 * stop flag, while any other request loads the new values and starts dragging.
 */
package com.baidu.roocontroller.ipc;

import android.os.Message;
import android.os.Messenger;

import com.baidu.roocontroller.utils.KeepDragingUtil;

public class KeepDragingM3ServerHandler extends IPCServerHandler {
    String url;
    String originalUrl;
    String refer;
    String cookie;
    String title;
    Boolean shouldStop;

    @Override
    public void clear() {
        super.clear();
    }

    @Override
    int getType() {
        return IPCMsgType.WVM_Drag_File;
    }

    @Override
    public void handleMessage(Messenger messengerClient, Message msgReq) {
        super.handleMessage(messengerClient, msgReq);
        url = msgReq.getData().getString("url");
        originalUrl = msgReq.getData().getString("originalUrl");
        refer = msgReq.getData().getString("refer");
        cookie = msgReq.getData().getString("cookie");
        title = msgReq.getData().getString("title");
        // A missing shouldStop key reads as false, so such a message starts dragging.
        shouldStop = msgReq.getData().getBoolean("shouldStop");
        if (shouldStop) {
            // Stopping leaves the previous URL and other values in KeepDragingUtil untouched.
            KeepDragingUtil.INSTANCE.setShouldStop(true);
        } else {
            // The flag is cleared and every value is set before startDraging, so the start sees
            // this request's values.
            KeepDragingUtil.INSTANCE.setShouldStop(false);
            KeepDragingUtil.INSTANCE.setUrl(url);
            KeepDragingUtil.INSTANCE.setOriginalUrl(originalUrl);
            KeepDragingUtil.INSTANCE.setRefer(refer);
            KeepDragingUtil.INSTANCE.setCookie(cookie);
            KeepDragingUtil.INSTANCE.setTitle(title);

            KeepDragingUtil.INSTANCE.startDraging();
        }

    }
}
