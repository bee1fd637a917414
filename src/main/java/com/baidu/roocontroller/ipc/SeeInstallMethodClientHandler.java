package com.baidu.roocontroller.ipc;

import android.os.Message;

import com.baidu.roocore.event.ShowInstallMethodEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Type 9. Sends nothing; any server reply is re-posted locally as a ShowInstallMethodEvent.
 */
public class SeeInstallMethodClientHandler extends IPCClientHandler {
    @Override
    public void handleSendMsg() {

    }

    @Override
    public void handleRecvMsg(Message msg) {
        super.handleRecvMsg(msg);
        EventBus.getDefault().post(new ShowInstallMethodEvent());
    }

    @Override
    int getType() {
        return 9;
    }
}
