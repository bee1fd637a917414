/*
 * Sends an empty message of the install type. It does not override handleRecvMsg, so any reply is
 * only logged.
 */
package com.baidu.roocontroller.ipc;

import android.os.Message;

class InstallRooTVClientHandler extends IPCClientHandler {
    private static final String TAG = "InstallRooTVClientHandler";

    InstallRooTVClientHandler() {
    }

    @Override
    public void handleSendMsg() {
        Message msg = createMessage();
        postMessage(msg);
    }

    @Override
    int getType() {
        return IPCMsgType.WVM_InstallRooTV;
    }

}
