/*
 * Sends the normal and HD URL and MIME type pairs to the server in one message of type
 * WVM_BdYunQuality, and the server hands them to the quality switcher.
 */
package com.baidu.roocontroller.ipc;

import android.os.Bundle;
import android.os.Message;

public class BdYunQualityClientHandler extends IPCClientHandler {
    String normalUrl;
    String normalmimeType;
    String HDUrl;
    String HDmimeType;

    public BdYunQualityClientHandler(String normalUrl, String normalmimeType, String HDUrl, String HDmimeType) {
        this.normalUrl = normalUrl;
        this.normalmimeType = normalmimeType;
        this.HDUrl = HDUrl;
        this.HDmimeType = HDmimeType;
    }

    @Override
    int getType() {
        return IPCMsgType.WVM_BdYunQuality;
    }

    /**
     * The four bundle keys must match the ones BdYunQualityServerHandler reads. Any reply is only
     * logged, since handleRecvMsg is not overridden.
     */
    public void handleSendMsg() {
        Message msg = createMessage();
        Bundle bundle = msg.getData();
        bundle.putString("normalUrl", normalUrl);
        bundle.putString("normalmimeType", normalmimeType);
        bundle.putString("HDUrl", HDUrl);
        bundle.putString("HDmimeType", HDmimeType);
        postMessage(msg);
    }
}
