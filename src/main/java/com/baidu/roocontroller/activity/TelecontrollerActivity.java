/*
 * Hosts the TV remote-control screen. The static starters launch it only when the caller says a
 * connection exists, and they pass the playing content and dialog flags as extras.
 * getSystemService serves a Mortar child scope named after this instance, which holds the bundle
 * runner and three controller presenters for the child views. judgeShowView picks the normal or
 * progress controller from the TV's playing state, enables or disables control, moves the speak
 * button and shows the one-time AI tip; resume, sub-view attachment, connection events and
 * play-state events all run it again. A hold-to-talk button forwards its touch events to the
 * SpeechView overlay, and the back and close actions dismiss that overlay before they finish the
 * activity.
 */
package com.baidu.roocontroller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.common.LocalDisplay;
import com.baidu.roocontroller.R;
import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocontroller.capture.CapturePopViewUtil;
import com.baidu.roocontroller.fragment.InstallTvDialogFragment;
import com.baidu.roocontroller.fragment.UnsuportWarnFragment;
import com.baidu.roocontroller.interact.InstallManager;
import com.baidu.roocontroller.service.AutoConnectService;
import com.baidu.roocontroller.speech.SpeechView;
import com.baidu.roocontroller.telecontrollerview.ControllerBasePresenter;
import com.baidu.roocontroller.telecontrollerview.ControllerNormalPresenter;
import com.baidu.roocontroller.telecontrollerview.ControllerNormalView;
import com.baidu.roocontroller.telecontrollerview.ControllerProgressPresenter;
import com.baidu.roocontroller.telecontrollerview.ControllerProgressView;
import com.baidu.roocontroller.telecontrollerview.ProgressBarPresenter;
import com.baidu.roocontroller.utils.ToastHelper;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocontroller.videoplayer.TvUpdateUtil;
import com.baidu.roocore.event.CaptureResultEvent;
import com.baidu.roocore.event.ShowAiErrorEvent;
import com.baidu.roocore.event.ShowToastEvent;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.rootv.RooTVHelper;
import com.baidu.roocore.utils.BDLog;

import mortar.MortarScope;
import mortar.bundler.BundleServiceRunner;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public final class TelecontrollerActivity extends SIBaseActivity implements
        View.OnClickListener,
        ControllerBasePresenter.ICallBack {
    private static final String TAG = "TelecontrollerActivity";

    /**
     * Intent extra keys. Both starters and onNewIntent read them and show the install dialog or
     * the TV update dialog.
     */
    private static final String SHOW_INSTALL = "SHOW_INSTALL";
    private static final String SHOW_LOW_TV_VERSION = "SHOW_LOW_TV_VERSION";

    private View speaker;
    private SpeechView speacher;
    /**
     * Counts sub-view attachments. The first attach only increments the count, and later attaches
     * re-run judgeShowView. Trace: attach → 1, attach → judgeShowView with the count left at 1,
     * detach → 0, and the next attach again only increments it.
     */
    private int attachedCount = 0;
    private View aiKnowWindows;

    private ControllerNormalPresenter controllerNormalPresenter = new ControllerNormalPresenter(
        this);
    private ControllerProgressPresenter controllerProgressPresenter = new ControllerProgressPresenter(
        this);
    private ProgressBarPresenter progressBarPresenter = new ProgressBarPresenter();
    /**
     * Time of the last ACTION_DOWN on the speak button, used to measure how long the press lasts.
     */
    private long downTime;

    private static final String IS_LOCAL = "is_local";

    public static class ConnectLostEvent {
    }

    public static class SpeechToastEvent {
    }

    public static void startActivity(Context context, String playingContent, boolean connected) {
        // Delegates with isLocal false, so the screen is not kept awake.
        startActivity(context, playingContent, connected, false);
    }

    public static void startActivity(Context context,
                                     String playingContent, boolean connected, boolean isLocal) {
        // When connected is false, nothing is launched.
        if (connected) {
            Intent intent = new Intent(context, TelecontrollerActivity.class);
            intent.putExtra("PLAYING_CONTENT", playingContent);
            intent.putExtra(IS_LOCAL, isLocal);
            context.startActivity(intent);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context. IS_LOCAL is not set
     * here, so the screen is not kept awake.
     */
    public static void startNewTaskActivity(Context context,
                                            String playingContent, boolean connected, boolean showInstall, boolean showLowTvVersion) {
        if (connected) {
            Intent intent = new Intent(context, TelecontrollerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("PLAYING_CONTENT", playingContent);
            intent.putExtra(SHOW_INSTALL, showInstall);
            intent.putExtra(SHOW_LOW_TV_VERSION, showLowTvVersion);
            context.startActivity(intent);
        }
    }

    @Override
    public void onSubViewAttached() {
        if (attachedCount == 0) {
            ++attachedCount;
        } else {
            judgeShowView();
        }
    }

    @Override
    public void onSubViewDetached() {
        // Decrements the count but never lets it go below 0.
        if (--attachedCount < 0) {
            attachedCount = 0;
        }
    }

    @Override
    public Object getSystemService(@NonNull String name) {
        MortarScope mortarScope;
        mortarScope = MortarScope.findChild(getApplicationContext(), getScopeName());
        if (mortarScope == null && wasDestroyed()) {
            return super.getSystemService(name);
        }
        if (mortarScope == null) {
            mortarScope = MortarScope.buildChild(getApplicationContext())
                    .withService(BundleServiceRunner.SERVICE_NAME, new BundleServiceRunner())
                    .withService(ControllerNormalPresenter.class.getName(), controllerNormalPresenter)
                    .withService(ControllerProgressPresenter.class.getName(), controllerProgressPresenter)
                    .withService(ProgressBarPresenter.class.getName(), progressBarPresenter)
                    .build(getScopeName());
        }

        if (mortarScope.hasService(name)) {
            return mortarScope.getService(name);
        }

        return super.getSystemService(name);
    }

    private String getScopeName() {
        // Uses the instance's toString, so each activity instance gets its own scope.
        return this.toString();
    }

    @Override
    public void onBackPressed() {
        // Back first closes the speech overlay, and it finishes the screen only when the overlay
        // is already hidden.
        if (speacher.isVisable()) {
            speacher.hide();
            return;
        }

        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTintColor(R.color.colorControlBackgroundTop);
        super.onCreate(savedInstanceState);
        // Reaches the overridden getSystemService, so this call is what creates the Mortar scope.
        BundleServiceRunner.getBundleServiceRunner(this).onCreate(savedInstanceState);
        // initView sets the content view, and it must run before findView looks up views in that
        // layout.
        initView();
        findView();

        Intent intent = getIntent();
        if (intent != null) {
            boolean isLocal = intent.getBooleanExtra(IS_LOCAL, false);
            if (isLocal) {
                // Keeps the screen on only for local launches.
                getWindow().getDecorView().setKeepScreenOn(true);
            }
            boolean isInstall = intent.getBooleanExtra(SHOW_INSTALL, false);
            if (isInstall) {
                new InstallTvDialogFragment(this).showTvInstallWindows(0);
            }
            boolean isShowLowTvVersion = intent.getBooleanExtra(SHOW_LOW_TV_VERSION, false);
            if (isShowLowTvVersion) {
                TvUpdateUtil.INSTANCE.showTVUpdateDialog(this, 0);
            }
        }
        // Passes callbacks in which both the confirm and cancel choices close the screen.
        UnsuportWarnFragment.showUnSupportControl(getSupportFragmentManager(),
            new UnsuportWarnFragment.AsureCallback() {
                @Override
                public void onAsure() {
                    closeActivity();
                }

                @Override
                public void onCancel() {
                    closeActivity();
                }
            });
    }

    private void findView() {
        aiKnowWindows = findViewById(R.id.ai_tips);
    }


    private int getStatusBarHeightPixel() {
        int statusBarHeight = 0;
        // Looks up the platform's status bar dimension by name; if the lookup fails, 0 is
        // returned.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    private void initView() {
        setContentView(R.layout.activity_telecontroller);

        speaker = findViewById(R.id.btn_speak);
        speacher = (SpeechView) findViewById(R.id.speech_mask);

        speaker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                BDLog.i(TAG, "Main speaker action:%d", event.getActionMasked());
                // A move is dropped while its y, relative to the button, stays above -150. Down
                // and up events, and moves dragged farther up than that, go to the speech view.
                if (event.getActionMasked() == MotionEvent.ACTION_MOVE
                        && event.getY() > -150) {
                    // moves that stay above the threshold are not passed on
                } else {
                    Rect rc = new Rect();
                    speaker.getGlobalVisibleRect(rc);
                    int x = rc.centerX();
                    // The global rect includes the status bar, so its height is subtracted.
                    // Example: a centre at y 1800 with a 72 px status bar gives 1728.
                    int y = rc.centerY() - getStatusBarHeightPixel();
                    speacher.doSpeak(TelecontrollerActivity.this, event.getActionMasked(), x, y);
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                        downTime = System.currentTimeMillis();
                    }
                    if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                        long pressTime = System.currentTimeMillis() - downTime;
                        // Only presses longer than 500 ms are reported. Example: up 620 ms after
                        // down is reported; up after 400 ms is not.
                        if (pressTime > 500) {
                            ReportHelper.reportCallSpeech(1);
                        }
                    }
                }
                // Returns false so the button still gets its normal touch handling.
                return false;
            }
        });
    }

    void changeSpeakerPos(boolean playing) {
        if (speaker != null) {
            View parent = (View) speaker.getParent();
            if (playing) {
                // While playing, the button's parent gets bottom padding of the status bar height
                // plus 24dp.
                parent.setPadding(0, 0, 0, getStatusBarHeightPixel() + LocalDisplay.dp2px(24));
            } else {
                parent.setPadding(0, 0, 0, 0);
            }
        }
    }

    private void judgeShowView() {
        boolean connected = RooTVHelper.instance.isAlive();
        // connected ends up true only when the TV is alive and key control is not supported, and
        // control is enabled when it is false. Trace: alive with key control gives enabled; alive
        // without key control gives disabled; not alive gives enabled.
        connected = connected && !ControllerManager.instance.isSupportKeyControl();
        // When nothing is playing, the normal controller shows; while playing, the progress
        // controller and the raised speak button show.
        if (!RooTVHelper.instance.getPlayingState()) {
            controllerProgressPresenter.showView(false);
            changeSpeakerPos(false);
            controllerNormalPresenter.showView(true);
            controllerNormalPresenter.enableControl(!connected);

            if (speacher != null) {
                // Tells the speech view which controller is active by its simple class name.
                speacher.setNormalOrProgressController(ControllerNormalView.class.getSimpleName());
            }
        } else {
            controllerNormalPresenter.showView(false);
            changeSpeakerPos(true);
            controllerProgressPresenter.showView(true);
            controllerProgressPresenter.enableControl(!connected);

            if (speacher != null) {
                speacher.setNormalOrProgressController(ControllerProgressView.class.getSimpleName());
            }
        }
        showAiWindows();
    }

    private void showClickMeCanPause(int associateView) {
        boolean firstUseTelePause = AppConfig.INSTANCE.getValue(
            AppConfig.Type.FirstUseTelePause, true);
        // Acts only while the first-use flag is set and PLAYING_CONTENT is non-empty. The toast is
        // posted so that the view's top and bottom are laid out, and the flag is cleared at once,
        // before the posted toast runs.
        if (firstUseTelePause && !TextUtils.isEmpty(getIntent().getStringExtra("PLAYING_CONTENT"))) {
            final View view = findViewById(associateView);
            view.post(new Runnable() {
                @Override
                public void run() {
                    ToastHelper.showToast(new ToastHelper.ToastBuilder(TelecontrollerActivity.this)
                            .layout(R.layout.toast_pausehint)
                            .text(R.string.text_toast_pausehint)
                            .gravity(Gravity.BOTTOM)
                            .offsetY((view.getTop() + view.getBottom()) / 2),
                        true);
                }
            });
            AppConfig.INSTANCE.setBool(AppConfig.Type.FirstUseTelePause, false);
        }
    }

    private void showAiWindows() {
        boolean firstUseAi = AppConfig.INSTANCE.getValue(AppConfig.Type.FirstUseAi, true);
        if (firstUseAi) {
            // Clears the flag before showing the tip, so the tip appears once at most, even across
            // screens.
            AppConfig.INSTANCE.setBool(AppConfig.Type.FirstUseAi, false);
            aiKnowWindows.setVisibility(View.VISIBLE);
        }
    }

    private void showSpeechToast() {
        final View view = findViewById(R.id.btn_speak);
        // Places the toast above the speak button, offset by the button's height plus 32dp.
        ToastHelper.showToast(new ToastHelper.ToastBuilder(this)
                .layout(R.layout.toast_pausehint)
                .text(R.string.text_toast_first_speech)
                .gravity(Gravity.BOTTOM)
                .offsetY(view.getHeight() + LocalDisplay.dp2px(32)),
            true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance hides the speech overlay and re-checks the two dialog flags; IS_LOCAL
        // is not re-read here.
        speacher.hide();
        if (intent != null) {
            boolean isInstall = intent.getBooleanExtra(SHOW_INSTALL, false);
            if (isInstall) {
                new InstallTvDialogFragment(this).showTvInstallWindows(0);
            }
            boolean isShowLowTvVersion = intent.getBooleanExtra(SHOW_LOW_TV_VERSION, false);
            if (isShowLowTvVersion) {
                TvUpdateUtil.INSTANCE.showTVUpdateDialog(this, 0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        judgeShowView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scope is named after this instance, so it goes with it on every destroy, a
        // configuration change included. It goes after super.onDestroy, whose service lookups
        // would build it again.
        MortarScope scope =
            MortarScope.findChild(getApplicationContext(), getScopeName());

        if (scope != null) {
            scope.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        // The close button, like back, hides the speech overlay first.
        switch (v.getId()) {
            case R.id.btn_control_close:
                if (speacher.isVisable()) {
                    speacher.hide();
                } else {
                    closeActivity();
                }
                break;
            case R.id.ai_know_tips: {
                if (aiKnowWindows.getVisibility() == View.VISIBLE) {
                    aiKnowWindows.setVisibility(View.GONE);
                }
                // Reports 0 for dismissing the AI tip and 1 for opening AI help.
                ReportHelper.reportClickAiWindow(0);
                break;
            }
            case R.id.entry_ai_help: {
                HelpEntryAiActivity.startActivity(this);
                if (aiKnowWindows.getVisibility() == View.VISIBLE) {
                    aiKnowWindows.setVisibility(View.GONE);
                }
                ReportHelper.reportClickAiWindow(1);
                ReportHelper.reportEntryHelpAi(1);
                break;
            }
        }
    }

    private void closeActivity() {
        finish();
        // Replaces the default transition with a stick-exit animation after finish.
        overridePendingTransition(R.anim.activity_no_anim, R.anim.activity_stick_exit);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0 is handled; confirming starts InstallManager.install(false) and then
        // closes.
        if (requestCode == 0) {
            UnsuportWarnFragment.showUnSupportControl(getSupportFragmentManager(),
                new UnsuportWarnFragment.AsureCallback() {
                    @Override
                    public void onAsure() {
                        InstallManager.INSTANCE.install(false);
                        closeActivity();
                    }

                    @Override
                    public void onCancel() {
                        closeActivity();
                    }
                });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConnectLostEvent(ConnectLostEvent event) {
        // Losing the connection hides the overlay, re-evaluates the controllers, shows a toast and
        // dismisses the unsupported-control dialog.
        speacher.hide();
        judgeShowView();
        ToastHelper.showToast(new ToastHelper.ToastBuilder(this)
                .text(R.string.text_toast_connect_lost), false
        );
        UnsuportWarnFragment.dismissUnSupportDialog(getSupportFragmentManager());
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdateTitle(final AutoConnectService.ConnectSucEvent event) {
        // On a successful connection the controller view is re-evaluated and the
        // unsupported-control callbacks are offered again.
        judgeShowView();

        UnsuportWarnFragment.showUnSupportControl(getSupportFragmentManager(),
            new UnsuportWarnFragment.AsureCallback() {
                @Override
                public void onAsure() {
                    InstallManager.INSTANCE.install(false);
                    closeActivity();
                }

                @Override
                public void onCancel() {
                    closeActivity();
                }
            });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdateControllerView(RooTVHelper.PlayStateChangeEvent event) {
        judgeShowView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void handleShowToastEvent(ShowToastEvent event) {
        // The sticky event is removed first, so it is handled once and not replayed to later
        // subscribers.
        EventBus.getDefault().removeStickyEvent(event);
        ToastHelper.showToast(new ToastHelper.ToastBuilder(this)
                .text(event.str).duration(event.duration), event.exclusive
        );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowSpeechToastEvent(SpeechToastEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowCaptureEvent(CaptureResultEvent event) {
        // Events that arrive while paused are dropped, not queued.
        if (isPause() == true) {
            return;
        }
        // The capture popup is shown only for a successful result.
        if (event.result) {
            CapturePopViewUtil capturePopViewUtil = new CapturePopViewUtil();
            capturePopViewUtil
                .showPopView(TelecontrollerActivity.this, getWindow().getDecorView());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowAiErrorEvent(ShowAiErrorEvent event) {
        if (isPause() == true) {
            return;
        }
        ToastHelper.showToast(new ToastHelper.ToastBuilder(this).text(event.str), true);
    }
}
