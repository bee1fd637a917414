/*
 * On an install-type message, records the client messenger and then calls
 * InstallManager.install(true); no reply is sent.
 */
package com.baidu.roocontroller.ipc;

import android.os.Message;
import android.os.Messenger;

import com.baidu.roocontroller.interact.InstallManager;

class InstallRooTVServerHandler extends IPCServerHandler {


    @Override
    int getType() {
        return IPCMsgType.WVM_InstallRooTV;
    }

    @Override
    public void handleMessage(Messenger messengerClient, Message msgReq) {
        super.handleMessage(messengerClient, msgReq);
        InstallManager.INSTANCE.install(true);
    }
}
