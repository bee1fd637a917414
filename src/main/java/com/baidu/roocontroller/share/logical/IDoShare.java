/*
 * Strategy that ShareAdapter invokes on a tap, given the tapped view's Context and the chosen
 * platform.
 */
package com.baidu.roocontroller.share.logical;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface IDoShare {
    String SHARE_URL = "http://share.example/?from=control";
    void doShare(Context context, SHARE_MEDIA type);
}
