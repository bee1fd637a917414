/*
 * Full-screen overlay that fades in and out around an inner ShareView, which slides with its own
 * animation. The presenter is fetched from the context by class name in the constructor. It is
 * bound in onAttachedToWindow and dropped in onDetachedFromWindow, so the presenter's setVisible
 * has an effect only while the overlay is attached. A tap on the overlay itself hides it.
 */
package com.baidu.roocontroller.share.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.share.presenter.PopSharePresenter;

public class PopShareView extends FrameLayout {

    private ShareView shareView;

    private PopSharePresenter popSharePresenter;

    public PopShareView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        popSharePresenter = (PopSharePresenter) context.getSystemService(PopSharePresenter.class.getName());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findView();
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAlphaVisible(View.INVISIBLE);
            }
        });
    }

    private void findView(){
        shareView = (ShareView) findViewById(R.id.shareview);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        popSharePresenter.takeView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        popSharePresenter.dropView(this);
    }

    /**
     * Showing starts from alpha 0 and makes the overlay clickable at once so it catches taps.
     * Hiding only turns off clickability here, and the visibility change waits for the slide-out
     * to end.
     */
    public void setAlphaVisible(int visible) {
        if (visible == VISIBLE) {
            setAlpha(0);
            setVisibility(VISIBLE);
            animate().alpha(1).setDuration(500);
            setClickable(true);
        } else {
            setClickable(false);
        }
        setShareViewPopAnim(visible);
    }

    private void setShareViewPopAnim(final int goalVisible) {
        // Removing the old listener before clearing keeps a pending hide animation's end callback
        // from making the overlay invisible after a show has begun.
        Animation running = shareView.getAnimation();
        if (running != null) {
            running.setAnimationListener(null);
        }
        shareView.clearAnimation();
        if (goalVisible == View.VISIBLE) {
            Animation popupWindowShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.share_popup_window_show_anim);
            shareView.setAnimation(popupWindowShowAnim);
            popupWindowShowAnim.startNow();
        } else {
            Animation popupWindowShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.share_popup_window_hidden_anim);
            shareView.setAnimation(popupWindowShowAnim);
            popupWindowShowAnim.startNow();
            popupWindowShowAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The overlay turns INVISIBLE only here, after the slide-out, so it stays
                    // drawn while its alpha fades.
                    setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            setAlpha(1);
            animate().alpha(0).setDuration(500);
        }
    }

}
