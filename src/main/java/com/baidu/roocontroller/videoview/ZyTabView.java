/*
 * Configures the shared MjTabView behaviour for the Zy video type: it reports VideoType.Zy, names
 * ZyTabViewPresenter as its presenter, and switches off both the below-version-19 check and the
 * update view.
 */
package com.baidu.roocontroller.videoview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.baidu.roocontroller.pojo.CommonVideo;

public class ZyTabView extends MjTabView {

    public ZyTabView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    boolean isCheckBelowVer19() {
        return false;
    }

    @Override
    CommonVideo.VideoType getType() {
        return CommonVideo.VideoType.Zy;
    }

    @Override
    String getPresenterName() {
        return ZyTabViewPresenter.class.getName();
    }

    @Override
    boolean showUpdateView() {
        return false;
    }
}
