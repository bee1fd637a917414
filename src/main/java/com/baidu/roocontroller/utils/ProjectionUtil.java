/*
 * Decides from ControllerManager's connection state whether casting can go ahead. When it cannot,
 * it posts an event object on the default EventBus so that subscribers show a toast or start
 * connecting.
 */
package com.baidu.roocontroller.utils;

import com.baidu.roocore.imp.ControllerManager;

import org.greenrobot.eventbus.EventBus;

public enum ProjectionUtil {
    INSTANCE;

    public boolean isProjectable() {
        boolean projectable = false;
        // A retry in progress takes priority: the user is told to wait and no new connection is
        // requested. Only a live connection returns true.
        if (ControllerManager.instance.isTryConnect() && !ControllerManager.instance.isConnect()) {
            EventBus.getDefault().post(new ToastEvent("正在重试连接，请稍等"));
        } else if (!ControllerManager.instance.isConnect()) {
            EventBus.getDefault().post(new StartConnectEvent());
        } else {
            projectable = true;
        }
        return projectable;
    }

    public static class ToastEvent {
        private final String str;

        public ToastEvent(String str) {
            this.str = str;
        }

        public String getStr() {
            return str;
        }
    }

    public static class StartConnectEvent{ }

    public static class FlashEvent { }
}
