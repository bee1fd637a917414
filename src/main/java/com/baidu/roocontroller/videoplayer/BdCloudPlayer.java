/*
 * Opens a cloud-drive video in BDYunWebActivity with fields from the bundle and the stored video,
 * always with the cloud flag set. It overrides both the helper-app check and the TV version check
 * to off, so startPlay only needs a live activity and non-null data.
 */
package com.baidu.roocontroller.videoplayer;

import android.text.TextUtils;

import com.baidu.roocontroller.activity.BDYunWebActivity;
import com.baidu.roocontroller.pojo.CommonVideo;
import com.baidu.roocontroller.utils.StringUtil;

import java.util.Map;

/**
 * Description:
 *
 * 百度云页面视频播放实现。
 *
 */
class BdCloudPlayer extends AbstractVideoPlayer {
    @Override
    protected boolean isNeedTVVersionMatch() {
        return false;
    }

    @Override
    public Result playVideo() {
        Result result;
        // An empty or missing "playinfo" gives Other and opens nothing.
        String playinfo = data.getString("playinfo");
        if (TextUtils.isEmpty(playinfo)) {
            result = Result.Other;
        } else {
            String modename = data.getString("modename");
            String picpath = data.getString("picpath");
            int index = data.getInt("index");
            // valueOf throws if "type" is missing or is not a SourceType name.
            CommonVideo.SourceType type = CommonVideo.SourceType
                    .valueOf(data.getString("type"));
            Boolean isCloud = true;
            switch (type) {
                case Movie:
                    BDYunWebActivity.startActivity(context.get(), modename, playinfo, picpath, video.id, video.extractCode, video.title, isCloud);
                    break;
                case TVset:
                    // The stored index is zero-based, so index 0 is titled as episode 1.
                    BDYunWebActivity.startActivity(context.get(), modename, playinfo, picpath, video.id, video.extractCode, video.title + " 第" + (++index) + "集", isCloud);
                    break;
                case Zongyi:
                    // For variety shows, playinfo is split on the regex-escaped "$" and ">"
                    // delimiters into a map. Its "url" entry is opened, and a "time" entry, when
                    // present, is appended to the title after a space.
                    Map<String, String> paramMap = StringUtil.getStrMap(
                            playinfo, "\\$", "\\>");
                    String url = paramMap.get("url");
                    String time = paramMap.get("time");
                    if (time == null) {
                        BDYunWebActivity.startActivity(context.get(), modename, url, picpath, video.id, video.extractCode, video.title, isCloud);
                    } else {
                        BDYunWebActivity.startActivity(context.get(), modename, url, picpath, video.id, video.extractCode, video.title + " " + time, isCloud);
                    }
                    break;
            }
            // Success is reported once the switch finishes, whether or not a case matched.
            result = Result.Success;
        }
        return result;

    }

    @Override
    boolean needCheckRoo() {
        return false;
    }
}
