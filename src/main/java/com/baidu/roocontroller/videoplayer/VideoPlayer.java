/*
 * Contract for video players: init supplies the activity, the video and the playback bundle.
 * startPlay, which must tolerate repeated calls, then reports the outcome as a Result.
 */
package com.baidu.roocontroller.videoplayer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.baidu.roocontroller.pojo.CommonVideo;

/**
 * Description:
 *
 * 视频播放控制接口定义，应当保证在同一实例中多次调用startPlay方法不会产生错误。
 */

public interface VideoPlayer {
    //视频播放控制实例初始化，data为控制视频播放的类。
    void init(AppCompatActivity activity,CommonVideo.Video video, Bundle data);
    //视频开始播放。
    Result startPlay();

    /**
     * Other covers a missing activity, missing data or empty play info.
     */
    enum Result {
        Success, TvAppNotInstall, ThirdAppNotInstall,TvAppVersionNotMatch,ThirdAppVersionNotMatch,NoConnect, Other
    }
}
