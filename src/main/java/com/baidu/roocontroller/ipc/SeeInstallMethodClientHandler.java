package com.baidu.roocontroller.ipc;

import android.os.Message;
import android.os.Process;

import com.baidu.roocore.event.ShowInstallMethodEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Type 9. Sends an empty message so the server knows this client; a reply from a server in
 * another process is re-posted locally as a ShowInstallMethodEvent.
 */
public class SeeInstallMethodClientHandler extends IPCClientHandler {
    @Override
    public void handleSendMsg() {
        postMessage(createMessage());
    }

    @Override
    public void handleRecvMsg(Message msg) {
        super.handleRecvMsg(msg);
        // In the server's own process the event is already posted; posting it again would bounce.
        if (msg.getData().getInt("pid") != Process.myPid()) {
            EventBus.getDefault().post(new ShowInstallMethodEvent());
        }
    }

    @Override
    int getType() {
        return 9;
    }
}
