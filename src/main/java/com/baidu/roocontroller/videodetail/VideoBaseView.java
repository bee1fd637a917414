/*
 * Base for the video detail panels: each subclass fills itself from a video in bindData, may
 * refresh in updateData, which does nothing by default, and reports back through the presenter
 * stored by setPresenter, which stays null until it is set.
 */
package com.baidu.roocontroller.videodetail;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.baidu.roocontroller.pojo.CommonVideo;

public abstract class VideoBaseView extends LinearLayout {

    protected VideoViewPresenter presenter;

    public VideoBaseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    abstract void bindData(String type, CommonVideo.Video data);

    public void updateData(String type, CommonVideo.Video data) {
    }

    abstract void show(boolean show);

    public void setPresenter(VideoViewPresenter presenter) {
        this.presenter = presenter;
    }

}
