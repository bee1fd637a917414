/*
 * Turns one parsed speech command, held as a map with "raw", "intent" and "target" entries, into
 * remote-control actions and a reply message. The map constructor builds the object, then run
 * switches on the intent string. Each branch sends key events, seeks, projection calls, EventBus
 * posts or usage reports through shared singletons, and sets title and content to the reply text.
 * toJson then packs the enum intent, title, content and raw text into a JSON string. Objects built
 * with the other two constructors carry no map, so they are only meant for toJson, not run.
 */
package com.baidu.roocontroller.speech;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.roocontroller.activity.LockScreenActivity;
import com.baidu.roocontroller.activity.SearchActivity;
import com.baidu.roocontroller.activity.WebActivity;
import com.baidu.roocontroller.capture.LoadFolderResource;
import com.baidu.roocontroller.telecontrollerview.ControllerProgressPresenter;
import com.baidu.roocontroller.utils.ForegroundCallbacks;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocontroller.videoplayer.TvUpdateUtil;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.rootv.RooTVHelper;
import com.connectsdk.service.capability.MediaControl;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class VoiceControlManagerProxy {

    /**
     * Kind of reply this object carries; the map constructor starts it at inform, and run's
     * default branch sets inform again.
     */
    WANT intent;
    /**
     * Optional second line of the reply, usually a hint listing other phrases to try; several run
     * branches leave it null.
     */
    String content;
    /**
     * Parsed command; null when built with the two public constructors, so run must not be called
     * on those objects.
     */
    Map<String, Object> info;
    /**
     * Reply headline; run fills it with text that may hold <b> tags around the executed action, or
     * an empty string when nothing should be shown.
     */
    String title;

    public enum WANT {
        speaking, inform, forcehide, whoisthis
    }

    /**
     * Seeds title with the raw spoken text so a reply exists even before run rewrites it.
     */
    VoiceControlManagerProxy(Map<String, Object> info) {
        this.title = (String) info.get("raw");
        this.info = info;
        this.intent = WANT.inform;
    }

    public VoiceControlManagerProxy(WANT intent, String title) {
        this.intent = intent;
        this.title = title;
    }

    public VoiceControlManagerProxy(WANT intent, String title, String content) {
        this.intent = intent;
        this.title = title;
        this.content = content;
    }

    /**
     * Writes intent as its ordinal, so reordering the WANT constants changes the numbers a reader
     * of this JSON receives. The Android JSONObject drops a key whose value is null, so an unset
     * content or a missing raw entry leaves that key out. A JSONException is only printed, and
     * whatever was added before it is still returned.
     */
    public String toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("intent", intent.ordinal());
            obj.put("content", content);
            obj.put("title", title);
            if (info != null) {
                obj.put("raw", info.get("raw"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Reads the intent and target entries from info, so info must be non-null and hold a String
     * intent; a null intent makes the string switch throw. target may be null, which most branches
     * treat as the plain single-step form of the command. The local intent string shadows the enum
     * field, and only the default branch writes the field.
     */
    void run(final Context context) {
        String intent = (String) info.get("intent");
        Integer target = (Integer) info.get("target");
        title = "已执行" + info.get("raw");
        // The presenter is looked up by class name through getSystemService and may be null;
        // next_episode and the quality switches check for that.
        ControllerProgressPresenter presenter = (ControllerProgressPresenter) context
                .getSystemService(ControllerProgressPresenter.class.getName());
        switch (intent) {
            case "conti_back":
                ReportHelper.reportSpeechCommand(1);
                // Hands a repeating operation to ContinuelyProc; it keeps stepping with the same
                // key code 502 as a single rewind until the play command stops it.
                ContinuelyProc.INSTANCE
                        .start(new ContinuelyProc.TargetOperation() {
                            @Override
                            public void doWhat() {
                                ControllerManager.instance
                                        .keyEvent(502);
                            }
                        });
                title = "已执行<b>连续快退</b>";
                content = "您可以说播放来停止进度调节";
                break;

            case "fast_backward": // 快退
                // Seeking only makes sense while something is playing; otherwise the reply just
                // reports that nothing is playing and no key is sent.
                if (RooTVHelper.instance.getPlayingState()) {
                    if (target == null) {
                        ControllerManager.instance
                                .keyEvent(502);
                        ReportHelper.reportSpeechCommand(1);
                        title = "已执行<b>快退</b>";
                        content = "您也可以说：\n“连续快退”\n“快退10分钟”";
                    } else {
                        // Relative rewind: target is scaled by 1000 and subtracted from the
                        // current position, e.g. curPos 60000 with target 10 seeks to 50000.
                        long targetPosition = RooTVHelper.curPos
                                - target * 1000;
                        title = "已执行<b>" + info.get("raw") + "</b>";
                        ControllerManager.instance.seek(targetPosition);
                    }
                } else {
                    title = "当前未播放视频";
                }
                break;
            case "conti_ward":
                ReportHelper.reportSpeechCommand(1);
                ContinuelyProc.INSTANCE
                        .start(new ContinuelyProc.TargetOperation() {
                            @Override
                            public void doWhat() {
                                ControllerManager.instance
                                        .keyEvent(503);
                            }
                        });
                title = "已执行<b>连续快进</b>";
                content = "您可以说播放来停止进度调节";
                break;
            case "fast_forward": // 快进
                if (RooTVHelper.instance.getPlayingState()) {
                    if (target == null) {
                        ControllerManager.instance
                                .keyEvent(503);
                        title = "已执行<b>快进</b>";
                        content = "您也可以说：\n“连续快进”\n“快进10分钟”";
                        ReportHelper.reportSpeechCommand(1);
                    } else {
                        // Same as the rewind case but added, e.g. curPos 60000 with target 10
                        // seeks to 70000.
                        long targetPosition = RooTVHelper.curPos
                                + target * 1000;
                        title = "已执行<b>" + info.get("raw") + "</b>";
                        ControllerManager.instance.seek(targetPosition);
                    }
                } else {
                    title = "当前未播放视频";
                }
                break;

            // Absolute seek shared by both directions; a missing target seeks to 0, and target 90
            // seeks to 90000.
            case "fast_forward_to": // 快进到
            case "fast_backward_to": // 快退到 or 回到……
                if (RooTVHelper.instance.getPlayingState()) {
                    long targetPosition = target == null ? 0 : target * 1000;
                    title = "已执行<b>" + info.get("raw") + "</b>";
                    ControllerManager.instance.seek(targetPosition);
                } else {
                    title = "当前未播放视频";
                }
                break;

            // Three-step gate shared by the two other AI cases below: first the TV side must be
            // launched, then its version must match 1.4.0, and only then is the success event
            // posted. The numbers 2, 1 and 0 passed to the events tell the listeners which of the
            // three features asked.
            case "yan_values_competition":
                if (!TvUpdateUtil.INSTANCE.aiCheckRooLaunched()) {
                    // Inside WebActivity the in-progress text is shown without an install prompt;
                    // elsewhere an event asks the UI to offer the install window.
                    if (context instanceof WebActivity) {
                        title = "大众评审正在投票中";
                    } else {
                        title = "请先安装袋鼠电视助手";
                        EventBus.getDefault().post(new SpeechPresenter.ShowTvInstallWindowEvent(2, true));
                    }
                    break;
                }
                if (!TvUpdateUtil.INSTANCE.isTVVersionMatch("1.4.0")) {
                    // launchApk declares InterruptedException, so it runs on a new thread rather
                    // than blocking the caller, while the low-version reply and event are set at
                    // once.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ControllerManager.instance.launchApk("com.baidu.rootv", null);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    title = "电视端版本过低，无法比拼颜值";
                    EventBus.getDefault().post(new SpeechPresenter.ShowLowTvVersionWindowEvent(2, true));
                } else {
                    title = "大众评审正在投票中";
                    EventBus.getDefault().post(new SpeechPresenter.SuccessAiEvent(2));
                }
                // Reports are sent for both the low-version and success outcomes, but not when the
                // earlier break fires for a TV side that is not launched.
                ReportHelper.reportSpeechRaceCompete("" + info.get("raw"));
                ReportHelper.reportSpeechCommand(10);
                break;

            case "character_recognition": // 识别
                if (!TvUpdateUtil.INSTANCE.aiCheckRooLaunched()) {
                    if (context instanceof WebActivity) {
                        title = "正在尝试识别中";
                    } else {
                        title = "请先安装袋鼠电视助手";
                        EventBus.getDefault().post(new SpeechPresenter.ShowTvInstallWindowEvent(1, true));
                    }
                    break;
                }
                if (!TvUpdateUtil.INSTANCE.isTVVersionMatch("1.4.0")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ControllerManager.instance.launchApk("com.baidu.rootv", null);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    title = "电视端版本过低，无法进行识别";
                    EventBus.getDefault().post(new SpeechPresenter.ShowLowTvVersionWindowEvent(1, true));
                } else {
                    title = "正在尝试识别中";
                    EventBus.getDefault().post(new SpeechPresenter.SuccessAiEvent(1));
                }
                ReportHelper.reportSpeechRecognize("" + info.get("raw"));
                ReportHelper.reportSpeechCommand(9);
                break;


            case "screen_capture":
            case "captureandshowinfo":
                // Checked before the TV-side gate; without the permission the branch stops here,
                // and because the request is asynchronous the user must repeat the command once it
                // is granted.
                if (!applyReadStoragePermission(context)) {
                    title = "无手机存储权限，无法截图";
                    break;
                }
                if (!TvUpdateUtil.INSTANCE.aiCheckRooLaunched()) {
                    if (context instanceof WebActivity) {
                        title = "正在尝试截图中";
                    } else {
                        title = "请先安装袋鼠电视助手";
                        EventBus.getDefault().post(new SpeechPresenter.ShowTvInstallWindowEvent(0, true));
                    }
                    break;
                }
                if (!TvUpdateUtil.INSTANCE.isTVVersionMatch("1.4.0")) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ControllerManager.instance.launchApk("com.baidu.rootv", null);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                    title = "电视端版本过低，无法截图";
                    EventBus.getDefault().post(new SpeechPresenter.ShowLowTvVersionWindowEvent(0, true));
                } else {
                    title = "正在尝试截图中";
                    // On the lock screen an extra capture-state event is posted before the shared
                    // success event.
                    if (context instanceof LockScreenActivity) {
                        EventBus.getDefault().post(new ForegroundCallbacks.CaptureClickStateEvent(true));
                    }
                    EventBus.getDefault().post(new SpeechPresenter.SuccessAiEvent(0));
                }
                ReportHelper.reportSpeechCapture("" + info.get("raw"));
                ReportHelper.reportSpeechCommand(8);
                break;

            case "volume_up": // 音量增加
                if (target == null) {
                    ControllerManager.instance.keyEvent(509);
                    title = "已执行<b>音量增加</b>";
                    content = "您也可以说:\n“音量增加/减小两格”";
                } else {
                    title = "已执行<b>" + info.get("raw") + "</b>";
                    // Sends one volume key per step; a target of 0 or less sends nothing yet still
                    // reports the raw text as executed.
                    for (int i = 0; i < target; i++) {
                        ControllerManager.instance.keyEvent(509);
                    }
                }
                ReportHelper.reportSpeechCommand(0);
                break;

            case "volume_down": // 音量减小
                if (target == null) {
                    ControllerManager.instance.keyEvent(510);
                    title = "已执行<b>音量减小</b>";
                    content = "您也可以说:\n“音量增加/减小两格”";
                } else {
                    title = "已执行<b>" + info.get("raw") + "</b>";
                    for (int i = 0; i < target; i++) {
                        ControllerManager.instance.keyEvent(510);
                    }
                }
                ReportHelper.reportSpeechCommand(0);
                break;
            case "ring_silent": // 静音
                title = "暂不支持此操作";
                break;
            case "back":
            case "quit": // 退出
                title = "已执行<b>返回</b>";
                // While playing, back ends the projection rather than sending the key code 505
                // used otherwise.
                if (RooTVHelper.instance.getPlayingState()) {
                    ControllerManager.instance.stopProjection(null);
                } else {
                    ControllerManager.instance.keyEvent(505);
                }
                ReportHelper.reportSpeechCommand(7);
                break;
            case "pause":
                // Play and pause both send key code 504, so the current state is checked first to
                // avoid sending it when the player is already paused; an empty title then means no
                // reply is shown.
                if (RooTVHelper.instance.getPlayStateStatus() == MediaControl.PlayStateStatus.Paused) {
                    title = "";
                } else {
                    ControllerManager.instance.keyEvent(504);
                    ReportHelper.reportSpeechCommand(3);
                    title = "已执行<b>暂停</b>";
                }
                break;
            case "play": // 播放
                // Play also stops a running continuous seek, as the hint text in the continuous
                // cases promises; in that case no key is sent.
                if (ContinuelyProc.INSTANCE.isWorking()) {
                    ContinuelyProc.INSTANCE.stop();
                    title = "";
                } else if (RooTVHelper.instance.getPlayStateStatus() == MediaControl.PlayStateStatus.Playing) {
                    title = "";
                } else {
                    ControllerManager.instance.keyEvent(504);
                    ReportHelper.reportSpeechCommand(2);
                    title = "已执行<b>播放</b>";
                }
                break;
            case "previous_episode":
                title = "当前视频不支持切换集数";
                break;
            case "next_episode":
                // Needs a presenter that reports a next episode; previous_episode above is always
                // refused.
                if (presenter != null) {
                    if (presenter.isNextable()) {
                        title = "已执行<b>下一集</b>";
                        RooTVHelper.instance.playNextEpisode();
                    } else {
                        title = "当前视频不支持切换集数";
                    }
                } else {
                    title = "当前视频不支持切换集数";
                }
                break;
            case "back_home": // 返回主页
                title = "已执行<b>返回主页</b>";
                ControllerManager.instance.keyEvent(506);
                ReportHelper.reportSpeechCommand(5);
                break;
            case "switch_high": // 切换高清
                // Switching quality needs active playback, a presenter and a video whose presenter
                // reports it as switchable; the quality name is passed as the label the presenter
                // expects.
                if (RooTVHelper.instance.getPlayingState() && presenter != null) {
                    if (presenter.isDistinct()) {
                        presenter.projection("高清");
                        title = "已执行<b>切换到高清</b>";
                    } else {
                        title = "当前视频不支持切换清晰度";
                    }
                } else {
                    title = "当前视频不支持切换清晰度";
                }
                break;

            case "switch_flow": // 切换流畅
                if (RooTVHelper.instance.getPlayingState() && presenter != null) {
                    if (presenter.isDistinct()) {
                        presenter.projection("流畅");
                        title = "已执行<b>切换到流畅</b>";
                    } else {
                        title = "当前视频不支持切换清晰度";
                    }
                } else {
                    title = "当前视频不支持切换清晰度";
                }
                break;
            case "setting": // 设置
                title = "已执行<b>打开设置</b>";
                ControllerManager.instance.keyEvent(511);
                ReportHelper.reportSpeechCommand(6);
                break;
            case "replay":
                // reprojection's boolean result chooses between the in-progress and failure
                // replies.
                if (ControllerManager.instance.reprojection()) {
                    title = "正在执行<b>重新播放</b>";
                } else {
                    title = "无法重新播放";
                }
                break;
            case "search":
                title = "";
                // Activity start is posted to the main looper, since run may be called off the UI
                // thread. The runnable captures info, so the map must not be changed afterwards.
                // On the lock screen an event is posted instead of starting SearchActivity
                // directly.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (context instanceof LockScreenActivity) {
                            EventBus.getDefault().post(new SpeechEvents.StartActivityEvent(info));
                        } else {
                            SearchActivity.startActivity(context,
                                    new SpeechEvents.StartActivityEvent(info));
                        }
                    }
                });
                break;
            case "chat":
                title = "您好，我是袋鼠遥控";
                // Appends the recommended phrases from a string resource, so context must be able
                // to resolve app resources.
                content = "您可以这样命令我\n"
                        + context.getString(com.baidu.roocontroller.R.string.text_recommend_speak);
                break;
            default:
                // Any unrecognised intent string lands here, including one spelled differently
                // from the cases above.
                title = "暂不支持此操作";
                this.intent = WANT.inform;
                break;
        }
    }

    /**
     * Despite its name, it checks write access to external storage. A Context that is not an
     * Activity always yields false without asking. When access is held it also creates the
     * screenshot folder before returning true. Otherwise it starts an EasyPermissions request with
     * code 214, whose result comes back to the activity's permission callback rather than to this
     * method, so it still returns false.
     */
    private boolean applyReadStoragePermission(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (EasyPermissions.hasPermissions(activity, perms)) {
                LoadFolderResource.createDir("袋鼠遥控截图");
                return true;
            } else {
                EasyPermissions.requestPermissions(activity,
                        "使用截图功能需要获取存储权限",
                        214,
                        perms);
            }
        }
        return false;
    }
}
