/*
 * Plays a partner video on the TV by filling a JSON template with the "uuid" from playinfo and a
 * one-based episode number. If the partner app is on the TV, the message is sent through
 * ControllerManager; if not, an install dialog event carrying the same message is posted. Besides
 * the TV helper version check, it checks the installed player's own version. A mismatch there
 * shows an update dialog, and that dialog's confirm button calls playVideo directly.
 */
package com.baidu.roocontroller.videoplayer;

import android.text.TextUtils;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.fragment.AlertDialogFragment;
import com.baidu.roocontroller.utils.StringUtil;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.utils.VersionNum;

import java.util.Map;

/**
 * Description:
 *
 * VST视频播放实现。
 *
 */
class VSTPlayer extends AbstractVideoPlayer {

    /**
     * Tag that lets showTVPlayerUpdateDialog find and reuse its own dialog.
     */
    private final String showVideoTag = "VSTPlayerTag";


    @Override
    public Result playVideo() {
        Result result;
        String playinfo = data.getString("playinfo");
        if (TextUtils.isEmpty(playinfo)) {
            result = Result.Other;
        } else {
            playinfo = playinfo.replace("\"", "");
            String srcname = data.getString("srcname");
            int index = data.getInt("index");
            Map<String, String> paramMap = StringUtil.getStrMap(playinfo,
                    "\\$", "\\>");
            String videouuid = paramMap.get("uuid");
            // Index 0 gives "1", and a negative index leaves the number empty.
            String videosubnum = index >= 0 ? String.valueOf(index + 1) : "";
            String msg = "{\"msg\":\"playCooperationVideo\",\"info\":{\"partner\":\"vst\",\"videouuid\":\"[uuid]\",\"videosubnum\":\"[num]\"}}";
            // Without a "uuid" entry, the "[uuid]" placeholder stays in the message.
            if (videouuid != null) {
                msg = msg.replace("[uuid]", videouuid);
            }
            msg = msg.replace("[num]", videosubnum);
            if (!VideoPlayerHelper.instance.tvApps.isInstallApp(srcname)) {//未安装第三方应用
                VideoPlayerHelper.instance.postEvent(
                        new VideoPlayerHelper.ShowDialogEvent(VideoPlayerHelper.DialogType.INSTALL_THIRD,srcname,msg));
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
        // Each time startPlay asks, the request is set to the same value as the base default.
        tvVersionRequest = "1.2.0";
        return true;
    }

    @Override
    public boolean isTVPlayerVersionMatch() {
        // Player versions from 4.0 up to but not including 4.0.5 fail the check. An empty version,
        // or one outside that range, passes.
        boolean versionMatch = true;
        String VSTPlayerVersion = VideoPlayerHelper.instance.tvApps.getTVPlayerVersion("net.myvst.v2");
        if (!TextUtils.isEmpty(VSTPlayerVersion)) {
            final VersionNum TVVersion = new VersionNum(VSTPlayerVersion);
            final VersionNum sdk_tv_min_version = new VersionNum("4.0");
            final VersionNum sdk_tv_max_version = new VersionNum("4.0.5");
            int compareTo = TVVersion.compareTo(sdk_tv_min_version);
            int compareTo1 = TVVersion.compareTo(sdk_tv_max_version);
            if (compareTo >= 0 && compareTo1 < 0) {
                versionMatch = false;

            }
        }
        return versionMatch;
    }

    @Override
    public void showTVPlayerUpdateDialog() {
        // startPlay calls this only after confirming that the activity is still present.
        AlertDialogFragment mTVTopDialog = (AlertDialogFragment) this.context.get().
                getSupportFragmentManager().
                findFragmentByTag(showVideoTag);
        if (mTVTopDialog == null) {
            new AlertDialogFragment.Builder()
                    .setContentText(context.get().getString(R.string.text_vstplayerversion_notmatch))
                    .setSureText(context.get().getString(R.string.update))
                    .setCancelText(context.get().getString(R.string.cancel))
                    .setStyle(1)
                    .setListener(new AlertDialogFragment.OnDialogClickListener() {
                        @Override
                        public void onSure() {
                            // Confirming bypasses the version check and plays at once; the Result
                            // from playVideo goes nowhere. Cancel does nothing.
                            playVideo();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).build()
                    .show(this.context.get().
                            getSupportFragmentManager(), showVideoTag);
        } else {
            if (!mTVTopDialog.isAdded()) {
                mTVTopDialog.show(this.context.get().
                        getSupportFragmentManager(), showVideoTag);
            }
        }
    }


}
