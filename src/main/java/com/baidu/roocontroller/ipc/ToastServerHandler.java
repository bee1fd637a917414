/*
 * Turns ShowToastEvent and ShowAiErrorEvent posts in this process into type 5 messages carrying
 * the duration, the text and this process's pid. ToastClientHandler uses the pid to skip toasts in
 * the server's own process. The handler registers with EventBus when constructed.
 */
package com.baidu.roocontroller.ipc;

import android.os.Bundle;
import android.os.Message;
import android.os.Process;

import com.baidu.roocore.event.ShowAiErrorEvent;
import com.baidu.roocore.event.ShowToastEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

class ToastServerHandler extends IPCServerHandler {
    ToastServerHandler() {
        EventBus.getDefault().register(this);
    }

    @Override
    int getType() {
        return 5;
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleShowToastEvent(ShowToastEvent event) {
        // The subscription is sticky, so a toast posted before this handler registered is
        // delivered on registration; removing the sticky event stops a later registration from
        // receiving the same toast again.
        EventBus.getDefault().removeStickyEvent(event);

        Message msg = createMessage();
        Bundle data = msg.getData();
        data.putInt("duration", event.duration);
        data.putString("str", event.str);
        data.putInt("pid", Process.myPid());
        postMessage(msg);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowAiErrorEvent(ShowAiErrorEvent event) {
        Message msg = createMessage();
        Bundle data = msg.getData();
        data.putInt("duration", event.duration);
        data.putString("str", event.str);
        data.putInt("pid", Process.myPid());
        postMessage(msg);
    }
}
