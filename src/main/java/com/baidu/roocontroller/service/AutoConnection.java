/*
 * Implements a service connection that only logs, under EventBus's log tag, when the service
 * connects or disconnects; it keeps no state and does no work.
 */
package com.baidu.roocontroller.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.baidu.roocore.utils.BDLog;

import org.greenrobot.eventbus.EventBus;

public class AutoConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        BDLog.i(EventBus.TAG, "onServiceConnected");
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        BDLog.i(EventBus.TAG, "onServiceDisconnected");
    }

}
