/*
 * Decides when the video guide panel appears or disappears. tryShow shows it only for a URL
 * containing pan.baidu.com, and only the first time, using the FirstShowVideoGuide flag in
 * AppConfig. tryHide slides the panel out only while it is visible. Both return true only when
 * they started an animation.
 */
package com.baidu.roocontroller.videoguide;

import android.view.View;

import com.baidu.roocontroller.application.AppConfig;

import mortar.ViewPresenter;

public class VideoGuideViewPresenter extends ViewPresenter<VideoGuideView> {
    private static final String BAIDUCLOUDURL = "pan.baidu.com";

    public boolean tryHide() {
        if (getView() == null) {
            return false;
        }

        // An invisible or gone view is left alone and false is returned.
        if (getView().getVisibility() == View.VISIBLE) {
            getView().hideWithAnim();
            return true;
        } else {
            return false;
        }
    }

    public boolean tryShow(String url) {
        if (getView() == null) {
            return false;
        }
        if (url != null && url.contains(BAIDUCLOUDURL)) {
            // The flag defaults to true and is cleared before showing. The first matching URL
            // returns true, and every later one returns false.
            if (AppConfig.INSTANCE.getValue(AppConfig.Type.FirstShowVideoGuide, true)) {
                AppConfig.INSTANCE.setBool(AppConfig.Type.FirstShowVideoGuide, false);
                getView().showWithAnim();
                return true;
            }
        }

        return false;
    }
}
