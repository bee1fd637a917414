/*
 * Client side of the connection channel: sends an empty request and turns each reply into a
 * ConnectListener callback, chosen by the reply's arg2.
 */
package com.baidu.roocontroller.ipc;

import android.os.Message;
import android.util.Log;

import com.baidu.roocore.utils.BDLog;

class ConnectionClientHandler extends IPCClientHandler {
    private static final String TAG = "ConnectionClientHandler";
    /**
     * Null until setListener is called. Replies that arrive while it is null are logged and
     * dropped.
     */
    ConnectListener listener = null;

    ConnectionClientHandler() {

    }

    //Associated with server's handleMessage()
    @Override
    public void handleSendMsg() {
        Message msg = createMessage();

        postMessage(msg);
        BDLog.i(TAG, "client post");
    }

    //Associated with server's postMessage()
    @Override
    public void handleRecvMsg(Message msgRecv) {
        super.handleRecvMsg(msgRecv);

        if (listener == null) {
            Log.w(IPCMsgType.TAG, "listener is null");
            return;
        }

        BDLog.i(TAG, "handler recv");
        // The server only puts "support" on success replies. Bundle.getBoolean gives false when
        // the key is absent.
        String modelName = msgRecv.getData().getString("modelname");
        Boolean support = msgRecv.getData().getBoolean("support");

        // The values 0, 1 and 2 match the codes ConnectionServerHandler sets. Any other value
        // calls nothing.
        switch (msgRecv.arg2) {
            case 0: {
                listener.onConnectSuc(modelName, support);
                break;
            }
            case 1: {
                listener.onConnectFailed(modelName);
                break;
            }
            case 2: {
                listener.onConnectLost(modelName);
                break;
            }
        }
    }

    @Override
    int getType() {
        return IPCMsgType.WVM_Connection;
    }

    @Override
    public void clear() {
        // Dropping the listener here stops callbacks once MessengerClient clears its handlers.
        super.clear();
        listener = null;
    }

    public void setListener(ConnectListener listener) {
        this.listener = listener;
    }
}
