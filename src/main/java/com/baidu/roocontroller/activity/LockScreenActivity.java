/*
 * Runs a remote-control screen that shows over the device's lock screen. Its presenters come from
 * a Mortar scope that getSystemService builds on first lookup and onDestroy tears down. EventBus
 * handlers react to speech, capture, install and TV-version events by opening search or showing
 * dismissable tip panels; onClick hides those panels and can save "never show" choices in
 * AppConfig. An accelerometer listener watches for a sharp movement followed within 500 ms by an
 * upright hold, and wakes the screen if it is off. A static image path set before creation becomes
 * a blurred background.
 */
package com.baidu.roocontroller.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.common.LocalDisplay;
import com.baidu.roocontroller.R;
import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocontroller.customerview.UnderView;
import com.baidu.roocontroller.rooglide.GlideApp;
import com.baidu.roocontroller.service.AutoConnectService;
import com.baidu.roocontroller.speech.SpeechEvents;
import com.baidu.roocontroller.speech.SpeechView;
import com.baidu.roocontroller.speech.VoiceControlManagerProxy;
import com.baidu.roocontroller.telecontrollerview.ControllerBasePresenter;
import com.baidu.roocontroller.telecontrollerview.ControllerLockPresenter;
import com.baidu.roocontroller.telecontrollerview.ProgressBarPresenter;
import com.baidu.roocontroller.utils.BitmapUtil;
import com.baidu.roocontroller.utils.ForegroundCallbacks;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocore.event.CaptureResultEvent;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.utils.BDLog;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import mortar.MortarScope;
import mortar.bundler.BundleServiceRunner;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Passes itself to ControllerLockPresenter as the ICallBack; the two sub-view callbacks below have
 * empty bodies.
 */
public class LockScreenActivity extends SIBaseActivity implements ControllerBasePresenter.ICallBack {
    private static final String TAG = "LockScreenActivity";
    /**
     * Static, so a path set through setBackgroundImgPath applies to every instance created
     * afterwards. An empty string means no background is loaded.
     */
    private static String backgroudImg = "";
    private ControllerLockPresenter controllerLockPresenter =
            new ControllerLockPresenter(this);

    public void onSubViewAttached() {

    }

    @Override
    public void onSubViewDetached() {

    }

    private ProgressBarPresenter progressBarPresenter = new ProgressBarPresenter<>();

    /**
     * Builds the child scope lazily the first time any service is looked up, which includes the
     * lookups that setContentView and the presenters make. The scope registers the bundle runner
     * and both presenters under their class names. Names the scope does not hold fall through to
     * the platform services.
     */
    @Override
    public Object getSystemService(@NonNull String name) {
        MortarScope scope = MortarScope.findChild(getApplicationContext(),
                getScopeName());
        // After destruction with no scope left, a late lookup gets only platform services and no
        // new scope is built that nothing would destroy.
        if (scope == null && wasDestroyed()) {
            return super.getSystemService(name);
        }
        if (scope == null) {
            scope =
                    MortarScope.buildChild(getApplicationContext()).withService(BundleServiceRunner.SERVICE_NAME,
                            new BundleServiceRunner())
                            .withService(ControllerLockPresenter.class.getName(), controllerLockPresenter)
                            .withService(ProgressBarPresenter.class.getName(), progressBarPresenter)
                            .build(getScopeName());
        }
        if (scope.hasService(name)) {
            return scope.getService(name);
        }

        return super.getSystemService(name);
    }

    /**
     * Uses the instance's toString so each activity instance gets its own scope name; onDestroy
     * must use the same name to find and destroy it.
     */
    private String getScopeName() {
        return this.toString();
    }

    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * Time of the last sharp acceleration spike. 0 means none is pending, and a wake resets it to
     * 0 so one spike wakes the screen at most once.
     */
    private long shakeTime = 0;
    private long showTime;
    private PowerManager pm;
    /**
     * Created with ACQUIRE_CAUSES_WAKEUP, so acquiring it turns the screen on even though it is
     * released immediately afterwards.
     */
    private PowerManager.WakeLock mWakelock;
    private ImageView lockBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BDLog.i(TAG, "onCreate");
        //显示在锁屏之上
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setTintColor(R.color.colorTransparent);
        super.onCreate(savedInstanceState);
        initView();
        findView();
        setSensorManager();
        // The blurred bitmap arrives later through handleBlurBitmapEvent, which needs
        // lockBackground, so findView must run before any result can come back.
        setBackground();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initView() {
        setContentView(R.layout.activity_lock_screen);
    }

    /**
     * Gives UnderView the view it moves and the screen width, then looks up each tip panel. The
     * panels start hidden and only the event handlers make them visible.
     */
    private void findView() {
        UnderView underView = (UnderView) findViewById(R.id.under);
        View moveView = findViewById(R.id.move);
        underView.setmMoveView(moveView);
        underView.setW(LocalDisplay.SCREEN_WIDTH_PIXELS);
        findSearchWindowView();
        findCaptureSucWindowView();
        findCaptureFailWindowView();
        findInstallTvWindowView();
        findTvVersionWindowView();
        lockBackground = (ImageView) findViewById(R.id.lock_background);
        speechView = (SpeechView) findViewById(R.id.speech_mask);
    }

    private TextView searchKnowTips;
    private CheckBox searchCheckBox;
    private View searchTipsView;

    private void findSearchWindowView() {
        searchTipsView = findViewById(R.id.search_window_tips);
        searchTipsView.setVisibility(View.GONE);
        searchKnowTips = (TextView) findViewById(R.id.search_know_tips);
        searchCheckBox = (CheckBox) findViewById(R.id.search_checkbox);
    }

    private TextView captureSuccessKnowTips;
    private CheckBox captureSuccessKnowCheckBox;
    private View captureSuccessTipsView;
    private TextView captureFailureKnowTips;
    private View captureFailureTipsView;

    private void findCaptureSucWindowView() {
        captureSuccessTipsView = findViewById(R.id.capture_suc_window_tips);
        captureSuccessTipsView.setVisibility(View.GONE);
        captureSuccessKnowTips = (TextView) findViewById(R.id.capture_suc_know_tips);
        captureSuccessKnowCheckBox = (CheckBox) findViewById(R.id.capture_suc_checkbox);
    }

    private void findCaptureFailWindowView() {
        captureFailureTipsView = findViewById(R.id.capture_fail_window_tips);
        captureFailureTipsView.setVisibility(View.GONE);
        captureFailureKnowTips = (TextView) findViewById(R.id.capture_fail_know_tips);
    }

    private TextView installTvKnowTips;
    private View installTvKnowTipsView;
    private TextView installTvKnowText;

    private void findInstallTvWindowView() {
        installTvKnowTipsView = findViewById(R.id.installtv_window_tips);
        installTvKnowTipsView.setVisibility(View.GONE);
        installTvKnowTips = (TextView) findViewById(R.id.installtv_know_tips);
        installTvKnowText = (TextView) findViewById(R.id.installtv_know_text);
    }

    private TextView tvVersionKnowTips;
    private View tvVersionKnowTipsView;
    private TextView tvVersionKnowText;

    private void findTvVersionWindowView() {
        tvVersionKnowTipsView = findViewById(R.id.tv_version_window_tips);
        tvVersionKnowTipsView.setVisibility(View.GONE);
        tvVersionKnowTips = (TextView) findViewById(R.id.tv_version_know_tips);
        tvVersionKnowText = (TextView) findViewById(R.id.tv_version_know_text);
    }

    private void setBackground() {
        // Loads the image center-cropped as a bitmap and blurs it off the main thread. The result
        // is posted over EventBus with this instance's hashCode so the main-thread handler can
        // apply it.
        if (!backgroudImg.isEmpty()) {
            GlideApp.with(this.getApplicationContext())
                    .asBitmap()
                    .centerCrop()
                    .load(backgroudImg)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            BitmapUtil.blurBitmapAsyn(resource,
                                    new BitmapUtil.ICallback() {
                                        @Override
                                        public void onBlurComplete(Bitmap blurBitmap) {
                                            EventBus
                                                    .getDefault().post(new BlurBitmapEvent(blurBitmap,
                                                    LockScreenActivity.this.hashCode()));
                                        }
                                    });
                        }
                    });
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleBlurBitmapEvent(BlurBitmapEvent blurBitmapEvent) {
        // Other LockScreenActivity instances can receive the same event, so only the instance
        // whose hashCode was stamped on it applies the bitmap.
        if (blurBitmapEvent.hashCode == this.hashCode()) {
            lockBackground.setImageBitmap(blurBitmapEvent.bitmap);
        }
    }

    private static class BlurBitmapEvent {
        Bitmap bitmap;
        int hashCode;

        BlurBitmapEvent(
                Bitmap bitmap, int hashCode) {
            this.bitmap = bitmap;
            this.hashCode = hashCode;
        }
    }

    /**
     * Each tip's button hides its panel. The search and capture-success buttons first save "never
     * show again" when their checkbox is ticked.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_know_tips:
                if (searchCheckBox.isChecked()) {
                    AppConfig.INSTANCE.setBool(AppConfig.Type.NeverShowLockSearchKnowTips, true);
                }
                // searchEvent was stored by handleStartActivity when it showed this panel; the
                // search then starts and the lock screen closes.
                SearchActivity.startActivity(this, searchEvent);
                finish();
                break;
            case R.id.capture_suc_know_tips:
                if (captureSuccessKnowCheckBox.isChecked()) {
                    AppConfig.INSTANCE.setBool(AppConfig.Type.NeverShowLockCaptureKnowTips, true);
                }
                captureSuccessTipsView.setVisibility(View.GONE);
                break;
            case R.id.capture_fail_know_tips:
                captureFailureTipsView.setVisibility(View.GONE);
                break;
            case R.id.installtv_know_tips:
                installTvKnowTipsView.setVisibility(View.GONE);
                break;
            case R.id.tv_version_know_tips:
                tvVersionKnowTipsView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void setSensorManager() {
        // Runs through this class's getSystemService; these names are not in the scope, so the
        // platform managers are returned.
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakelock = pm.newWakeLock(
                PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK,
                "WakeLock");
        // The null check keeps the listener from being registered twice for the same instance;
        // onDestroy unregisters it.
        if (accelerometer == null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(sensorEventListener, accelerometer,
                    SensorManager.SENSOR_DELAY_UI);
        }
    }

    public static void setBackgroundImgPath(String imgPath) {
        backgroudImg = imgPath;
    }

    SpeechView speechView;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Switches on event.getKeyCode rather than the keyCode parameter. BACK hides a visible
        // speech view and then falls through, so BACK and MENU are both consumed and never reach
        // super.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (speechView.isVisable()) {
                    speechView.hide();
                }
            case KeyEvent.KEYCODE_MENU:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        BDLog.i(TAG, "onDestroy");
        // Tear-down order: stop sensor callbacks, release the presenter, then destroy the scope by
        // the same toString-based name that getSystemService used to build it.
        sensorManager.unregisterListener(sensorEventListener);
        controllerLockPresenter.onDestroy();
        super.onDestroy();
        MortarScope scope = MortarScope.findChild(getApplicationContext(), getScopeName());
        if (scope != null) {
            scope.destroy();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlerConnectLostEvent(AutoConnectService.ConnectLostEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFinishEvent(FinishEvent event) {
        finish();
    }

    static public class FinishEvent {
    }

    private SpeechEvents.StartActivityEvent searchEvent;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleStartActivity(SpeechEvents.StartActivityEvent event) {
        // With the search tip turned off, search always starts at once.
        if (AppConfig.INSTANCE.getValue(AppConfig.Type.NeverShowLockSearchKnowTips, false)) {
            SearchActivity.startActivity(this, event);
            BDLog.i(TAG, "SearchActivity startActivity");
            return;
        }

        // The tip is shown only on API 16 and above when the keyguard is secure. The event is kept
        // for the tip button, and the JSON of an inform-type voice message is sent through
        // ControllerManager. Otherwise search starts directly.
        if ((android.os.Build.VERSION.SDK_INT >= 16) && (((KeyguardManager) getSystemService(
                Context.KEYGUARD_SERVICE)).isKeyguardSecure())) {
            searchTipsView.setVisibility(View.VISIBLE);
            searchEvent = event;
            VoiceControlManagerProxy
                    voiceControlManagerProxy = new VoiceControlManagerProxy(
                    VoiceControlManagerProxy.WANT.inform,
                    "袋鼠遥控正在为您查找相关资源",
                    "请进入袋鼠app内查看结果");
            ControllerManager.instance.sendVoiceInfo(voiceControlManagerProxy.toJson());
        } else {
            SearchActivity.startActivity(this, event);
            BDLog.i(TAG, "SearchActivity startActivity");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowCaptureEvent(CaptureResultEvent captureResultEvent) {
        // On success, a CaptureClickStateEvent(true) is posted and the success panel appears
        // unless it was turned off. The failure panel has no such setting and is always shown.
        if (captureResultEvent.result) {
            EventBus.getDefault().post(new ForegroundCallbacks.CaptureClickStateEvent(true));
            if (!AppConfig.INSTANCE.getValue(AppConfig.Type.NeverShowLockCaptureKnowTips, false)) {
                captureSuccessTipsView.setVisibility(View.VISIBLE);
            }
        } else {
            captureFailureTipsView.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowInstallTvKnowEvent(
            ShowInstallTvKnowEvent showInstallTvKnowEvent) {
        String text = "";
        // Type 0, 1 or 2 picks the screenshot, person-recognition or looks-contest wording. Any
        // other type leaves the text empty, but the panel is still shown and the state event is
        // still posted with that type.
        switch (showInstallTvKnowEvent.type) {
            case 0:
                text = "请进入app内安装袋鼠电视助手，立即使用截图功能";
                break;
            case 1:
                text = "请进入app内安装袋鼠电视助手，立即使用人物识别功能";
                break;
            case 2:
                text = "请进入app内安装袋鼠电视助手，立即使用颜值比拼功能";
                break;
            default:
                break;
        }
        installTvKnowText.setText(text);
        installTvKnowTipsView.setVisibility(View.VISIBLE);
        EventBus
                .getDefault()
                .post(new ForegroundCallbacks.ShowInstallTvStateEvent(true,
                        showInstallTvKnowEvent.type));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowLowTvVersionKnowEvent(
            ShowLowTvVersionKnowEvent showLowTvVersionKnowEvent) {
        String text = "";
        // Same type mapping as the install tip, using string resources. Unknown types show the
        // panel with empty text.
        switch (showLowTvVersionKnowEvent.type) {
            case 0:
                text = getString(R.string.text_capture_tvversion_notmatch);
                break;
            case 1:
                text = getString(R.string.text_recognize_tvversion_notmatch);
                break;
            case 2:
                text = getString(R.string.text_race_compete_tvversion_notmatch);
                break;
            default:
                break;
        }
        tvVersionKnowText.setText(text);
        tvVersionKnowTipsView.setVisibility(View.VISIBLE);
    }

    public static class ShowInstallTvKnowEvent {

        int type;

        public ShowInstallTvKnowEvent(int type) {
            this.type = type;
        }
    }

    public static class ShowLowTvVersionKnowEvent {

        int type;

        public ShowLowTvVersionKnowEvent(int type) {
            this.type = type;
        }
    }

    private SensorEventListener sensorEventListener = new SensorEventListener() {
        public void onSensorChanged(SensorEvent sensorEvent) {
            // The whole gesture check is skipped when HandsUpWakeup is off; the setting defaults
            // to on.
            if (!AppConfig.INSTANCE.getValue(AppConfig.Type.HandsUpWakeup, true)) {
                return;
            }
            float x = sensorEvent.values[0]; // x轴方向的重力加速度，向右为正
            float y = sensorEvent.values[1]; // y轴方向的重力加速度，向前为正
            float z = sensorEvent.values[2]; // z轴方向的重力加速度，向上为正
            // Gravity alone is about 9.8 m/s², so a reading above 12 on any axis counts as a sharp
            // movement and records its time.
            if (Math.abs(x) > 12 || Math.abs(y) > 12 || Math.abs(z) > 12) {
                shakeTime = System.currentTimeMillis();
                BDLog.i(TAG, "检测到有抬手动作");
            }
            //当前垂直握持情况闭屏状态点亮屏幕
            if (z > 4 && -3 < x && x < 3 && 3 < y & y < 9) {
                showTime = System.currentTimeMillis();
                // The gap must be positive and under 500 ms. With shakeTime at 0 the gap is the
                // whole epoch time, so no wake happens without a recent spike.
                if (0 < (showTime - shakeTime) && (showTime - shakeTime) < 500) {
                    shakeTime = 0;
                    boolean isOn;
                    // isInteractive exists from API 20; older devices fall back to isScreenOn.
                    if ((Build.VERSION.SDK_INT >= 20)) {
                        isOn = pm.isInteractive();
                    } else {
                        isOn = pm.isScreenOn();
                    }
                    if (!isOn) {
                        // Only a screen that is off gets woken. The wake is reported between
                        // acquire and release, and isHandUpAwake is then set on ReportHelper.
                        mWakelock.acquire();
                        ReportHelper.reportWake();
                        mWakelock.release();
                        ReportHelper.isHandUpAwake = true;
                    }
                }
            }
        }

        public void onAccuracyChanged(Sensor sensor, int i) {
        }
    };

}
