/*
 * Receives the normal and HD URL and MIME type pairs from the client and passes them to the
 * singleton quality switcher, sending nothing back.
 */
package com.baidu.roocontroller.ipc;

import android.os.Message;
import android.os.Messenger;

import com.baidu.roocontroller.utils.BDYunQualitySwitcher;

public class BdYunQualityServerHandler extends IPCServerHandler {
    String normalUrl;
    String normalmimeType;
    String HDUrl;
    String HDmimeType;

    int getType() {
        return IPCMsgType.WVM_BdYunQuality;
    }

    @Override
    public void handleMessage(Messenger messengerClient, Message msgReq) {
        // super.handleMessage runs first to record the client messenger. A missing key reads as
        // null and is passed on as null.
        super.handleMessage(messengerClient, msgReq);
        this.normalUrl = msgReq.getData().getString("normalUrl");
        this.normalmimeType = msgReq.getData().getString("normalmimeType");
        this.HDUrl = msgReq.getData().getString("HDUrl");
        this.HDmimeType = msgReq.getData().getString("HDmimeType");
        BDYunQualitySwitcher.INSTANCE.setParams(normalUrl, normalmimeType, HDUrl, HDmimeType);
    }
}
