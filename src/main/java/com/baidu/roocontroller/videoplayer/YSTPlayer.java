/*
 * Plays a video through a TV partner app by wrapping the play info in a JSON command with the path
 * as jump_path. The command is sent to the TV when the source app is installed; otherwise an
 * install dialog event carrying the command is posted. The TV side must match version 1.2.0.
 */
package com.baidu.roocontroller.videoplayer;

import android.text.TextUtils;

import com.baidu.roocontroller.pojo.CommonVideo;
import com.baidu.roocontroller.utils.StringUtil;
import com.baidu.roocore.imp.ControllerManager;

import java.util.Map;

class YSTPlayer extends AbstractVideoPlayer {
   final private String TAG = "YSTPlayer";

   @Override
   protected VideoPlayer.Result playVideo() {
       VideoPlayer.Result ret = VideoPlayer.Result.Other;
       String  url = data.getString(VideoPlayerHelper.PLAYINFO);
       if(!TextUtils.isEmpty(url)){
           String type = data.getString(VideoPlayerHelper.SRCNAME);
           // TYPE must name a SourceType constant, or valueOf throws.
           CommonVideo.SourceType sourceType = CommonVideo.SourceType.valueOf(data.getString(VideoPlayerHelper.TYPE));
           switch (sourceType) {
               case Zongyi:
                   // play info holds "$"/">" separated key/value pairs; take the "url" entry
                   Map<String,String> info = StringUtil.getStrMap(url,"\\$","\\>");
                   url = info.get("url");
                   if(TextUtils.isEmpty(url)){
                       return ret;
                   }
                   String url_res = "{\"msg\":\"playCooperationVideo\",\"info\":{\"partner\":\"yst\",\"jump_path\":\"[path]\"}}";
                   // The path replaces the placeholder as is, without JSON escaping.
                   url = url_res.replace("[path]", url);
                   break;
               default:
                   int index = data.getInt(VideoPlayerHelper.INDEX);
                   // A non-negative index is appended as an episode parameter, so index 3 adds
                   // "&episode_idx=3"; a negative index leaves the URL unchanged.
                   String modifyUrl = (index >= 0) ? url + "&episode_idx=" + String.valueOf(index) : url;
                   String url_templet = "{\"msg\":\"playCooperationVideo\",\"info\":{\"partner\":\"yst\",\"jump_path\":\"[path]\"}}";
                   url = url_templet.replace("[path]", modifyUrl);
                   break;

           }
           // Checks the source name against the TV's installed-app list, which holds only the
           // fixed cloud name until the TV query has answered.
           if(!VideoPlayerHelper.instance.tvApps.isInstallApp(type)) {
               ret = VideoPlayer.Result.ThirdAppNotInstall;
               VideoPlayerHelper.instance.postEvent(new VideoPlayerHelper.ShowDialogEvent(VideoPlayerHelper.DialogType.INSTALL_THIRD,type,url));
           } else {
               ret = VideoPlayer.Result.Success;
               ControllerManager.instance.setVideoInfo(url);
           }
       }
       return ret;
   }
    @Override
    public boolean isNeedTVVersionMatch(){
        // Sets the required TV version as a side effect of answering the check.
        tvVersionRequest = "1.2.0";
        return true;
    }
}
