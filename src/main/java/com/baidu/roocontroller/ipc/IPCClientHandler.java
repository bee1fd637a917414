/*
 * Base for client-side handlers. MessengerClient hands each one the server messenger and the
 * client id, calls handleSendMsg, and routes replies of the same type to handleRecvMsg.
 */
package com.baidu.roocontroller.ipc;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public abstract class IPCClientHandler {
    Messenger messenger;
    int hashCode;

    IPCClientHandler() {
    }

    /**
     * Must run before handleSendMsg, since postMessage sends through this messenger and
     * createMessage puts the id in arg2.
     */
    public void setMessenger(Messenger messenger, int hashCode) {
        this.messenger = messenger;
        this.hashCode = hashCode;
    }

    public void handleRecvMsg(Message msgRecv) {
        Log.i(IPCMsgType.TAG, "handleRecvMsg:" + getType() + ";" + msgRecv.toString());
    }

    abstract public void handleSendMsg();

    abstract int getType();

    public void clear() {
    }

    protected Message createMessage() {
        // 300: message sent from client to server
        return Message.obtain(null, MessengerServer.MSG_CLIENT_SET, getType(), hashCode);
    }

    /**
     * A RemoteException is printed and the message is lost, without the caller being told.
     */
    protected void postMessage(Message msg) {
        try {
            Log.i(IPCMsgType.TAG, "client post msg:" + msg.toString());
            messenger.send(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
