/*
 * Shows a clickable text mask whose DisconnectListener comes from the Context via getSystemService
 * keyed by the interface's class name, so the hosting context must supply one. It reports
 * attaching, detaching and clicks to that listener, and can blink to draw attention.
 */
package com.baidu.roocontroller.disconnectmask;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import com.baidu.roocontroller.activity.MainActivity;
import com.baidu.roocontroller.utils.report.ReportHelper;

public class DisconnectMaskView extends TextView {
    DisconnectListener listener;

    public DisconnectMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The listener is resolved once here and used without a null check in later callbacks.
        listener = (DisconnectListener) context.getSystemService(DisconnectListener.class.getName());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = getContext();
                // The report is sent only when the view sits in MainActivity; the listener is
                // notified in every case.
                if (null != context && context instanceof MainActivity) {
                    ReportHelper.report(5);
                }
                listener.onMaskClicked();
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        listener.onAttached(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Notifies before the superclass detaches, while the view is still attached.
        listener.onDetached(this);
        super.onDetachedFromWindow();
    }

    public void flash() {
        startBlinking();
    }

    public void startBlinking() {
        // Clears any running blink so repeated calls restart it instead of stacking.
        clearAnimation();
        // Fades from full opacity to 0.4 over 500 ms, then reverses back, so one blink takes 1000
        // ms.
        AlphaAnimation animation = new AlphaAnimation(1, (float) 0.4);
        animation.setDuration(500);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        //闪烁次数 2次
        animation.setRepeatCount(1);
        //反向开始闪
        animation.setRepeatMode(Animation.REVERSE);
        startAnimation(animation);
    }
}
