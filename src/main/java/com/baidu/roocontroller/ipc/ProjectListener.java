/*
 * Callback for projection replies: success, failure, or a numeric result code.
 */
package com.baidu.roocontroller.ipc;

public interface ProjectListener {
    void onSuccess();
    void onFailed();
    void onResult(int ret);
}
