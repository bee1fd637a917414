/*
 * Receives type 5 toast messages from the server and posts each one again as a ShowToastEvent in
 * this process; handleSendMsg sends nothing.
 */
package com.baidu.roocontroller.ipc;

import android.os.Bundle;
import android.os.Message;
import android.os.Process;

import com.baidu.roocore.event.ShowToastEvent;

import org.greenrobot.eventbus.EventBus;

public class ToastClientHandler extends IPCClientHandler {
    @Override
    public void handleSendMsg() {

    }


    @Override
    public void handleRecvMsg(Message msg) {
        super.handleRecvMsg(msg);
        Bundle bundle = msg.getData();
        // In the server's own process the toast is already posted; posting it again would bounce.
        if (bundle == null || bundle.getInt("pid") == Process.myPid()) {
            return;
        }

        // When keys are missing, the defaults apply: a duration of 1 and an empty string.
        int duration = bundle.getInt("duration",
                1);
        String str = bundle.getString("str", "");
        final ShowToastEvent showToastEvent = new ShowToastEvent(str, duration, false);
        EventBus.getDefault().post(showToastEvent);
    }

    @Override
    int getType() {
        return 5;
    }

    @Override
    public void clear() {
        super.clear();
    }


}
