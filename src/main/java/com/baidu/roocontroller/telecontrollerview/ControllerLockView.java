/*
 * A lock-screen remote view built on ControllerBaseView. It shows the clock and date pushed by
 * ControllerLockPresenter, a shimmer-animated hint, a next-episode button, and play/progress areas
 * visible only while playing. It also has close buttons and a hold-to-talk speaker button that
 * drives the speech overlay. The presenter updates it through the package-private setters, while
 * its click handlers call RooTVHelper, ReportHelper and EventBus directly. The base class's
 * volume-button art swapping is turned off here.
 */
package com.baidu.roocontroller.telecontrollerview;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.activity.LockScreenActivity;
import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.rootv.RooTVHelper;
import com.romainpiel.shimmer.ShimmerTextView;
import com.romainpiel.shimmer.Shimmer;

import org.greenrobot.eventbus.EventBus;

public class ControllerLockView extends ControllerBaseView {
    /**
     * Shadows the base class's presenter field with the same service, typed as the lock presenter.
     */
    ControllerLockPresenter presenter;
    private TextView timeText;
    private TextView dateText;
    private ImageView nextEpisode;
    private ShimmerTextView shimmerTextView;
    private TextView tvTitle;
    private boolean nextEpisodePressed = false;
    private Shimmer shimmer;

    private View playContainer;
    private View progressContainer;
    private View closeActivity;

    private View captureView;
    private View speaker;
    private long downTime;
    private View closeKonwTips;

    public ControllerLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Repeats the base constructor's lookup with the same name, so both fields refer to
        // whatever the context returns for it.
        presenter = (ControllerLockPresenter) context.getSystemService(getServiceName());
    }

    @Override
    String getServiceName() {
        return ControllerLockPresenter.class.getName();
    }

    @Override
    protected void onFinishInflate() {
        // The base wiring of the shared buttons runs first. This class's findView is a separate
        // private method. The shimmer must start here because onDetachedFromWindow cancels it.
        super.onFinishInflate();
        findView();
        setListener();
        startAnimation();
        // Sets the initial play/progress visibility from the current playing state; after this the
        // presenter refreshes it on play-state events.
        progressAndPlayVisibleChange();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        shimmer.cancel();
    }

    private void findView() {
        timeText = (TextView) findViewById(R.id.time);
        dateText = (TextView) findViewById(R.id.date);
        nextEpisode = (ImageView) findViewById(R.id.btn_next_episode);
        shimmerTextView = (ShimmerTextView) findViewById(R.id.lock_text);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        playContainer = findViewById(R.id.play_container);
        progressContainer = findViewById(R.id.lock_progress_bar_container);

        closeActivity = findViewById(R.id.close_activity);
        closeKonwTips = findViewById(R.id.close_know_tips);
        captureView = findViewById(R.id.btn_capture);
        speaker = findViewById(R.id.btn_speak);

    }

    private void setListener() {
        // After asking for the next episode, reporting and posting the event, the button is locked
        // in its pressed, unclickable state. It stays that way until recoverNextEpisode restores
        // it after a duration-state change.
        nextEpisode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                RooTVHelper.instance.playNextEpisode();
                ReportHelper.reportFunctionClick(13, ControllerLockPresenter.class.getSimpleName());
                EventBus.getDefault().post(new ProgressBarPresenter.PlayNextEpisodeViewChangeEvent());
                nextEpisode.setImageResource(R.mipmap.ic_next_episode_pressed);
                nextEpisode.setClickable(false);
                nextEpisodePressed = true;
                tvTitle.setText("准备播放...");
            }
        });
        // Acts only when hosted by an AppCompatActivity. The first tap ever shows the tips panel
        // and clears the stored flag without closing; later taps finish the activity at once.
        closeActivity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof AppCompatActivity) {
                    ReportHelper.reportClickCloseLockScreen();
                    ControllerManager.instance.clickLockActivityClose = true;
                    boolean first = AppConfig.INSTANCE.getValue(AppConfig.Type.FirstCloseLockScreenActivity, true);
                    if (first) {
                        findViewById(R.id.close_window_tips).setVisibility(View.VISIBLE);
                        AppConfig.INSTANCE.setBool(AppConfig.Type.FirstCloseLockScreenActivity, false);
                    } else {
                        ((AppCompatActivity) getContext()).finish();
                    }
                }
            }
        });
        // The tips panel's button closes the activity.
        closeKonwTips.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof AppCompatActivity) {
                    ((AppCompatActivity) getContext()).finish();
                }
            }
        });

        speaker.setOnTouchListener(new OnTouchListener() {
            @SuppressWarnings("deprecation")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Moves that stay near the button are ignored
                if (event.getActionMasked() != MotionEvent.ACTION_MOVE || !(event.getY() > -150)) {
                    // The button's centre in screen coordinates is handed to the speech view. The
                    // context is cast to LockScreenActivity, so this view must be hosted by that
                    // activity.
                    Rect touchRect = new Rect();
                    speaker.getGlobalVisibleRect(touchRect);
                    int speaker_x = touchRect.centerX();
                    int speaker_y = touchRect.centerY();
                    speechView.doSpeak(((LockScreenActivity) getContext()), event.getActionMasked(),
                            speaker_x, speaker_y);
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        downTime = System.currentTimeMillis();
                    }
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        // Only a hold longer than 500 ms is reported: down then up 600 ms later
                        // reports, and 400 ms does not.
                        if ((System.currentTimeMillis() - downTime) > 500) {
                            ReportHelper.reportCallSpeech(2);
                        }
                    }
                }
                // Not consumed, so the button's normal touch handling still runs.
                return false;
            }
        });

    }

    private void startAnimation() {
        shimmer = new Shimmer();
        shimmer.setDuration(1000L).start(shimmerTextView);
    }

    /**
     * The base touch listener still calls this on every volume press and release; the empty
     * override leaves the lock screen's button art unchanged.
     */
    @Override
    void onChangeVolumeBtnBackground(int id, boolean actionUp) {
        //do nothing in LockView
    }

    void setTimeText(String time) {
        timeText.setText(time);
    }

    void setDateText(String text) {
        dateText.setText(text);
    }

    void setNextEpisodeVisible(boolean visible) {
        if (visible) {
            nextEpisode.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the layout closes the space the button took.
            nextEpisode.setVisibility(View.GONE);
        }
    }

    void recoverNextEpisode() {
        nextEpisode.setImageResource(R.mipmap.ic_next_episode);
        nextEpisode.setClickable(true);
        nextEpisodePressed = false;
        tvTitle.setText("正在播放");
    }

    boolean getNextEpisodePressedState() {
        return nextEpisodePressed;
    }

    /**
     * INVISIBLE rather than GONE, so the areas keep their space when playback stops.
     */
    void progressAndPlayVisibleChange() {
        if (RooTVHelper.instance.getPlayingState()) {
            setProgressAndPlayVisible(View.VISIBLE);
        } else {
            setProgressAndPlayVisible(View.INVISIBLE);
        }
    }

    /**
     * Any value other than VISIBLE, GONE included, hides both areas as INVISIBLE.
     */
    private void setProgressAndPlayVisible(int visibility) {
        if (visibility == View.VISIBLE) {
            playContainer.setVisibility(View.VISIBLE);
            progressContainer.setVisibility(View.VISIBLE);
        } else {
            playContainer.setVisibility(View.INVISIBLE);
            progressContainer.setVisibility(View.INVISIBLE);
        }
    }

}
