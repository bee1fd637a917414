// Stand-in for Umeng share's ShareAction (Umeng share SDK, not served): share() records the share in SHARED and answers the listener with onResult, or with onError(new Throwable(message)) when the System property "umeng.share.error" holds a message.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ShareAction {

    public static final String ERROR_PROPERTY = "umeng.share.error";

    /** Every share made, oldest first. */
    public static final List<ShareAction> SHARED = Collections.synchronizedList(new LinkedList<ShareAction>());

    public final Activity activity;
    public Object media;
    public SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        SHARED.add(this);
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        String error = System.getProperty(ERROR_PROPERTY);
        if (error == null) {
            listener.onResult(platform);
        } else {
            listener.onError(platform, new Throwable(error));
        }
    }
}
