/*
 * Adapts the share SDK's listener to IShareCallback. A result becomes success, a cancel becomes
 * cancel, and an error with a non-null throwable becomes a failure with a chosen message. Start
 * events are ignored, and a null callback silences every event.
 */
package com.baidu.roocontroller.share.listener;

import com.baidu.roocore.utils.BDLog;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class ShareListener implements UMShareListener {

    private static final String TAG = "ShareListener";

    private IShareCallback iShareCallback;

    public ShareListener(IShareCallback iShareCallback){
        this.iShareCallback = iShareCallback;
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {

    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {
        if (null != iShareCallback)
            iShareCallback.onShareSuccess(share_media);
    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
        if (null != iShareCallback) {
            if (null != throwable) {
                BDLog.i(TAG, "throw:" + throwable.getMessage());
                // A message containing "2008" maps to the first fixed text. Any other message maps
                // to the generic failure text.
                String msg = throwable.getMessage().contains("2008") ? "该应用没有安装哦~" : "分享失败";
                iShareCallback.onShareFailure(share_media, msg);
            }
        }
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {
        if (null != iShareCallback)
            iShareCallback.onShareCancel(share_media);
    }
}
