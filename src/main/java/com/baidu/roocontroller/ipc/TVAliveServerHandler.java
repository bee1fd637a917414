/*
 * Serves type 4 requests according to the id in the bundle. The hello id gets a reply whose arg2
 * is 1 if RooTVHelper reports alive and 0 otherwise. The install id starts
 * InstallManager.install(true) and sends no reply. Other ids are ignored.
 */
package com.baidu.roocontroller.ipc;

import android.os.Message;
import android.os.Messenger;

import com.baidu.roocontroller.interact.InstallManager;
import com.baidu.roocore.rootv.RooTVHelper;

class TVAliveServerHandler extends IPCServerHandler {
    static final int TV_MSG_ID_HELLO = 10;
    static final int TV_MSG_ID_INSTALL = 11;

    @Override
    int getType() {
        return 4;
    }

    @Override
    public void handleMessage(Messenger clientMessenger, Message msg) {
        super.handleMessage(clientMessenger, msg);

        // A missing id reads as 0, which matches neither case.
        int id = msg.getData().getInt("id");
        if (id == TV_MSG_ID_HELLO) {
            Message msgSend = createMessage();
            msgSend.arg2 = RooTVHelper.instance.isAlive() ? 1 : 0;
            postMessage(msgSend);
        }
        else if (id == TV_MSG_ID_INSTALL) {
            InstallManager.INSTANCE.install(true);
        }
    }
}
