/*
 * Base class for the video players. init stores the bundle, the video and a weak reference to the
 * activity. startPlay then runs a fixed chain of checks before handing off to the subclass's
 * playVideo, and subclasses change that chain by overriding its three hook methods.
 */
package com.baidu.roocontroller.videoplayer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.baidu.roocontroller.pojo.CommonVideo;
import com.baidu.roocore.imp.ControllerManager;

import java.lang.ref.WeakReference;

/**
 * Description:
 *
 * 视频播放基类。
 *
 */
abstract class AbstractVideoPlayer implements VideoPlayer {
    //视频播放数据Bundle。
    Bundle data;
    //视频源视频实例。
    CommonVideo.Video video;
    /**
     * Minimum TV helper version that is checked when isNeedTVVersionMatch returns true. Subclasses
     * may reassign it.
     */
    String tvVersionRequest="1.2.0";

    /**
     * Held weakly so that a player kept after its activity is destroyed does not keep the activity
     * alive. Once the activity is cleared, startPlay returns Other.
     */
    WeakReference<AppCompatActivity> context;

    //视频播放器初始化。
    @Override
    public void init(AppCompatActivity activity, CommonVideo.Video video, Bundle data) {
        this.data = data;
        this.video = video;
        context = new WeakReference<>(activity);
    }

    //默认视频播放必须检测是否安装电视助手。
    boolean needCheckRoo() {
        return true;
    }

    //默认不需要检测电视版本。
    protected boolean isNeedTVVersionMatch() {
        return false;
    }

    //默认ok
    protected boolean isTVPlayerVersionMatch() {
        return true;
    }


    @Override
    public Result startPlay() {
        // The first failing check decides the result. playVideo is reached only when the activity
        // exists, every check passes and data is non-null, so subclasses read data without a null
        // check.
        Result result;
        if (context.get() == null) {
            result = Result.Other;
        } else if (needCheckRoo() && !TvUpdateUtil.INSTANCE.checkRooLaunched(context.get())) {
            result = Result.TvAppNotInstall;
        } else if (isNeedTVVersionMatch() && !TvUpdateUtil.INSTANCE.isTVVersionMatch(tvVersionRequest)) {
            // launchApk can throw InterruptedException, so it runs on its own thread while update
            // dialog type 3 is shown at once.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ControllerManager.instance.launchApk("com.baidu.rootv", null);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            TvUpdateUtil.INSTANCE.showTVUpdateDialog(context.get(),3);
            result = Result.TvAppVersionNotMatch;
        } else if (!isTVPlayerVersionMatch()) {
            showTVPlayerUpdateDialog();
            result = Result.ThirdAppVersionNotMatch;
        } else if (data != null) {
            result = playVideo();
        } else {
            result = Result.Other;
        }
        return result;
    }

    protected void showTVPlayerUpdateDialog() {

    }

    protected abstract Result playVideo();
}
