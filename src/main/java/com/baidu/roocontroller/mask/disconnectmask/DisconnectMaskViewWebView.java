package com.baidu.roocontroller.mask.disconnectmask;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.baidu.roocontroller.utils.report.ReportHelper;

/**
 * "Not connected" banner: a click opens the pairing page, flash() makes it blink.
 */
public class DisconnectMaskViewWebView extends TextView {
    private DisconnectMaskPresenterWebView presenter;

    public DisconnectMaskViewWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        presenter = (DisconnectMaskPresenterWebView) context.getSystemService(DisconnectMaskPresenterWebView.class.getName());
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ReportHelper.reportMainMenuClick(5);
                presenter.startConnectActivity();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        presenter.takeView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        presenter.dropView(this);
        super.onDetachedFromWindow();
    }

    public void flash() {
        clearAnimation();
        AlphaAnimation animation = new AlphaAnimation(1, 0.4f);
        animation.setDuration(500);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        startAnimation(animation);
    }
}
