/*
 * Answers each type 7 request with a reply whose keycontrol boolean is the current key-control
 * support read from ControllerManager; the contents of the request are ignored.
 */
package com.baidu.roocontroller.ipc;

import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;

import com.baidu.roocore.imp.ControllerManager;

class SupportKeyControlServerHandler extends IPCServerHandler {

    @Override
    int getType() {
        return 7;
    }

    @Override
    public void handleMessage(Messenger clientMessenger, Message msg) {
        super.handleMessage(clientMessenger, msg);
        Message msgSend = createMessage();
        Bundle data = msgSend.getData();
        data.putBoolean("keycontrol", ControllerManager.instance.isSupportKeyControl());
        postMessage(msgSend);
    }
}
