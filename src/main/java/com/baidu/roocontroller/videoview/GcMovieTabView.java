/*
 * Adapts MovieTabView to the GcMovie video type by overriding three package-private hooks with
 * constant answers; everything else is inherited.
 */
package com.baidu.roocontroller.videoview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.baidu.roocontroller.pojo.CommonVideo;

public class GcMovieTabView extends MovieTabView {
    public GcMovieTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    boolean isCheckBelowVer19() {
        return false;
    }

    @Override
    CommonVideo.VideoType getType() {
        return CommonVideo.VideoType.GcMovie;
    }

    @Override
    String getPresenterName() {
        // Gives the presenter as its fully qualified class-name string rather than a Class
        // reference, so renaming or moving that presenter changes this value.
        return GcMovieTabViewPresenter.class.getName();
    }
}
