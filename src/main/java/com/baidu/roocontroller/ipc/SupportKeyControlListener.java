/*
 * Receives the server's answer on whether key control is supported.
 */
package com.baidu.roocontroller.ipc;

public interface SupportKeyControlListener {
    void getSupportKeyControl(boolean isSupport);
}
