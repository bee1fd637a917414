/*
 * Projection request that adds a file path to the parameters its parent puts in the send bundle,
 * under the key the matching server handler reads.
 */
package com.baidu.roocontroller.ipc;

import android.os.Bundle;

public class BdYunProjectionClientHandler extends ProjectionClientHandler {
    private String path;

    public BdYunProjectionClientHandler(String url, String mimeType, String title, String path, String referer,
            String cookie, String originalUrl, String coverUrl, String UA, String cUA) {
        super(url, mimeType, title, cookie, referer, originalUrl, coverUrl, UA, cUA);
        this.path = path;
    }

    int getType() {
        return IPCMsgType.WVM_BdYunProjection;
    }

    @Override
    protected void addSendParam(Bundle sendBundle) {
        // The parent's parameters go in first. The "path" key must match the one
        // BdYunProjectionServerHandler reads.
        super.addSendParam(sendBundle);
        sendBundle.putString("path", path);
    }
}
