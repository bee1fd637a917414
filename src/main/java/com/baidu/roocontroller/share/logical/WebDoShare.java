/*
 * Shares a web link card that is built once in the constructor from a title, a description, the
 * URL and a fixed app thumbnail. doShare returns silently when the context is not an Activity or
 * the callback has been collected, and it reports a network failure through the callback.
 * Otherwise it may record a share report whose label depends on the calling activity type. It then
 * launches the SDK share with a ShareListener that wraps the callback.
 */
package com.baidu.roocontroller.share.logical;

import android.app.Activity;
import android.content.Context;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.activity.SettingActivity;
import com.baidu.roocontroller.activity.VideoDetailActivity;
import com.baidu.roocontroller.application.RooControllerApp;
import com.baidu.roocontroller.share.listener.IShareCallback;
import com.baidu.roocontroller.share.listener.ShareListener;
import com.baidu.roocontroller.utils.NetStatus;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.lang.ref.WeakReference;

public class WebDoShare implements IDoShare {

    /**
     * The callback is held weakly, and doShare returns without effect once it has been collected.
     */
    private WeakReference<IShareCallback> iShareCallback;
    private UMWeb web;

    public WebDoShare(IShareCallback iShareCallback, String title, String description,
                     String url) {
        this.iShareCallback = new WeakReference<>(iShareCallback);
        web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(description);
        // The thumbnail is built from the application context, so constructing a share needs no
        // Activity.
        web.setThumb(new UMImage(RooControllerApp.getAppContext(), R.mipmap.ic_share));
    }

    /**
     * This shorter form reuses the title as the description.
     */
    public WebDoShare(IShareCallback iShareCallback, String title, String url) {
        this.iShareCallback = new WeakReference<>(iShareCallback);
        web = new UMWeb(url);
        web.setTitle(title);
        web.setDescription(title);
        web.setThumb(new UMImage(RooControllerApp.getAppContext(), R.mipmap.ic_share));
    }

    @Override
    public void doShare(Context context, SHARE_MEDIA type) {
        if (!(context instanceof Activity))
            return;
        if (null == iShareCallback.get())
            return;
        if (!NetStatus.checkIsConnected(context)) {
            iShareCallback.get().onShareFailure(type, "网络异常");
        } else {
            // Only SettingActivity and VideoDetailActivity record a report. The first uses a fixed
            // label and the second uses the card's title. Any other Activity shares without a
            // report.
            if (context instanceof SettingActivity) {
                ReportHelper.reportShare(String.valueOf(type), "其他");
            } else if (context instanceof VideoDetailActivity) {
                ReportHelper.reportShare(String.valueOf(type), web.getTitle());
            }
            new ShareAction((Activity) context)
                    .withMedia(web)
                    .setPlatform(type)
                    .setCallback(new ShareListener(iShareCallback.get()))
                    .share();
        }
    }
}
