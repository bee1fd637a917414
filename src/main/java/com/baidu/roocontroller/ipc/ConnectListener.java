/*
 * Callbacks for connection results relayed from the messenger server.
 */
package com.baidu.roocontroller.ipc;

public interface ConnectListener {
    void onConnectSuc(String modelName, boolean canControl);

    void onConnectFailed(String modelName);

    void onConnectLost(String modelName);
}
