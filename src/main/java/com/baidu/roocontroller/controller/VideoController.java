/*
 * Enum singleton that keeps one VideoRequester per video type, so all callers asking for the same
 * type share its request object and cached list.
 */
package com.baidu.roocontroller.controller;

import com.baidu.roocontroller.pojo.CommonVideo;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * 视频业务的管理类,对外提供获取不同请求的视频对象
 *
 */

public enum VideoController {
    instance;

    private Map<CommonVideo.VideoType, VideoRequester> controllerMap = new HashMap<>();

    public VideoRequester get(CommonVideo.VideoType type) {
        VideoRequester videoRequester = controllerMap.get(type);
        // The requester is created on first use and then reused.
        if (videoRequester == null) {
            videoRequester = new VideoRequester(type);
            controllerMap.put(type, videoRequester);
        }

        return videoRequester;
    }
}
