/*
 * Maps a view id from the generated R class to a new media-scanning tool for photos, videos or
 * music. Each one implements IGetLocalTool, so callers fetch local media lists through one
 * interface.
 */
package com.baidu.roocontroller.local;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.local.music.MusicTools;
import com.baidu.roocontroller.local.photo.PhotoTools;
import com.baidu.roocontroller.local.video.VideoTools;
import com.baidu.roocore.utils.BDLog;

/**
 * this is factory of IGetLocalTool
 */

public class LocalTool {

    public static IGetLocalTool getTool(int toolName) {
        IGetLocalTool mTool;
        switch (toolName) {
            case R.id.photo:
                mTool = PhotoTools.newInstance();
                break;
            case R.id.video:
                mTool = VideoTools.newInstance();
                break;
            case R.id.music:
                mTool = MusicTools.newInstance();
                break;
            // An unknown id is logged as an error and falls back to the photo tool, so the method
            // never returns null.
            default:
                BDLog.e("LocalTool", "error in LocalTool, toolName is : " + toolName);
                mTool = PhotoTools.newInstance();
                break;
        }
        return mTool;
    }
}
