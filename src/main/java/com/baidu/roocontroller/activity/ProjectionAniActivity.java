/*
 * Plays a "projecting to TV" animation and then decides whether to open the remote-control screen.
 * Startup loads the intent's image into the TV image, tilts it and its shadow with two one-second
 * 3D rotations, shows a popup after one second, and hands the waiting runnable to TimerManager
 * with a 2000 ms delay. The projection result comes in as a sticky ProjectionEvent, which sets
 * projectionFeedback and the feedback flag. The runnable polls that flag, then posts
 * StartOrNotEvent, whose main-thread handler opens TelecontrollerActivity on "success" or shows a
 * failure text otherwise. Pressing back sets both flags, so the wait ends and nothing is posted.
 */
package com.baidu.roocontroller.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.common.LocalDisplay;
import com.baidu.roocontroller.R;
import com.baidu.roocontroller.customeranimation.Rotate3dAnimation;
import com.baidu.roocontroller.event.ProjectionEvent;
import com.baidu.roocontroller.rooglide.GlideApp;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.TimerManager;

import java.lang.ref.WeakReference;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ProjectionAniActivity extends SIBaseActivity {
    private static final String TAG = "ProjectionAniActivity";
    private PopupWindow popupWindow;
    private View popupView;
    private ImageView projectTVImage;
    private TextView projectTVName;
    private ImageView projectTVShadow;
    private FrameLayout popWindowLayout;
    private TextView projectionResult;
    private String projectionFeedback = "";
    /**
     * Volatile because the main thread writes it while the timer thread's runnable reads it in its
     * polling loop.
     */
    private volatile boolean projectionFeedbackState = false;
    /**
     * Set only by the back press, and it stops the runnable from posting StartOrNotEvent.
     */
    private volatile boolean projectionInterruptState = false;
    private Future<?> startTelFuture;

    /**
     * Each poll sleeps one second, so the wait lasts at most about five seconds after the 2000 ms
     * delay.
     */
    private static final int waitResTimeoutCount = 5;
    private TextView titleText;

    public static final String PROJECT_IMG = "PROJECT_IMG";
    public static final String PROJECT_TITLE = "PROJECT_TITLE";
    public static final String IS_KEYCONTROLLER = "IS_KEYCONTROLLER";

    public static void startActivity(Context context, String projectImgPath, String title, boolean isKeyController) {
        Intent intent = new Intent(context, ProjectionAniActivity.class);
        intent.putExtra(PROJECT_IMG, projectImgPath);
        intent.putExtra(PROJECT_TITLE, title);
        intent.putExtra(IS_KEYCONTROLLER, isKeyController);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tint must be set before super.onCreate, because the base onCreate reads mTintColor
        // when it tints the status bar.
        setTintColor(R.color.colorProjectionTop);
        super.onCreate(savedInstanceState);
        // initView must come first, since initData and startAnimation use the views it looks up.
        initView();
        initData();
        startAnimation();
    }

    private void initView() {
        setContentView(R.layout.activity_projection_ani);
        projectTVName = (TextView) findViewById(R.id.project_tv_name);
        projectTVName.setText(ControllerManager.instance.getFriendlyName());
        projectTVImage = (ImageView) findViewById(R.id.tv_image);
        projectTVShadow = (ImageView) findViewById(R.id.tv_shadow);
        popWindowLayout = (FrameLayout) findViewById(R.id.popwindow_layout);
        projectionResult = (TextView) findViewById(R.id.show_projection_result);
        titleText = (TextView) findViewById(R.id.middle_video_title);
    }

    private void initData() {
        Intent intent = getIntent();
        String projectImgPath = intent.getStringExtra(PROJECT_IMG);
        String title = intent.getStringExtra(PROJECT_TITLE);
        // With no title, only the "playing" prefix string is shown.
        if (title != null) {
            title = getResources().getString(R.string.playing_title) + title;
            titleText.setText(title);
        } else {
            titleText.setText(getResources().getString(R.string.playing_title));
        }
        // PROJECT_IMG must be present, since Uri.parse does not accept a null string.
        Uri projectImgUri = Uri.parse(projectImgPath);
        BDLog.i(TAG, projectImgUri.toString());
        GlideApp.with(getApplicationContext())
                .load(projectImgUri)
                .centerCrop()
                .placeholder(R.drawable.ic_placeholder)
                .error(R.drawable.ic_placeholder)
                .into(projectTVImage);
    }

    private void startAnimation() {
        Rotate3dAnimation animation = new Rotate3dAnimation(360,330, LocalDisplay.SCREEN_WIDTH_PIXELS/2.0f, 0, LocalDisplay.dp2px(60));
        // Both rotations last 1000 ms and keep their final pose because fillAfter is set, so the
        // tilt stays after they end.
        animation.setDuration(1000);
        animation.setFillAfter(true);
        animation.setInterpolator(new AccelerateInterpolator());
        projectTVImage.startAnimation(animation);

        // Integer division truncates before the multiply: 2560/10*3 = 768, but 2558/10*3 = 765.
        Rotate3dAnimation secondAnimation = new Rotate3dAnimation(0,30, LocalDisplay.SCREEN_WIDTH_PIXELS/2.0f, LocalDisplay.SCREEN_HEIGHT_PIXELS/10*3, LocalDisplay.dp2px(getOfferValue()));
        secondAnimation.setDuration(1000);
        secondAnimation.setFillAfter(true);
        secondAnimation.setInterpolator(new AccelerateInterpolator());
        projectTVShadow.startAnimation(secondAnimation);

        popupView = LayoutInflater.from(this).inflate(R.layout.popup_projection_window, null);
        // The popup is not focusable and ignores outside touches, so the activity's own views keep
        // input.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.PopupWindowAinm);

        // The popup appears as the 1000 ms rotations finish.
        handler.postDelayed(new AniRunnable(this), 1000);

        // The future is kept so that the back press can terminate the pending wait.
        startTelFuture = TimerManager.instance.delayTimer(runnable, 2000);
    }

    private void showPopupWindow() {
        // The popup shows only while the window has focus; if focus is missing at that moment,
        // nothing posts it again.
        if (popupWindow != null && this.hasWindowFocus()) {
            // It sits above the bottom edge by a seventh of the screen height, for example 2560/7
            // = 365 px.
            popupWindow.showAtLocation(popWindowLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                    0, LocalDisplay.SCREEN_HEIGHT_PIXELS / 7);
        }
    }

    /**
     * 手机分辨率为1440*2560，投屏动画调整
     */
    private int getOfferValue() {
        // An exact 1440x2560 screen gets a 63 dp depth, and any other size gets 85 dp.
        if (LocalDisplay.SCREEN_WIDTH_PIXELS == 1440 && LocalDisplay.SCREEN_HEIGHT_PIXELS == 2560) {
            return 63;
        }
        return 85;
    }



    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The popup is dismissed on pause so that it does not stay over another screen.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // This drops a pending AniRunnable so the popup is not shown after destroy.
        handler.removeCallbacksAndMessages(null);
        popupWindow = null;
        super.onDestroy();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.middle_content_back:
                BDLog.i(TAG, "R.id.middle_content_back");
                // Setting the feedback flag ends the polling loop at its next check, and the
                // interrupt flag stops the post.
                projectionFeedbackState = true;
                projectionInterruptState = true;
                if (startTelFuture != null) {
                    TimerManager.instance.terminateTimer(startTelFuture);
                    startTelFuture = null;
                    BDLog.i(TAG, "stop startTelFuture");
                }
                finish();
                break;
            default:
                break;
        }
    }

    private void startOrNotTelecontrollerActivity() {
        // The match is exact and case-sensitive; projectionFeedback starts as "", so a timeout
        // with no event shows the failure text.
        if (projectionFeedback.compareTo("success") == 0) {
            TelecontrollerActivity.startActivity(ProjectionAniActivity.this, "toast",
                    getIntent().getBooleanExtra(IS_KEYCONTROLLER, false),
                    false);
            BDLog.i(TAG, "projection success");
            finish();
        } else {
            projectionResult.setText(getString(R.string.text_project_fail));
            BDLog.i(TAG, "projection error");
        }
    }

    /**
     * Being sticky, an event posted before the base onCreate registers is still delivered;
     * removing it keeps the result from reaching a later activity.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleProjectionEvent(ProjectionEvent event) {
        projectionFeedback = event.result;
        projectionFeedbackState = true;
        EventBus.getDefault().removeStickyEvent(event);
    }

    /**
     * This runs on the main thread even though the event is posted from the timer thread, so the
     * UI may be changed here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleStartOrNotEvent(StartOrNotEvent event) {
        startOrNotTelecontrollerActivity();
    }

    /**
     * The weak reference lets a finished activity be collected while the delayed message is still
     * pending; run then does nothing.
     */
    private static class AniRunnable implements Runnable{
        private WeakReference<ProjectionAniActivity> activity;
        AniRunnable(ProjectionAniActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (activity.get() != null) {
                activity.get().showPopupWindow();
            }
        }
    }

    /**
     * StartOrNotEvent is a marker event with no data.
     */
    static class StartOrNotEvent{}

    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            int i = 0;
            // If the event arrives during the third sleep, the loop exits after that sleep with i
            // = 3; with no event, it exits at i = 5.
            while (!projectionFeedbackState && (i < waitResTimeoutCount)) {
                i++;
                SystemClock.sleep(1000);
            }
            // The event is posted on timeout too, so the handler shows the failure text.
            if (!projectionInterruptState) {
                EventBus.getDefault().post(new StartOrNotEvent());
            }
        }
    };
    /**
     * The Handler is created during construction on the main thread, so delayed runnables run
     * there.
     */
    private Handler handler = new Handler();

}
