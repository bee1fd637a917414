/*
 * Server side of the connection channel: answers the client's request with the current connection
 * state, and pushes later success, failure and loss events from EventBus to the same client.
 * Replies carry arg2 0, 1 or 2 for success, failure and loss, along with the model name and, on
 * success only, whether control is possible now.
 */
package com.baidu.roocontroller.ipc;

import android.os.Message;
import android.os.Messenger;

import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.utils.BDLog;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ConnectionServerHandler extends IPCServerHandler {
    private static final String TAG = "ConnectionServerHandler";

    //Constructor
    ConnectionServerHandler() {
        // Registers on construction, so clear must be called to unregister; otherwise the bus
        // keeps delivering events to this handler.
        EventBus.getDefault().register(this);
    }

    @Override
    int getType() {
        return IPCMsgType.WVM_Connection;
    }

    //Associated with client's handleSendMsg()
    @Override
    public void handleMessage(Messenger messengerClient, Message msgReq) {
        // Recording the client messenger first is what lets the event handlers below reach the
        // client. Before any request arrives, their posts are logged and dropped.
        super.handleMessage(messengerClient, msgReq);
        if (ControllerManager.instance.isConnect()) {
            sendConnectInformation();
        }
        BDLog.i(TAG, "send more");
    }

    @Override
    public void clear() {
        super.clear();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sent both on request and on success events, so the client sees the same reply either way.
     */
    void sendConnectInformation() {
        Message msg = createMessage();
        msg.arg2 = 0;
        msg.getData().putString("modelname", ControllerManager.instance.getModelName());
        msg.getData().putBoolean("support", ControllerManager.instance.canControlNow());
        postMessage(msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConnectSucEvent(ConnectSucEvent event) {
        sendConnectInformation();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConnectFailEvent(ConnectFailEvent event) {
        Message msg = createMessage();
        msg.getData().putString("modelname", ControllerManager.instance.getModelName());
        msg.arg2 = 1;
        postMessage(msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConnectLostEvent(ConnectLostEvent event) {
        Message msg = createMessage();
        msg.arg2 = 2;
        msg.getData().putString("modelname", ControllerManager.instance.getModelName());
        postMessage(msg);
    }

    public static class ConnectSucEvent {
    }

    public static class ConnectFailEvent {
    }

    public static class ConnectLostEvent {
    }
}
