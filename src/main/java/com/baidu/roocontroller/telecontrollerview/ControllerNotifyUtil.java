/*
 * Keeps one ongoing remote-control notification for the connected TV and turns taps on its buttons
 * into TV commands. onCreate builds the small and big RemoteViews, registers this singleton on the
 * EventBus, attaches a broadcast PendingIntent to each button and registers a receiver for those
 * broadcasts; onDestroy undoes these steps, so onCreate must run first. Each broadcast carries a
 * per-process random token and a command code, and the receiver ignores intents whose token does
 * not match. EventBus handlers for connection, play state, position and duration edit the shared
 * views in place, then re-post the same notification under a fixed id.
 */
package com.baidu.roocontroller.telecontrollerview;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.activity.TelecontrollerActivity;
import com.baidu.roocontroller.application.AppConfig;
import com.baidu.roocontroller.application.RooControllerApp;
import com.baidu.roocontroller.service.AutoConnectService;
import com.baidu.roocontroller.utils.ForegroundCallbacks;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocontroller.videoplayer.TvUpdateUtil;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.rootv.RooTVHelper;
import com.baidu.roocore.utils.BDLog;
import com.connectsdk.service.capability.MediaControl;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 常驻遥控通知栏view
 */
public enum ControllerNotifyUtil {
    /**
     * The single enum constant gives one instance per process, so the views, the token and the
     * receiver registration are shared by every caller.
     */
    INSTANCE;

    private static final String TAG = "ControllerNotifyUtil";
    //常驻通知栏的id
    private static final int ID = 14;
    //标识PendingIntent
    private static final int REQUEST = 214;
    //action标识
    private static final String CONTROLLER_CMD_ACTION = "conrtoller.cmd.action";

    /**
     * Built once in initView; handlers change these views in place and then call showNotification
     * to post the notification again.
     */
    private NotificationManager notificationManager;
    private Notification notification;
    private RemoteViews bigView;
    private RemoteViews smallView;

    /**
     * Holds the application context set in initView; every later registration and PendingIntent
     * call reads it through get().
     */
    private WeakReference<Context> appContext;

    /**
     * Time in ms of the last accepted capture tap, used for the 500 ms interval check; its
     * starting value of 0 lets the first tap pass.
     */
    private long lastCaptureClick = 0;

    private static final String CONTROLLER_CMD = "controllercmd";
    private static final String CONTROLLER_TOKEN = "controllertoken";
    //本进程内通知栏点击的标识
    private final String cmdToken = Long.toHexString(new SecureRandom().nextLong());
    /**
     * Passed to reportClick for a capture tap, which maps it to report id 16.
     */
    private static final int KEY_CAPTURE = 16;
    /**
     * Command codes the receiver handles itself; any other nonzero code falls to the default
     * branch and is sent to the TV as a key event.
     */
    private static final int CONTROLLER_NEXT_EPISODE = 617;
    private static final int CONTROLLER_START_TELEACTIVITY = 618;
    private static final int CONTROLLER_CAPTURE = 619;

    /**
     * Last media duration in ms from a DurationEvent, or 0 after a reset; handlePositionEvent
     * skips the progress bar while it is 0, which keeps it from dividing by zero.
     */
    private long duration;

    /**
     * Order matters: initView must set appContext and the views before setClickPending and
     * initNotificationBR read them. The isRegistered check stops EventBus from throwing on a
     * second register.
     */
    public void onCreate() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            BDLog.w(TAG, "notificationController not show below SDK 15");
        } else {
            initView();
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            setClickPending();
            initNotificationBR();
        }
    }

    /**
     * Unregisters from EventBus first so no handler can show the notification again, then cancels
     * it and removes the receiver; it expects the registration made by onCreate.
     */
    public void onDestroy() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            BDLog.w(TAG, "notificationController not show below SDK 15");
        } else {
            EventBus.getDefault().unregister(this);
            hideNotification();
            cancelNotificationBR();
        }
    }

    /**
     * Both layouts come from the application package, and one Notification uses the small view
     * when collapsed and the big view when expanded, with maximum priority.
     */
    public void initView() {
        appContext = new WeakReference<>(RooControllerApp.getAppContext());
        bigView = new RemoteViews(appContext.get().getPackageName(), R.layout.notification_128_controller);
        smallView = new RemoteViews(appContext.get().getPackageName(), R.layout.notification_64_controller);
        notificationManager = (NotificationManager) appContext.get().getSystemService(Context.NOTIFICATION_SERVICE);
        notification = new NotificationCompat.Builder(appContext.get())
                .setSmallIcon(R.mipmap.ic_notify_white)
                .setCustomContentView(smallView)
                .setAutoCancel(true)
                .setCustomBigContentView(bigView)
                .setPriority(Notification.PRIORITY_MAX)
                .build();

        //常驻通知，不可被滑动清除
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
    }

    /**
     * Each button gets its own broadcast PendingIntent with a distinct request code (0 to 6).
     * PendingIntents that differ only in extras would otherwise match and be merged into one, and
     * FLAG_UPDATE_CURRENT replaces the extras, including the token, when they are built again.
     */
    private void setClickPending() {
        //回到遥控器
        Intent iPanel = new Intent();
        iPanel.setAction(CONTROLLER_CMD_ACTION);
        iPanel.setPackage(appContext.get().getPackageName());
        iPanel.putExtra(CONTROLLER_TOKEN, cmdToken);
        iPanel.putExtra(CONTROLLER_CMD, CONTROLLER_START_TELEACTIVITY);
        // The icon in both views and the big view's progress bar all open the controller screen.
        PendingIntent panelIntent = PendingIntent.getBroadcast(appContext.get(), 6, iPanel, PendingIntent.FLAG_UPDATE_CURRENT);
        bigView.setOnClickPendingIntent(R.id.iv_icon, panelIntent);
        smallView.setOnClickPendingIntent(R.id.iv_icon, panelIntent);
        bigView.setOnClickPendingIntent(R.id.progress_bar, panelIntent);
        //输入
        Intent iRight = new Intent();
        iRight.setAction(CONTROLLER_CMD_ACTION);
        iRight.setPackage(appContext.get().getPackageName());
        iRight.putExtra(CONTROLLER_TOKEN, cmdToken);
        // The raw key code goes into the extra unchanged; the receiver's default branch forwards
        // it to keyEvent.
        iRight.putExtra(CONTROLLER_CMD, 503);
        PendingIntent rightIntent = PendingIntent.getBroadcast(appContext.get(), 0, iRight, PendingIntent.FLAG_UPDATE_CURRENT);
        bigView.setOnClickPendingIntent(R.id.btn_right, rightIntent);
        smallView.setOnClickPendingIntent(R.id.btn_right, rightIntent);
        //播放/暂停
        Intent iPlay = new Intent();
        iPlay.setAction(CONTROLLER_CMD_ACTION);
        iPlay.setPackage(appContext.get().getPackageName());
        iPlay.putExtra(CONTROLLER_TOKEN, cmdToken);
        iPlay.putExtra(CONTROLLER_CMD, 504);
        PendingIntent playIntent = PendingIntent.getBroadcast(appContext.get(), 1, iPlay, PendingIntent.FLAG_UPDATE_CURRENT);
        bigView.setOnClickPendingIntent(R.id.btn_play, playIntent);
        smallView.setOnClickPendingIntent(R.id.btn_play, playIntent);
        //下一集
        Intent iNext = new Intent();
        iNext.setAction(CONTROLLER_CMD_ACTION);
        iNext.setPackage(appContext.get().getPackageName());
        iNext.putExtra(CONTROLLER_TOKEN, cmdToken);
        iNext.putExtra(CONTROLLER_CMD, CONTROLLER_NEXT_EPISODE);
        PendingIntent nextIntent = PendingIntent.getBroadcast(appContext.get(), 2, iNext, PendingIntent.FLAG_UPDATE_CURRENT);
        // The next-episode button is wired only in the big view.
        bigView.setOnClickPendingIntent(R.id.btn_next_episode, nextIntent);
        // 音量减
        Intent iVolumeDown = new Intent();
        iVolumeDown.setAction(CONTROLLER_CMD_ACTION);
        iVolumeDown.setPackage(appContext.get().getPackageName());
        iVolumeDown.putExtra(CONTROLLER_TOKEN, cmdToken);
        iVolumeDown.putExtra(CONTROLLER_CMD, 510);
        PendingIntent volumeDownIntent = PendingIntent.getBroadcast(appContext.get(), 3, iVolumeDown, PendingIntent.FLAG_UPDATE_CURRENT);
        bigView.setOnClickPendingIntent(R.id.btn_volumedown, volumeDownIntent);
        smallView.setOnClickPendingIntent(R.id.btn_volumedown, volumeDownIntent);
        // 音量加
        Intent iVolumeUp = new Intent();
        iVolumeUp.setAction(CONTROLLER_CMD_ACTION);
        iVolumeUp.setPackage(appContext.get().getPackageName());
        iVolumeUp.putExtra(CONTROLLER_TOKEN, cmdToken);
        iVolumeUp.putExtra(CONTROLLER_CMD, 509);
        PendingIntent volumeUpIntent = PendingIntent.getBroadcast(appContext.get(), 4, iVolumeUp, PendingIntent.FLAG_UPDATE_CURRENT);
        bigView.setOnClickPendingIntent(R.id.btn_volumeup, volumeUpIntent);
        smallView.setOnClickPendingIntent(R.id.btn_volumeup, volumeUpIntent);
        // 截屏
        Intent iCapture = new Intent();
        iCapture.setAction(CONTROLLER_CMD_ACTION);
        iCapture.setPackage(appContext.get().getPackageName());
        iCapture.putExtra(CONTROLLER_TOKEN, cmdToken);
        iCapture.putExtra(CONTROLLER_CMD, CONTROLLER_CAPTURE);
        PendingIntent captureIntent = PendingIntent.getBroadcast(appContext.get(), 5, iCapture, PendingIntent.FLAG_UPDATE_CURRENT);
        bigView.setOnClickPendingIntent(R.id.btn_capture, captureIntent);
        smallView.setOnClickPendingIntent(R.id.btn_capture, captureIntent);
    }


    /**
     * Posting again under the fixed ID replaces the shown notification, so repeated calls update
     * it instead of stacking new ones.
     */
    public void showNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notificationManager.notify(ID, notification);
        }
    }


    /**
     * Hides the play_text label before cancelling, so the next show starts without it.
     */
    public void hideNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setVisiblePlayText(View.INVISIBLE);
            notificationManager.cancel(ID);
        }
    }

    // 注册广播，用于接收点击信息
    private void initNotificationBR() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CONTROLLER_CMD_ACTION);
        // Registered at runtime on the application context; broadcasts arrive only until
        // cancelNotificationBR runs.
        appContext.get().registerReceiver(notificationReceiver, intentFilter);
    }

    //注销广播
    private void cancelNotificationBR() {
        appContext.get().unregisterReceiver(notificationReceiver);
    }

    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both the action and the token must match; an intent without the token extra gives
            // null and fails equals.
            if (CONTROLLER_CMD_ACTION.equals(action)
                    && cmdToken.equals(intent.getStringExtra(CONTROLLER_TOKEN))) {
                // A missing command extra gives 0, which the default branch only logs.
                int cmd = intent.getIntExtra(CONTROLLER_CMD, 0);
                switch (cmd) {
                    case CONTROLLER_CAPTURE: {
                        // Reported before any check, so taps later dropped by the 500 ms rule are
                        // still counted.
                        reportClick(KEY_CAPTURE);
                        // Three outcomes. If the TV app is not launched, it opens the controller
                        // screen with flags true,false and reports 0. If the app is launched but
                        // older than 1.4.0, it starts the app and opens the screen with
                        // false,true, reporting 1. If the version matches, it runs the capture
                        // after the interval check and reports 2.
                        if (TvUpdateUtil.INSTANCE.aiCheckRooLaunched()) {
                            // 此次点击有效(间隔大于500ms 才有效)
                            if (TvUpdateUtil.INSTANCE.isTVVersionMatch("1.4.0")) {
                                long now = System.currentTimeMillis();
                                // Example: taps at 10 000 and 10 300 ms are 300 apart, so the
                                // second is dropped and lastCaptureClick stays 10 000; a tap at 10
                                // 600 passes.
                                if (now - lastCaptureClick < 500) {
                                    BDLog.i(TAG, "can not click capture btn interval 500ms");
                                    break;
                                }
                                lastCaptureClick = now;
                                ReportHelper.reportTryCapture(4, 2);
                                ReportHelper.reportBeginCapture(4);
                                ControllerManager.instance.captureAndShowInfo();
                                EventBus.getDefault().post(new ForegroundCallbacks.CaptureClickStateEvent(true));
                            } else {
                                ReportHelper.reportTryCapture(4, 1);
                                // launchApk declares InterruptedException, so it runs on its own
                                // thread while the controller screen opens right away.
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
                                TelecontrollerActivity.startNewTaskActivity(context
                                        , "", ControllerManager.instance.isSupportKeyControl(), false, true);
                            }
                        } else {
                            TelecontrollerActivity.startNewTaskActivity(context
                                    , "", ControllerManager.instance.isSupportKeyControl(), true, false);
                            ReportHelper.reportTryCapture(4, 0);
                        }

                        break;
                    }
                    case CONTROLLER_START_TELEACTIVITY:
                        TelecontrollerActivity.startNewTaskActivity(context, "", ControllerManager.instance.isSupportKeyControl(), false, false);
                        // Closes the notification shade so the screen that was just opened can be
                        // seen.
                        collapseStatusBar(context);
                        ReportHelper.reportFunctionClick(15, ControllerNotifyUtil.class.getSimpleName());
                        break;
                    case CONTROLLER_NEXT_EPISODE:
                        RooTVHelper.instance.playNextEpisode();
                        ReportHelper.reportFunctionClick(13, ControllerNotifyUtil.class.getSimpleName());
                        break;
                    default:
                        // Any other nonzero code is a TV key: it is sent, the play icon is updated
                        // for code 504, and the tap is reported.
                        if (cmd != 0) {
                            ControllerManager.instance.keyEvent(cmd);
                            BDLog.i(TAG, "keyEvent : " + cmd);
                            changePlayImg(cmd);
                            reportClick(cmd);
                        } else {
                            BDLog.w(TAG, "CONTROLLER_CMD cmd is : " + cmd);
                        }
                        break;
                }
            }
        }
    };

    // 将click上报
    private void reportClick(int cmd) {
        // Maps a command code to a report id, for example 509 to 2 and 510 to 3; any code not
        // listed keeps -1 and is not reported.
        int what = -1;
        switch (cmd) {
            case 504:
                what = 8;
                break;
            case KEY_CAPTURE:
                what = 16;
                break;
            case 502:
                what = 6;
                break;
            case 503:
                what = 7;
                break;
            case 509:
                what = 2;
                break;
            case 510:
                what = 3;
                break;
        }
        if (what != -1) {
            ReportHelper.reportFunctionClick(what, ControllerNotifyUtil.class.getSimpleName());
        }
    }

    /**
     * Uses reflection on the "statusbar" system service. API 16 and lower call collapse, later
     * versions call collapsePanels, and any exception is only printed, which leaves the shade
     * open.
     */
    public static void collapseStatusBar(Context context) {
        try {
            Object statusBarService = context.getSystemService("statusbar");
            Method method = null;
            if (Build.VERSION.SDK_INT <= 16) {
                method = statusBarService.getClass().getMethod("collapse");
            } else {
                method = statusBarService.getClass().getMethod("collapsePanels");
            }
            method.invoke(statusBarService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 更新播放、暂停图标
    private void changePlayImg(int cmd) {
        if (cmd == 504) {
            resetPlay();
        }
    }

    /**
     * Sets the play selector while playing and the pause selector while paused; any other state
     * leaves the icon as it is. It only edits the views, so callers must post the notification
     * again to show the change.
     */
    private void resetPlay() {
        if (RooTVHelper.instance.getPlayStateStatus() == MediaControl.PlayStateStatus.Playing) {
            bigView.setImageViewResource(R.id.btn_play, R.drawable.btn_notify_play_selector);
            smallView.setImageViewResource(R.id.btn_play, R.drawable.btn_notify_play_selector);
        } else if (RooTVHelper.instance.getPlayStateStatus() == MediaControl.PlayStateStatus.Paused) {
            bigView.setImageViewResource(R.id.btn_play, R.drawable.btn_notify_pause_selector);
            smallView.setImageViewResource(R.id.btn_play, R.drawable.btn_notify_pause_selector);
        }
    }

    /**
     * After a connection, if showing is allowed, it resets the report flag, reports control model
     * 2, and posts the notification with the icon synced, progress zeroed and play text hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConnectSuccessEvent(AutoConnectService.ConnectSucEvent event) {
        if (isCanJudgeShow()) {
            ReportHelper.USED_NOTI_CONTROLLER = false;
            ReportHelper.reportControlModelShow(2);
            resetPlay();
            bigViewResetSeekView();
            setVisiblePlayText(View.INVISIBLE);
            showNotification();
        }
    }

    private void bigViewResetSeekView() {
        // Shows 00:00:00 for both times and an empty bar with max 100, and clears duration so
        // position updates leave the bar alone until a new duration arrives.
        bigView.setTextViewText(R.id.tv_control_position, secondToTime(0));
        bigView.setProgressBar(R.id.progress_bar, 100, 0, false);
        bigView.setTextViewText(R.id.tv_control_duration, secondToTime(0));
        duration = 0;
    }

    /**
     * Only View.VISIBLE, INVISIBLE or GONE are applied; any other int is ignored.
     */
    private void setVisiblePlayText(int isVisible) {
        if (isVisible == View.VISIBLE
                || isVisible == View.INVISIBLE
                || isVisible == View.GONE) {
            bigView.setViewVisibility(R.id.play_text, isVisible);
            smallView.setViewVisibility(R.id.play_text, isVisible);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePlayStateEvent(RooTVHelper.PlayStateChangeEvent event) {
        if (isCanJudgeShow()) {
            // While playing, only the play text is shown; otherwise the text is hidden and the
            // seek area zeroed. Both paths sync the icon and post again.
            if (RooTVHelper.instance.getPlayingState()) {
                resetPlay();
                setVisiblePlayText(View.VISIBLE);
                showNotification();
            } else {
                setVisiblePlayText(View.INVISIBLE);
                bigViewResetSeekView();
                resetPlay();
                showNotification();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConnectLostEvent(AutoConnectService.ConnectLostEvent event) {
        // Hides the notification without consulting isCanJudgeShow.
        hideNotification();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePositionEvent(RooTVHelper.PositionEvent event) {

        // Position is in ms. Example: position 90 000 with duration 360 000 shows 00:01:30, and
        // the bar gets 90000*100/360000 = 25 out of 100.
        if (isCanJudgeShow() && RooTVHelper.instance.getPlayingState()) {
            BDLog.i(TAG, "Position is " + event.position);
            bigView.setTextViewText(R.id.tv_control_position, secondToTime(event.position / 1000));
            if (duration != 0) {
                bigView.setProgressBar(R.id.progress_bar, 100, (int) (event.position * 100 / duration), false);
            }
            setVisiblePlayText(View.VISIBLE);
            showNotification();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDurationEvent(RooTVHelper.DurationEvent event) {

        if (isCanJudgeShow() && RooTVHelper.instance.getPlayingState()) {
            BDLog.i(TAG, "Duration is " + event.duration);
            // Only a changed duration updates the text and posts DurationStateChangeEvent, so
            // repeats of the same value do not start another next-episode check.
            if (event.duration != duration) {
                duration = event.duration;
                bigView.setTextViewText(R.id.tv_control_duration, secondToTime(event.duration / 1000));
                EventBus.getDefault().post(new DurationStateChangeEvent());// duration不同则抛事件更新下一集按钮
            }
            setVisiblePlayText(View.VISIBLE);
            showNotification();
        }
    }

    /**
     * Gate for every show path: true only when the controller is supported and the QuickCtrl
     * setting (default true) is on. Otherwise it also hides the notification, so turning the
     * setting off clears it at the next event.
     */
    private boolean isCanJudgeShow() {
        if (ControllerManager.instance.isSupportController()
                && AppConfig.INSTANCE.getValue(AppConfig.Type.QuickCtrl, true)) {
            return true;
        } else {
            hideNotification();
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdateDistinctEvent(DurationStateChangeEvent event) {
        // The return value is not used; visibility changes reach this class through
        // handlePlayBtnVisibleEvent.
        RooTVHelper.instance.getNextEpisodePlayBtnVisible();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePlayBtnVisibleEvent(RooTVHelper.NextEpisodePlayBtnVisibleEvent event) {
        // Changes only bigView and does not post again, so the change appears at the next
        // showNotification.
        if (event.visible) {
            bigView.setViewVisibility(R.id.btn_next_episode, View.VISIBLE);
        } else {
            bigView.setViewVisibility(R.id.btn_next_episode, View.GONE);
        }
    }

    /**
     * Splits whole seconds into zero-padded hours, minutes and seconds, for example 3725 gives
     * 01:02:05. Hours are not capped, so 100 hours or more print three digits.
     */
    private static String secondToTime(long secondTime) {
        int h = (int) (secondTime / 3600);
        int m = (int) (secondTime % 3600 / 60);
        int s = (int) (secondTime % 3600 % 60);
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s);
    }

    /**
     * Marker event with no data, posted here and handled by handleUpdateDistinctEvent.
     */
    static class DurationStateChangeEvent {
    }
}
