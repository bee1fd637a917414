/*
 * Base for server-side handlers. handleMessage records the messenger of the latest sender, and
 * postMessage replies through it with the handler's type in arg1, which the client uses to find
 * its handler.
 */
package com.baidu.roocontroller.ipc;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

abstract class IPCServerHandler {
    private Messenger messenger;

    IPCServerHandler() {
    }

    // 处理消息已经收到 回复
    public void handleMessage(Messenger messengerClient, Message msgReq) {
        // Subclasses must call this first. Each call replaces the reply target with the latest
        // sender.
        this.messenger = messengerClient;
        Log.i(IPCMsgType.TAG, "handleRecvMsg:" + getType() + ";" + msgReq.toString());
    }

    abstract int getType();

    public void clear() {

    }

    protected Message createMessage() {
        // 400: message sent from server to client
        return Message.obtain(null, MessengerServer.MSG_SERVER_SET, getType(), 0);
    }

    /**
     * Returns true only when the send succeeded. With no recorded messenger, or on a
     * RemoteException, nothing is sent.
     */
    protected boolean postMessage(Message msg) {
        boolean ret = false;
        Log.i(IPCMsgType.TAG, "server post msg:" + msg.toString());

        if (messenger == null) {
            Log.e(IPCMsgType.TAG, "messenger is null");
        } else {
            try {
                messenger.send(msg);
                ret = true;
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

}
