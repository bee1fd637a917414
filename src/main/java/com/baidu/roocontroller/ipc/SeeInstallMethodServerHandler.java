/*
 * Forwards every ShowInstallMethodEvent posted in this process to the client as a type 9 reply
 * with arg2 set to 2 and this process's pid. The pid lets a client in the same process skip
 * posting the event again. The handler subscribes when constructed and unsubscribes in clear().
 */
package com.baidu.roocontroller.ipc;

import android.os.Message;
import android.os.Process;

import com.baidu.roocore.event.ShowInstallMethodEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

class SeeInstallMethodServerHandler extends IPCServerHandler {
    SeeInstallMethodServerHandler() {
        EventBus.getDefault().register(this);
    }

    @Override
    int getType() {
        return 9;
    }

    @Override
    public void clear() {
        super.clear();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowInstallMethodEvent(ShowInstallMethodEvent event) {
        Message msg = createMessage();
        msg.arg2 = 2;
        msg.getData().putInt("pid", Process.myPid());
        postMessage(msg);
    }
}
