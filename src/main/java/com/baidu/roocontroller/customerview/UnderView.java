package com.baidu.roocontroller.customerview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Slide-to-unlock underlay: a horizontal drag moves the foreground panel with the finger. Released
 * past half the screen width, the panel slides out and the hosting activity finishes; otherwise it
 * springs back.
 */
public class UnderView extends FrameLayout {
    private static final int ANIM_DURATION = 200;
    private View mMoveView;
    private int w;
    private float startX;

    public UnderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmMoveView(View moveView) {
        mMoveView = moveView;
    }

    public void setW(int screenWidth) {
        w = screenWidth;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mMoveView == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = event.getRawX();
                return true;
            case MotionEvent.ACTION_MOVE:
                mMoveView.setTranslationX(Math.max(0, event.getRawX() - startX));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mMoveView.getTranslationX() > w / 2) {
                    mMoveView.animate().translationX(w).setDuration(ANIM_DURATION)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    if (getContext() instanceof Activity) {
                                        ((Activity) getContext()).finish();
                                    }
                                }
                            });
                } else {
                    mMoveView.animate().translationX(0).setDuration(ANIM_DURATION).setListener(null);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
