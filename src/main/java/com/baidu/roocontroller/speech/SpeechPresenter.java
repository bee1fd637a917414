/*
 * Drives a hold-to-talk voice button: each touch event enters doSpeak, which checks microphone
 * permission and connection state, then speakAction starts, stops or cancels recording through
 * SpeechSDKHelper. Recognition results come back through speechCallback, are moved to the main
 * thread, shown on the weakly held SpeechView and sent to the TV as JSON through
 * ControllerManager. The fields startTimeMills, bStart, canceled and hideWhileRelease are shared
 * between touch handling and the delayed finish handler, so a press and its release must both pass
 * through speakAction in order. EventBus subscriber methods store pending install and low-version
 * prompts that bothHide shows once the overlay closes, and they report analytics keyed by the name
 * set through setNormalOrProgressController.
 */
package com.baidu.roocontroller.speech;

import android.Manifest;
import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.activity.ConnectActivity;
import com.baidu.roocontroller.activity.LockScreenActivity;
import com.baidu.roocontroller.activity.WebActivity;
import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocontroller.application.RooControllerApp;
import com.baidu.roocontroller.fragment.UnsuportWarnFragment;
import com.baidu.roocontroller.telecontrollerview.ControllerNormalView;
import com.baidu.roocontroller.telecontrollerview.ControllerProgressView;
import com.baidu.roocontroller.utils.ForegroundCallbacks;
import com.baidu.roocontroller.utils.KeySoundManager;
import com.baidu.roocontroller.utils.NetStatus;
import com.baidu.roocontroller.utils.ToastHelper;
import com.baidu.roocontroller.utils.VibratorUtil;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocontroller.videoplayer.TvUpdateUtil;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.HttpClient;
import com.baidu.roocore.utils.MimeTypeUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.AfterPermissionGranted;

public class SpeechPresenter implements SpeechSDKHelper.EventTarget {
    private static final String TAG = "SpeechPresenter";

    /**
     * Held weakly so the presenter does not keep the view and its activity alive; getView returns
     * null once the view is collected, which is why most paths test it before use.
     */
    WeakReference<SpeechView> owner;
    private SpeechSDKHelper helper;
    private static final int RC_SPEAK_PERM = 50;
    /**
     * Set false at each recording start and true 2500 ms after an ALL_FINISH event; doSpeak reads
     * it on the next release.
     */
    private boolean hideWhileRelease;// 在大于500ms的时候accept了按住返回的结果时，手动置true可以激活再按一次自动消失的功能

    /**
     * Time of the ACTION_DOWN that started recording; a release less than 500 ms after it counts
     * as a tap and cancels the session.
     */
    private long startTimeMills;
    /**
     * True from startRecording until the release; the delayed ALL_FINISH runnable skips auto-hide
     * while a new press is still held.
     */
    private boolean bStart = false;
    /**
     * Set by a short tap or by any move event; it blocks the auto-hide after ALL_FINISH and makes
     * the release call bothHide.
     */
    private boolean canceled = false;
    /**
     * Updated on every doSpeak call. A permission request is made only when more than 500 ms have
     * passed since the previous event, so for a down at 0 ms and an up at 120 ms only the down
     * asks.
     */
    private long lastClickTime = 0l;
    /**
     * Starts with visible false, so showInstallTv does nothing until a subscriber call replaces
     * this object.
     */
    private ShowTvInstallWindowEvent showTvInstallWindowEvent = new ShowTvInstallWindowEvent(-1,
            false);
    private ShowLowTvVersionWindowEvent showLowTvVersionWindowEvent = new ShowLowTvVersionWindowEvent(
            -1, false);
    /**
     * Compared with view class simple names in getReportControllerInt; the empty default maps to
     * report code 7.
     */
    private String controllerName = "";

    /**
     * The helper gets this presenter as its EventTarget, so its results arrive in speechCallback.
     */
    public SpeechPresenter(SpeechView owner) {
        this.owner = new WeakReference<SpeechView>(owner);
        helper = new SpeechSDKHelper(this, owner.getContext());
    }

    SpeechView getView() {
        return owner.get();
    }

    /**
     * Entry point for every touch event on the speech button. The caller passes either its own
     * connection flags (bConnected true) or lets the code fall back to ControllerManager's state.
     */
    @AfterPermissionGranted(RC_SPEAK_PERM)
    public void doSpeak(Activity activity, int action,
                        int xShow, int yShow,
                        boolean bConnected,
                        boolean bPcConnected,
                        boolean bSupportSpeech
    ) {
        // On release the overlay is hidden when the network is down, or when it is visible and
        // hideWhileRelease was set by an earlier finish. This runs before the permission check, so
        // it applies even without the microphone permission.
        if(action == MotionEvent.ACTION_UP) {
            if (!NetStatus.checkIsConnected(owner.get().getContext())) {
                hide();
            }
            if (owner.get().isVisable() && hideWhileRelease) {
                hide();
            }
        }

        String[] perms = {Manifest.permission.RECORD_AUDIO};
        if (EasyPermissions.hasPermissions(activity, perms)) {
            BDLog.i(TAG, "action:%d", action);
            if (bConnected) {
                if (!bPcConnected) {
                    // The toast and the ConnectActivity launch with request code 2 happen only on
                    // ACTION_DOWN, so one gesture gives one prompt, not one per move and release.
                    if (action == MotionEvent.ACTION_DOWN) {
                        ToastHelper.showToast(new ToastHelper.ToastBuilder(
                                        RooControllerApp.getAppContext()).text(R.string.text_toast_use_controller_conn_tv),
                                true);
                        if (getView() != null) {
                            ConnectActivity.startActivityForResult(getView().getContext(), 2);
                        }
                    }
                } else {
                    // Unlike the not-connected branch, this dialog call is not limited to
                    // ACTION_DOWN and runs for each event that reaches it.
                    if (!bSupportSpeech) {
                        UnsuportWarnFragment.showUnSupportDialog(
                                ((AppCompatActivity) (getView().getContext()))
                                        .getSupportFragmentManager(),
                                null,
                                "当前设备不支持语音控制，但您仍可使用袋鼠遥控观看影视资源");
                    } else {
                        speakAction(action, xShow, yShow);
                    }
                }
            } else {
                // Fallback path: ControllerManager decides both connection and key-control support
                // when the caller has no connection of its own.
                if (!ControllerManager.instance.isConnect()) {
                    if (action == MotionEvent.ACTION_DOWN) {
                        ToastHelper.showToast(new ToastHelper.ToastBuilder(
                                        RooControllerApp.getAppContext()).text(R.string.text_toast_use_controller_conn_tv),
                                true);
                        if (getView() != null) {
                            ConnectActivity.startActivityForResult(getView().getContext(), 2);
                        }
                    }
                } else {
                    if (!ControllerManager.instance.isSupportKeyControl()) {
                        UnsuportWarnFragment.showUnSupportDialog(
                                ((AppCompatActivity) (getView().getContext()))
                                        .getSupportFragmentManager(),
                                null,
                                "当前设备不支持语音控制，但您仍可使用袋鼠遥控观看影视资源");
                    } else {
                        speakAction(action, xShow, yShow);
                    }
                }
            }
        } else {
            // Without the permission, the request, the toast and permissionDenied run together
            // under the same 500 ms gap rule.
            if (System.currentTimeMillis() - lastClickTime > 500) {
                ActivityCompat.requestPermissions(activity, perms, RC_SPEAK_PERM);
                ToastHelper.showToast(
                        new ToastHelper.ToastBuilder(activity).text("没有权限，请到设置中进行设置"), true);
                permissionDenied();
            }
        }
        // Recorded after every branch, including move events and permission failures, so the gap
        // is measured from the last event of any kind.
        lastClickTime = System.currentTimeMillis();
    }

    /**
     * Starts the SDK first, then clears hideWhileRelease and marks the press as active, and only
     * with a live view sends the speaking prompt to the TV and shows the speaking frame at the
     * given position.
     */
    private void startRecording(int xShow, int yShow) {
        helper.start();
        hideWhileRelease = false;
        bStart = true;
        if (getView() != null) {
            VoiceControlManagerProxy p = new VoiceControlManagerProxy(VoiceControlManagerProxy.WANT.speaking,
                    "您可以这样说", getView().getContext().getString(R.string.text_recommend_speak));
            ControllerManager.instance.sendVoiceInfo(p.toJson());
            getView().showFrame(R.id.speaking_frame, xShow, yShow);
        }
    }

    /**
     * Tells the TV to force-hide its voice overlay, hides the local one, then shows any stored
     * install or low-version prompt, so those prompts wait until the voice overlay is closed.
     */
    void bothHide() {
        VoiceControlManagerProxy proxy = new VoiceControlManagerProxy(
                VoiceControlManagerProxy.WANT.forcehide, "");
        ControllerManager.instance.sendVoiceInfo(proxy.toJson());
        hide();
        showInstallTv();
        showLowTvVersion();
    }

    /**
     * On the lock screen the prompt goes to LockScreenActivity as an event and is reported with
     * controller code 6; inside WebActivity nothing is shown; elsewhere ForegroundCallbacks
     * receives it. The reset runs in every case, so a stored prompt is shown at most once.
     */
    private void showInstallTv() {
        if (showTvInstallWindowEvent.visible) {
            if (getView() != null && getView().getContext() instanceof LockScreenActivity) {
                EventBus.getDefault().post(
                        new LockScreenActivity.ShowInstallTvKnowEvent(showTvInstallWindowEvent.type));
                doShowInstallTvReport(showTvInstallWindowEvent.type, 6);
            } else if (getView() != null && (!(getView().getContext() instanceof WebActivity))) {
                EventBus.getDefault().post(
                        new ForegroundCallbacks.ShowTvInstallWindows(showTvInstallWindowEvent.type));
                doShowInstallTvReport(showTvInstallWindowEvent.type, getReportControllerInt());
            }
        }
        showTvInstallWindowEvent.reset();
    }

    /**
     * Reports only when the view's context is the activity ForegroundCallbacks holds as
     * foreground. Types 0, 1 and 2 pick the report family and other types report nothing; the
     * second argument 0 marks the install prompt, against 1 for low version and 2 for success.
     */
    private void doShowInstallTvReport(int type, int controller) {
        if (ForegroundCallbacks.INSTANCE.getActivityWeakReference() != null
                && getView().getContext() == ForegroundCallbacks.INSTANCE
                .getActivityWeakReference().get()) {
            switch (type) {
                case 0:
                    ReportHelper.reportTryCapture(controller, 0);
                    break;
                case 1:
                    ReportHelper.reportTryRecognize(controller, 0);
                    break;
                case 2:
                    ReportHelper.reportTryRaceCompete(controller, 0);
                    break;
            }
        }
    }

    /**
     * Same routing as showInstallTv, but outside the lock screen the prompt is a TvUpdateUtil
     * dialog, which needs the view's context to be an AppCompatActivity.
     */
    private void showLowTvVersion() {
        if (showLowTvVersionWindowEvent.visible) {
            if (getView() != null && getView().getContext() instanceof LockScreenActivity) {
                EventBus.getDefault().post(
                        new LockScreenActivity.ShowLowTvVersionKnowEvent(
                                showLowTvVersionWindowEvent.type));
                doShowLowTvVersion(showLowTvVersionWindowEvent.type, 6);
            } else if (getView() != null && (!(getView().getContext() instanceof WebActivity))) {
                TvUpdateUtil.INSTANCE.showTVUpdateDialog(
                        (AppCompatActivity) getView().getContext(),
                        showLowTvVersionWindowEvent.type);
                doShowLowTvVersion(showLowTvVersionWindowEvent.type, getReportControllerInt());
            }
        }
        showLowTvVersionWindowEvent.reset();
    }

    /**
     * Mirrors doShowInstallTvReport with 1 as the second argument, marking the low-version prompt.
     */
    private void doShowLowTvVersion(int type, int controller) {
        if (ForegroundCallbacks.INSTANCE.getActivityWeakReference() != null
                && getView().getContext() == ForegroundCallbacks.INSTANCE
                .getActivityWeakReference().get()) {
            switch (type) {
                case 0:
                    ReportHelper.reportTryCapture(controller, 1);
                    break;
                case 1:
                    ReportHelper.reportTryRecognize(controller, 1);
                    break;
                case 2:
                    ReportHelper.reportTryRaceCompete(controller, 1);
                    break;
            }
        }
    }

    /**
     * Every status is handled on the main looper because the branches touch the view and post
     * further main-thread work; the helper may call this from another thread.
     */
    @Override
    public void speechCallback(final SpeechEvents event) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (event.cur == SpeechEvents.Status.NO_PERMISSION) {
                    ReportHelper.reportSpeechAbnormal("无法使用麦克风");
                    BDLog.i(TAG, "无法使用麦克风");
                } else if (event.cur == SpeechEvents.Status.NO_NETWORK) {
                    BDLog.w(TAG, "has connected wifi but can not communicate with network");
                    ReportHelper.reportSpeechAbnormal("网络异常");
                } else if (event.cur == SpeechEvents.Status.PART_RESULT
                        || event.cur == SpeechEvents.Status.SPEAK_RESULT) {
                    VoiceControlManagerProxy p = new VoiceControlManagerProxy(
                            VoiceControlManagerProxy.WANT.speaking, event.content);
                    ControllerManager.instance.sendVoiceInfo(p.toJson());
                    if (getView() != null) {
                        getView().changeTitle(event.content);
                    }
                    if (event.cur == SpeechEvents.Status.SPEAK_RESULT) {
                        ReportHelper.reportSpeechContent(event.content);
                    }
                } else if (event.cur == SpeechEvents.Status.MEANINGFUL) {
                    if (getView() == null) {
                        return;
                    }
                    getView().showFrame(R.id.result_frame, 0, 0);
                    VoiceControlManagerProxy proxy = new VoiceControlManagerProxy(event.parsed);
                    proxy.run(getView().getContext());
                    if (proxy.info.get("intent").equals("search")) {
                        ReportHelper.reportSpeechCommand(4);
                        ReportHelper.reportSpeechResearch(event.content);
                        getView().setFrameResult(2, event.content);
                    } else {
                        getView().setFrameResult(1, proxy.title);
                        if (proxy.content != null && !proxy.content.isEmpty()) {
                            getView().changeContent(proxy.content);
                        }
                        ControllerManager.instance.sendVoiceInfo(proxy.toJson());
                    }
                } else if (event.cur == SpeechEvents.Status.ALL_FINISH) {
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!bStart && !canceled) {
                                bothHide();
                            }
                            hideWhileRelease = true;
                        }
                    }, 2500);
                } else {
                    if (getView() != null) {
                        getView().showFrame(R.id.result_frame, 0, 0);
                        VoiceControlManagerProxy p = new VoiceControlManagerProxy(
                                VoiceControlManagerProxy.WANT.inform,
                                "抱歉，暂不支持该指令", "您可以这样说\n"
                                + getView().getContext().getString(R.string.text_recommend_speak));
                        ControllerManager.instance.sendVoiceInfo(p.toJson());
                        ReportHelper.reportSpeechAbnormal(event.content);
                        getView().setFrameResult(-1, "");
                    }
                }
            }
        });
    }

    /**
     * Release timing decides the outcome. With a down at 1000 ms, an up at 1300 ms gives 300 <
     * 500, so the helper is fully stopped, canceled is set and both overlays hide; an up at 2200
     * ms only stops recording, so recognition still finishes and results arrive in speechCallback.
     */
    public void speakAction(int action, int xShow, int yShow) {
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                doPlaySoundAndVibrate();
                BDLog.i(TAG, "ACTION_DOWN");
                canceled = false;
                startTimeMills = System.currentTimeMillis();
                startRecording(xShow, yShow);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                BDLog.i(TAG, "ACTION_UP OR ACTION_CANCEL");
                if (System.currentTimeMillis() - startTimeMills < 500) {
                    BDLog.i(TAG, "小于500ms");
                    canceled = true;
                    helper.stop();
                } else {
                    helper.stopRecording();
                }
                // canceled can also be true from an earlier move event, so moving and then
                // releasing hides the overlays as well.
                if (canceled) {
                    bothHide();
                }
                bStart = false;
                break;
            // Any move event cancels, with no distance check in this code; the guard makes sure
            // helper.stop and the ready_quit frame happen once per gesture.
            case MotionEvent.ACTION_MOVE:
                if (!canceled) {
                    helper.stop();
                    canceled = true;
                    if (getView() != null) {
                        getView().showFrame(R.id.ready_quit, 0, 0);
                    }
                }
                break;
        }
    }

    public void permissionDenied() {
        hide();
        helper.stop();
    }

    /**
     * Frame id -1 clears the local overlay only; the TV overlay is closed by bothHide.
     */
    public void hide() {
        if (getView() != null) {
            getView().showFrame(-1, 0, 0);
        }
    }

    /**
     * The keyword is URL-encoded into the query. When the reply is 200 with errno 0, the data
     * img_url is projected to the TV and projection is stopped 6000 ms later on the main looper.
     * Failures are ignored.
     */
    void yunyingTest(final String keyword) {
        String url = "https://voice.example/api/voiceactivity?keyword=" + Uri.encode(keyword);
        HttpClient.instance.get(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.code() == 200) {
                    try {
                        JSONObject obj = new JSONObject(response.body().string());
                        if (obj.optInt("errno") == 0) {
                            ReportHelper.reportSpeechPromote(keyword);
                            String png = obj.optJSONObject("data").optString("img_url");
                            ControllerManager.instance.projection(png,
                                    MimeTypeUtil.autoGetMimeType(png, ""), "0", null);
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ControllerManager.instance.stopProjection(null);
                                }
                            }, 6000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Non-200 responses close the body here, while the 200 path consumes it
                    // through string().
                    response.body().close();
                }
            }
        });
    }

    /**
     * Both settings default to true when never set; vibration also needs a live view for its
     * context.
     */
    private void doPlaySoundAndVibrate() {
        if (AppConfig.INSTANCE.getValue(AppConfig.Type.KeyVibrate, true)
                && getView() != null) {
            VibratorUtil.vibrateShort(getView().getContext());
        }
        if (AppConfig.INSTANCE.getValue(AppConfig.Type.KeyVoice, true)) {
            KeySoundManager.INSTANCE.play();
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handlerSuccessAiEvent(SuccessAiEvent event) {
        if (getView() != null && getView().getContext() instanceof LockScreenActivity) {
            doSuccessAiEvent(event.type, 6);
        } else {
            doSuccessAiEvent(event.type, getReportControllerInt());
        }
    }

    /* AI成功后上报 */
    private void doSuccessAiEvent(int type, int controller) {
        // Reports only for the foreground activity, sending the try report with 2 plus the
        // matching begin report for types 0, 1 and 2.
        if (getView() != null
                && ForegroundCallbacks.INSTANCE.getActivityWeakReference() != null
                && getView().getContext() == ForegroundCallbacks.INSTANCE
                .getActivityWeakReference().get()) {
            switch (type) {
                case 0:
                    ReportHelper.reportTryCapture(controller, 2);
                    ReportHelper.reportBeginCapture(controller);
                    break;
                case 1:
                    ReportHelper.reportTryRecognize(controller, 2);
                    ReportHelper.reportBeginRecognize(controller);
                    break;
                case 2:
                    ReportHelper.reportTryRaceCompete(controller, 2);
                    ReportHelper.reportBeginRaceCompete(controller);
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handlerShowTvInstallWindowEvent(ShowTvInstallWindowEvent event) {
        showTvInstallWindowEvent = event;
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void handlerShowLowTvVersionWindowEvent(ShowLowTvVersionWindowEvent event) {
        showLowTvVersionWindowEvent = event;
    }

    public void setNormalOrProgressController(String controllerName) {
        this.controllerName = controllerName;
    }

    /**
     * A name equal to "ControllerNormalView" gives 1, "ControllerProgressView" gives 3, and
     * anything else, including the empty default, gives 7.
     */
    private int getReportControllerInt() {
        return controllerName.compareTo(ControllerNormalView.class.getSimpleName()) == 0 ?
                1 :
                controllerName.compareTo(ControllerProgressView.class.getSimpleName()) == 0 ?
                        3 : 7;
    }

    /**
     * type 0, 1 or 2 selects which report family doSuccessAiEvent uses.
     */
    static class SuccessAiEvent {
        int type;

        SuccessAiEvent(int t) {
            type = t;
        }

        void reset() {
            type = -1;
        }
    }

    /**
     * visible gates whether showInstallTv acts; type selects the prompt and report family.
     */
    static class ShowTvInstallWindowEvent {
        int type;
        boolean visible;

        ShowTvInstallWindowEvent(int t, boolean visible) {
            type = t;
            this.visible = visible;
        }

        void reset() {
            type = -1;
            visible = false;
        }
    }

    static class ShowLowTvVersionWindowEvent {
        int type;
        boolean visible;

        ShowLowTvVersionWindowEvent(int t, boolean visible) {
            type = t;
            this.visible = visible;
        }

        /**
         * Sets type to 0 rather than -1, but with visible false showLowTvVersion never reads the
         * type.
         */
        void reset() {
            type = 0;
            visible = false;
        }
    }

}
