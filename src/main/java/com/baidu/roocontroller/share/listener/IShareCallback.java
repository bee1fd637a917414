/*
 * Reports the outcome of one share attempt per platform. A failure carries a message meant for
 * display.
 */
package com.baidu.roocontroller.share.listener;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface IShareCallback {

    void onShareSuccess(SHARE_MEDIA type);
    void onShareCancel(SHARE_MEDIA type);
    void onShareFailure(SHARE_MEDIA type, String message);

}
