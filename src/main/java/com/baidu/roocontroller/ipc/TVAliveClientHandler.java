/*
 * Sends a type 4 request carrying an id chosen by the caller, such as the hello or install id from
 * TVAliveServerHandler. Only a hello request takes a reply: its arg2 becomes onTvStateChange on a
 * weakly held callback, true for 1 and false for 0. Replies to other ids are ignored.
 */
package com.baidu.roocontroller.ipc;

import android.os.Bundle;
import android.os.Message;

import com.baidu.roocore.rootv.RooTVHelper;
import com.baidu.roocore.utils.BDLog;

import java.lang.ref.WeakReference;

class TVAliveClientHandler extends IPCClientHandler {
    /**
     * Held weakly so this handler does not keep the caller's callback alive; once the callback is
     * collected, replies are only logged.
     */
    private WeakReference<RooTVHelper.CallBack> listener;
    private int id = TVAliveServerHandler.TV_MSG_ID_HELLO;
    private final static String TAG = "TVAliveClientHandler";

    TVAliveClientHandler(int id, RooTVHelper.CallBack listener) {
        this.id = id;
        this.listener = new WeakReference<>(listener);
    }
    @Override
    public void handleSendMsg() {
        Message msg = createMessage();
        Bundle data = msg.getData();
        data.putInt("id", id);
        postMessage(msg);
    }

    @Override
    public void handleRecvMsg(Message msg) {
        super.handleRecvMsg(msg);
        // only the hello request carries a TV state reply
        if (id != TVAliveServerHandler.TV_MSG_ID_HELLO) {
            return;
        }

        RooTVHelper.CallBack callBack = listener.get();
        if (callBack == null) {
            BDLog.w(TAG, "listener is null");
            return;
        }
        // Values of arg2 other than 0 and 1 are ignored.
        switch (msg.arg2) {
            case 0:
                callBack.onTvStateChange(false);
                break;
            case 1:
                callBack.onTvStateChange(true);
                break;
            default:
                break;
        }
    }

    @Override
    int getType() {
        return 4;
    }

    @Override
    public void clear() {
        super.clear();
        // Clears the reference itself, so later replies find null and are only logged.
        listener.clear();
    }
}
