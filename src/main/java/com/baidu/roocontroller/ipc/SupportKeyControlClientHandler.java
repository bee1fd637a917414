/*
 * Asks the server with an empty type 7 request whether key control is supported, and passes the
 * boolean in the reply to SupportKeyControlListener.
 */
package com.baidu.roocontroller.ipc;

import android.os.Bundle;
import android.os.Message;

import com.baidu.roocore.utils.BDLog;

public class SupportKeyControlClientHandler extends IPCClientHandler {

    SupportKeyControlListener listener = null;
    @Override
    public void handleRecvMsg(Message msg) {
        super.handleRecvMsg(msg);
        // Without a listener the reply is only logged and discarded.
        if (listener == null) {
            BDLog.w(IPCMsgType.TAG, "listener is null");
            return;
        }

        Bundle data = msg.getData();
        // A missing keycontrol key reads as false.
        boolean isSupport = data.getBoolean("keycontrol");
        listener.getSupportKeyControl(isSupport);
    }

    @Override
    public void handleSendMsg() {
        Message msg = createMessage();
        postMessage(msg);
    }

    @Override
    int getType() {
        return 7;
    }

    public void setListener(SupportKeyControlListener listener) {
        this.listener = listener;
    }
}
