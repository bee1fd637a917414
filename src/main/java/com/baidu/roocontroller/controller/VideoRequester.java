/*
 * Wraps the single VideoRequestBase picked for one video type and forwards listener, fetch and
 * update calls to it.
 */
package com.baidu.roocontroller.controller;

import com.baidu.roocontroller.pojo.CommonVideo;
import com.baidu.roocore.utils.BDLog;

/**
 *
 * 将不同的视频业务关联起来.一对一.
 *
 */
public class VideoRequester {
    private static final  String TAG = "VideoControllerBase";
    private VideoRequestBase requestBase;

    VideoRequester(CommonVideo.VideoType videoType) {
               // requestBase is still null here, so getRequest always chooses by type.
               requestBase = getRequest(videoType);
    }

    public void setListener(VideoRequestBase.DataChangeListener listener) {
        requestBase.setListener(listener);
    }

    public void fetchData (String startId, String endId, int count, boolean isFetch) {
        // The lock covers only starting the request; the reply is handled later by the callback.
        synchronized (this) {
            requestBase.fetchData(startId, endId, count, isFetch);
        }
    }

    public void updateData(String startId, String endId, int count) {
        synchronized (this) {
            requestBase.updateData(startId, endId, count);
        }
    }

    //根据不同的业务,实例化不同的处理形式,自动适配业务的请求
    private VideoRequestBase getRequest(CommonVideo.VideoType type) {
        // Returns the request already chosen, so a requester never switches implementation.
        if (requestBase != null)
            return requestBase;

        // Each type maps to one class: two movie kinds, three teleplay-style kinds and hot
        // keywords.
        switch (type) {
            case WdMovie:
                requestBase = new WdMovieRequest();
                break;
            case GcMovie:
                requestBase = new GcMovieRequest();
                break;
            case Mj:
                requestBase = new MjRequest();
                break;
            case Gcj:
                requestBase = new GcjRequest();
                break;
            case Zy:
                requestBase = new ZyRequest();
                break;
            case Hot:
                requestBase = new HotRequest();
                break;

            // Other types are only logged, and requestBase stays null.
            default:
                BDLog.e(TAG, "no impl");
                break;
        }

        return requestBase;
    }
}
