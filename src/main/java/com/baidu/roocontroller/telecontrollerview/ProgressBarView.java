/*
 * Shows the playback position, the duration, a seek bar treated as a percentage and a rotating
 * loading image. It registers with ProgressBarPresenter only while attached to a window. The
 * presenter pushes formatted text and progress values in. When the user releases the seek bar, the
 * view converts that percentage into a seek target in milliseconds, using the presenter's cached
 * duration. When the user starts dragging, it files a usage report whose kind depends on the
 * hosting context.
 */
package com.baidu.roocontroller.telecontrollerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.activity.TelecontrollerActivity;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.rootv.RooTVHelper;

/**
 * Used to show position and duration
 */

public class ProgressBarView extends LinearLayout {
    private TextView tvPosition;
    private TextView tvDuration;
    private SeekBar seekBar;
    private View loadingImg;
    private RotateAnimation refreshAnimation;

    ProgressBarPresenter presenter;

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The presenter is found by class name through the Context's service lookup, so the
        // hosting Context must provide it; subclasses use the same key.
        presenter = (ProgressBarPresenter) context.getSystemService(ProgressBarPresenter.class.getName());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Tying takeView/dropView to window attachment means the presenter's getView is null
        // whenever this view is off screen.
        presenter.takeView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        presenter.dropView(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // findView must run first because setListener and initAnimation both use the bound
        // widgets.
        findView();
        setListener();
        initAnimation();
    }

    // 绑定控件
    private void findView() {
        tvPosition = (TextView) findViewById(R.id.tv_control_position);
        tvDuration = (TextView) findViewById(R.id.tv_control_duration);
        seekBar = (SeekBar) findViewById(R.id.sb_control_progress);
        loadingImg = findViewById(R.id.loading_img);
    }

    private void setListener() {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // unused
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Context context = getContext();
                String contextName = context.getClass().getSimpleName();
                // Compares the host Context's simple class name with TelecontrollerActivity; any
                // other host is reported under the lock presenter's name.
                if (contextName.compareTo(TelecontrollerActivity.class.getSimpleName()) == 0) {
                    // When the TV is alive but key control is unsupported, an unsupported-use
                    // report is filed instead of a click report.
                    if ((RooTVHelper.instance.isAlive()) && !ControllerManager.instance.isSupportKeyControl()) {
                        ReportHelper.reportUseNonsupport();
                    } else {
                        ReportHelper.reportFunctionClick(11,
                                ControllerProgressPresenter.class.getSimpleName());
                    }
                } else {
                    ReportHelper.reportFunctionClick(11,
                            ControllerLockPresenter.class.getSimpleName());
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only while connected and playing. Example: duration 3600000 ms at progress
                // 25 gives 90000000/100 = 900000 ms; multiplying before dividing keeps precision.
                if (ControllerManager.instance.isConnect() && RooTVHelper.instance.getPlayingState()) {
                    ControllerManager.instance.seek(presenter.getDuration() * seekBar.getProgress() / 100);
                }
            }
        });
    }

    void setTvPositionText(String text) {
        tvPosition.setText(text);
    }

    void setTvDurationText(String text) {
        tvDuration.setText(text);
    }

    void setSeekBarProgress(int progress) {
        seekBar.setProgress(progress);
    }

    void setNextEpisodeViewChange(boolean isLoading) {
        // true swaps the duration text for the spinning loading image; false stops the spin and
        // restores the text.
        if (isLoading) {
            loadingImg.setVisibility(VISIBLE);
            loadingImg.setAnimation(refreshAnimation);
            tvDuration.setVisibility(GONE);
        } else {
            loadingImg.clearAnimation();
            loadingImg.setVisibility(GONE);
            tvDuration.setVisibility(VISIBLE);
        }
    }

    private void initAnimation() {
        loadingImg.setAnimation(refreshAnimation);
        // A full turn around the view's centre, repeating forever at one rotation per second with
        // linear speed.
        refreshAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        refreshAnimation.setRepeatMode(Animation.RESTART);
        refreshAnimation.setRepeatCount(Animation.INFINITE);
        refreshAnimation.setDuration(1000);
        refreshAnimation.setInterpolator(new LinearInterpolator());
    }
}
