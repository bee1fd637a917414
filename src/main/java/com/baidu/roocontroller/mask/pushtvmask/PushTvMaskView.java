/*
 * A mask layout with a refresh icon that spins while shown. The rotation is built once after
 * inflation. The view registers with its presenter, found through getSystemService by class name,
 * while attached. The presenter calls startAnimation to spin or stop the icon.
 */
package com.baidu.roocontroller.mask.pushtvmask;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.roocontroller.R;

public class PushTvMaskView extends LinearLayout {

    private RotateAnimation refreshAnimation;
    PushTvMaskPresenter presenter;
    private ImageView imageView;

    public PushTvMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        presenter = (PushTvMaskPresenter)context.getSystemService(PushTvMaskPresenter.class.getName());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (ImageView) findViewById(R.id.push_refresh);
        // The icon turns 0 to 360 degrees about its own centre (0.5 of its width and height). With
        // the settings below, that is one full linear turn per second, repeating without end.
        refreshAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        refreshAnimation.setRepeatMode(Animation.RESTART);
        refreshAnimation.setRepeatCount(Animation.INFINITE);
        refreshAnimation.setDuration(1000);
        refreshAnimation.setInterpolator(new LinearInterpolator());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        presenter.takeView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clearing here stops the endless rotation once the view leaves the window.
        findViewById(R.id.push_refresh).clearAnimation();
        presenter.dropView(this);
        super.onDetachedFromWindow();
    }



    /**
     * true spins the icon and false stops it; both rely on imageView and refreshAnimation set in
     * onFinishInflate.
     */
    void startAnimation(boolean show) {
        if (show) {
            imageView.startAnimation(refreshAnimation);
        } else {
            imageView.clearAnimation();
        }
    }
}
