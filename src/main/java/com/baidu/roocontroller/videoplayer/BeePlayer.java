/*
 * Builds a JSON play message from the bundle's playinfo and index. If the TV has the app named by
 * "srcname", the message is sent through ControllerManager.setVideoInfo; otherwise an install
 * dialog event carrying the same message is posted. It also requires the TV helper version check.
 */
package com.baidu.roocontroller.videoplayer;

import android.text.TextUtils;

import com.baidu.roocontroller.utils.StringUtil;
import com.baidu.roocore.imp.ControllerManager;

import java.util.Map;

/**
 * Description:
 *
 * bee视频播放实现。
 */
class BeePlayer extends AbstractVideoPlayer {

    @Override
    public Result playVideo() {
        Result result;
        String playinfo = data.getString("playinfo");
        if (TextUtils.isEmpty(playinfo)) {
            result = Result.Other;
        } else {
            // Double quotes are stripped before parsing so they cannot land inside the JSON
            // template.
            playinfo = playinfo.replace("\"", "");
            int index = data.getInt("index");
            String srcname = data.getString("srcname");
            Map<String, String> paramMap = StringUtil.getStrMap(playinfo,
                    "\\$", "\\>");
            String videoid = paramMap.get("Vid");
            String msg = "{\"msg\":\"playCooperationVideo\",\"info\":{\"partner\":\"bee\",\"videoid\":\"[vid]\",\"videodramaid\":\"[infoid]\"}}";
            // Without a "Vid" entry, the "[vid]" placeholder stays in the message.
            if (videoid != null) {
                msg = msg.replace("[vid]", videoid);
            }
            // Episode numbers are one-based: index 2 gives "3", and a negative index gives an
            // empty string.
            msg = msg.replace("[infoid]", index >= 0 ? String.valueOf(index + 1) : "");
            if (!VideoPlayerHelper.instance.tvApps.isInstallApp(srcname)) {
                VideoPlayerHelper.instance.postEvent(
                        new VideoPlayerHelper.ShowDialogEvent(VideoPlayerHelper.DialogType.INSTALL_THIRD, srcname, msg));
                result=Result.ThirdAppNotInstall;
            } else {
                ControllerManager.instance.setVideoInfo(msg);
                result=Result.Success;
            }

        }
        return result;
    }
    @Override
    public boolean isNeedTVVersionMatch() {
        return true;
    }
}
