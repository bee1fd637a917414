/*
 * Outcome of a projection pre-check: continue, fail, or still trying.
 */
package com.baidu.roocontroller.ipc;

public interface TryProjectListener {
    void onContinue(String mimeType);
    void onTrying();
    void onFailed(String mimeType);
}
