package com.baidu.roocore.controller;

/**
 * Connection life-cycle of a controller. connect returns at once (0); the outcome arrives through
 * the callback, which may be null.
 */
public interface IConnectable {

    interface ICallBack {
        void onConnectSuc();

        void onConnectFailed();

        void onConnectLost();
    }

    int connect(String ip, ICallBack callBack);

    int disconnect();

    boolean isConnected();
}
