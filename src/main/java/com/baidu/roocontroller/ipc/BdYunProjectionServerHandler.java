/*
 * Server side of the path-carrying projection: reads the path and works out the URL the player
 * should open.
 */
package com.baidu.roocontroller.ipc;

import android.os.Bundle;

import com.baidu.roocore.rootv.RooTVHelper;
import com.baidu.roocore.service.ProjectionServer;
import com.baidu.roocore.utils.LocalIpUtil;

class BdYunProjectionServerHandler extends ProjectionServerHandler {
    String path;

    @Override
    int getType() {
        return IPCMsgType.WVM_BdYunProjection;
    }

    protected String parseParam(Bundle received) {
        super.parseParam(received);
        path = received.getString("path");
        String playUrl;
        if (mimeType.contains("image") || mimeType.contains("audio")) {
            playUrl = url;
        } else {
            if (!RooTVHelper.instance.isAlive()) {
            }
            // Videos are served as m3u8 through the local server
            mimeType = "video/m3u8";
            playUrl = "http://" + LocalIpUtil.getIp() + ":" + ProjectionServer.PORT + path;
        }

        return playUrl;
    }
}
