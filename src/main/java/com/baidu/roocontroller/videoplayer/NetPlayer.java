/*
 * Opens the video's page in WebActivity. It turns off the helper-app check and keeps the other
 * default hooks, so startPlay runs no TV checks before playVideo.
 */
package com.baidu.roocontroller.videoplayer;

import android.text.TextUtils;

import com.baidu.roocontroller.activity.WebActivity;
import com.baidu.roocontroller.pojo.CommonVideo;
import com.baidu.roocontroller.utils.StringUtil;

import java.util.Map;

class NetPlayer extends AbstractVideoPlayer {

    @Override
    public boolean needCheckRoo() {
        return false;
    }


    @Override
    public Result playVideo() {
        Result result;
        String playinfo = data.getString("playinfo");
        if (TextUtils.isEmpty(playinfo)) {
            result = Result.Other;
        } else {
            String modename = data.getString("modename");
            String picpath = data.getString("picpath");
            CommonVideo.SourceType type = CommonVideo.SourceType
                    .valueOf(data.getString("type"));
            // Other types use playinfo itself as the URL. Variety shows take the "url" entry of
            // the "$"/">"-delimited string instead, which is null if that entry is absent.
            String url = playinfo;
            if (type==CommonVideo.SourceType.Zongyi){
                Map<String, String> paramMap = StringUtil.getStrMap(
                        playinfo, "\\$", "\\>");
               url = paramMap.get("url");
            }
            WebActivity.startActivity(context.get(), modename, url, video.id, video.extractCode, video.title, picpath);
            result=Result.Success;
        }
        return result;
    }
}
