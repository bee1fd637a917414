/*
 * Bottom guide panel that slides up to show and slides down to hide. Its presenter is fetched from
 * the context by the presenter's class name. The view attaches itself to the presenter in
 * onAttachedToWindow and detaches in onDetachedFromWindow, so the presenter only drives it while
 * it is on screen. The layout's back button, if present, triggers hideWithAnim. Each animation
 * starts 50 ms after the call, and isAnimating keeps a second slide-out from starting while one
 * runs.
 */
package com.baidu.roocontroller.videoguide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.baidu.roocontroller.R;

public class VideoGuideView extends LinearLayout {

    private final OnClickListener listener = new ClickListener();
    private VideoGuideViewPresenter presenter;

    public VideoGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The context must supply this presenter under the class-name key; otherwise presenter is
        // null and attaching the view will fail.
        presenter = (VideoGuideViewPresenter) context.getSystemService(VideoGuideViewPresenter.class.getName());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children exist only after inflation finishes, so the back button can be looked up here.
        // A layout without it simply gets no listener.
        setOnClickListener();
    }

    private void setOnClickListener() {
        View btn = findViewById(R.id.guide_back_btn);
        if (btn != null) {
            btn.setOnClickListener(listener);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        presenter.takeView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The view is dropped before super so the presenter stops using it before the view is torn
        // down.
        presenter.dropView(this);
        super.onDetachedFromWindow();
    }

    public void showWithAnim() {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_from_bottom);
        // 600 ms overrides the duration set in the animation resource.
        animation.setDuration(600);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Any animation still set on the view is cleared before the view becomes visible
                // and slides in.
                clearAnimation();
                setVisibility(VISIBLE);
                startAnimation(animation);
            }
        }, 50);
    }

    /**
     * Set only in the listener, so it is true from the start of a slide-out until its end. It is
     * still false during the 50 ms delay before that animation starts.
     */
    private boolean isAnimating = false;

    public void hideWithAnim() {
        if (isAnimating) {
            return;
        }

        final Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_to_bottom);
        animation.setDuration(500);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isAnimating = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isAnimating = false;
                // INVISIBLE keeps the panel's layout space, and showWithAnim makes it VISIBLE
                // again.
                setVisibility(INVISIBLE);
            }
        });

        postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnimation(animation);
            }
        }, 50);
    }

    private class ClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            hideWithAnim();
        }
    }
}
