/*
 * Base layout for the home-page video lists: it looks up its presenter by the name a subclass
 * returns and an error presenter, gives itself to the presenter while attached to the window, and
 * sizes cover images for a three-column grid. Subclasses supply the type, presenter name and the
 * animation, reset and reload actions, while the drag hooks do nothing unless overridden.
 * showVideoDetail opens the detail page, limited to one open per 1.5 seconds.
 */
package com.baidu.roocontroller.videoview;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.activity.VideoDetailActivity;
import com.baidu.roocontroller.event.ShowUnSupportbelow19Event;
import com.baidu.roocontroller.pojo.CommonVideo;
import com.baidu.roocontroller.pojo.PageOpenPath;
import com.baidu.common.LocalDisplay;

import org.greenrobot.eventbus.EventBus;

/**
 * 首页视频list基类
 */
abstract class VideoTabViewBase extends LinearLayout {

    VideoTabViewBasePresenter presenter;
    ErrorViewPresenter errorPresenter;

    public VideoTabViewBase(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // getPresenterName runs here, inside the base constructor and before subclass fields are
        // set, so an override must not rely on subclass state.
        presenter = (VideoTabViewBasePresenter) context.getSystemService(getPresenterName());
        errorPresenter = (ErrorViewPresenter) context.getSystemService(ErrorViewPresenter.class.getName());
    }

    int offset = 0;
    int imgWidth = 0;
    int imgHeight = 0;

    long lastClickTime = 0;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        offset = LocalDisplay.dp2px(3);
        // Three columns share the width less two gaps; for example with a 1080 px screen and an
        // offset of 9 px, (1080 - 18) / 3 gives 354 px.
        imgWidth  = (getResources().getDisplayMetrics().widthPixels - offset * 2) / 3;
        // Height is 1.5 times the width, so 354 px wide gives 531 px tall.
        imgHeight = (int) (1.5f * imgWidth);
    }

    abstract CommonVideo.VideoType getType();

    abstract String getPresenterName();

    abstract void clearAnimate();

    abstract void resetPosition(boolean anim);

    abstract void rePullData();

    /**
     * Subclasses return true to be stopped below API 19 in showVideoDetail.
     */
    boolean isCheckBelowVer19() {
        return false;
    }

    /**
     * Applies the grid image size from the outer view, so holders must be built after
     * onFinishInflate has set imgWidth and imgHeight, otherwise both stay 0.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {

        TextView mVideoTitle;
        TextView mVideoUpdateInfo;
        ImageView mImageView;

        VideoViewHolder(View rootView) {
            super(rootView);
            mVideoTitle = (TextView) rootView.findViewById(R.id.video_title);
            mVideoUpdateInfo = (TextView) rootView.findViewById(R.id.video_update_info);
            mImageView = (ImageView) rootView.findViewById(R.id.video_image_view);
            ViewGroup.LayoutParams p = mImageView.getLayoutParams();
            p.width = imgWidth;
            p.height = imgHeight;
            mImageView.setLayoutParams(p);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // takeView here and dropView on detach keep the presenter holding this view only while it
        // is attached.
        if (presenter != null)
            presenter.takeView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (presenter != null)
            presenter.dropView(this);
        super.onDetachedFromWindow();
    }

    protected void showVideoDetail(String videoId, final CommonVideo.VideoType type, View imageView, String title) {
        // A click within 1500 ms of the last accepted one is dropped; with an accepted click at
        // time t, one at t + 1000 is ignored and one at t + 1600 opens, since ignored clicks do
        // not reset the timer.
        if (System.currentTimeMillis() - lastClickTime > 1500) {
            lastClickTime = System.currentTimeMillis();
        } else {
            return;
        }
        // Only when running below KitKat and the subclass opts in is an event posted instead of
        // opening the page.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && isCheckBelowVer19()) {
            EventBus.getDefault().post(new ShowUnSupportbelow19Event());
        } else {
            // The context is cast to Activity, so this view must be inflated with an Activity
            // context.
            VideoDetailActivity.startActivity(
                    (Activity) getContext(),
                    imageView, videoId, type, title, PageOpenPath.VideoList);
        }
    }

    protected void showErrorView(boolean isShow) {
        if (errorPresenter != null) {
            errorPresenter.show(isShow);
        }
    }

    protected void onParentDragOpen() {

    }

    protected void onParentDragClose() {

    }
}
