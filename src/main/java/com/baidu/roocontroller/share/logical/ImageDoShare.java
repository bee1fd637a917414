/*
 * Shares a local image file to the chosen platform, and setShareImage must run before doShare.
 * doShare returns silently when the context is not an Activity, no file is set, or the callback
 * has been collected. Otherwise it reports a network failure or a deleted-file failure through the
 * callback. If neither applies, it records a capture report and launches the SDK share action,
 * whose ShareListener forwards the outcome to the same callback.
 */
package com.baidu.roocontroller.share.logical;

import android.app.Activity;
import android.content.Context;

import com.baidu.roocontroller.share.listener.IShareCallback;
import com.baidu.roocontroller.share.listener.ShareListener;
import com.baidu.roocontroller.utils.NetStatus;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.lang.ref.WeakReference;

public class ImageDoShare implements IDoShare{

    /**
     * The callback is held weakly so this object does not keep its owner alive. Once the callback
     * is collected, doShare does nothing.
     */
    private WeakReference<IShareCallback> iShareCallback;
    private File file;

    public ImageDoShare(IShareCallback iShareCallback){
        this.iShareCallback = new WeakReference<>(iShareCallback);
    }

    public void setShareImage(File file){
        this.file = file;
    }

    @Override
    public void doShare(Context context, SHARE_MEDIA type) {
        if (!(context instanceof Activity))
            return;
        if (null == file || null == iShareCallback.get())
            return;
        if (!NetStatus.checkIsConnected(context)){
            iShareCallback.get().onShareFailure(type, "网络异常");
        } else if(!file.exists()){
            // The file can vanish between setShareImage and the tap, so existence is checked here
            // rather than when the file is set.
            iShareCallback.get().onShareFailure(type, "资源被删除，正在刷新哦~");
        } else {
            ReportHelper.reportShareCapture(String.valueOf(type));
            UMImage image = new UMImage(context, file);
            image.compressStyle = UMImage.CompressStyle.SCALE;
            //分享文件。
            new ShareAction((Activity) context)
                    .withMedia(image)
                    .setPlatform(type)
                    .setCallback(new ShareListener(iShareCallback.get()))
                    .share();
        }
    }
}
