/*
 * Adapts MjTabView, not MovieTabView, to the Gcj video type, overriding the same three hooks as
 * the GcMovie tab with Gcj values.
 */
package com.baidu.roocontroller.videoview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.baidu.roocontroller.pojo.CommonVideo;

public class GcjTabView extends MjTabView {
    public GcjTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    boolean isCheckBelowVer19() {
        return false;
    }

    @Override
    String getPresenterName() {
        return GcjTabViewPresenter.class.getName();
    }

    @Override
    CommonVideo.VideoType getType() {
        // Constant per subclass, so each instance reports the Gcj type regardless of constructor
        // arguments.
        return CommonVideo.VideoType.Gcj;
    }
}
