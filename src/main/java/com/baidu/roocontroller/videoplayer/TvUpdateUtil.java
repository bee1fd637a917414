/*
 * Singleton that tracks whether the TV helper app is reachable and which version it runs, and
 * drives the prompts shown when it is not. init schedules a TimerManager task that asks for the
 * helper's info while it is alive and a device is selected. onGetInfo stores the reported version,
 * which isTVVersionMatch compares later. The check methods return true only when
 * RooTVHelper.isAlive is true; otherwise they choose between toasts, background push checks and
 * posted events. The activity passed to the check or dialog methods goes into one shared weak
 * reference that showPush and background threads read later.
 */
package com.baidu.roocontroller.videoplayer;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.roocontroller.R;
import com.baidu.roocontroller.activity.LockScreenActivity;
import com.baidu.roocontroller.activity.VideoDetailActivity;
import com.baidu.roocontroller.application.RooControllerApp;
import com.baidu.roocontroller.fragment.AlertDialogFragment;
import com.baidu.roocontroller.interact.InstallManager;
import com.baidu.roocontroller.interact.PushDeviceManager;
import com.baidu.roocontroller.utils.ForegroundCallbacks;
import com.baidu.roocontroller.utils.ProjectionUtil;
import com.baidu.roocontroller.utils.ToastHelper;
import com.baidu.roocore.discovery.DiscoveryHelper;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.launcher.ILauncher;
import com.baidu.roocore.pusher.IInteractive;
import com.baidu.roocore.rootv.RooTVHelper;
import com.baidu.roocore.rootv.TVConnectionManager;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.TimerManager;
import com.baidu.roocore.utils.VersionNum;

import java.lang.ref.WeakReference;
import java.util.concurrent.Future;

import org.greenrobot.eventbus.EventBus;

/**
 * Description:
 * 电视助手检测更新工具类。
 */
public enum TvUpdateUtil implements RooTVHelper.GetRooTvInfoCallback {
    INSTANCE;
    private static final String TAG = "TvUpdateUtil";


    // 电视版本号。
    private String tvVersion = "";
    /**
     * Overwritten on each check or dialog call, so a background thread may see a later caller's
     * activity, or null.
     */
    private WeakReference<AppCompatActivity> ctx;
    private final String showVideoTag = "showVideoTag";
    /**
     * Guards against scheduling a second timer. destory clears it so init can run again.
     */
    private boolean isInit;

    private Future getRooTvInfo;

    /**
     * A second call before destory only logs.
     */
    public void init() {
        if (isInit) {
            BDLog.i(TAG, "TvUpdateUtil is already init");
            return;
        }
        isInit = true;
        // Registered with a 5 * 1000 ms value. Each run does nothing when the helper is not alive
        // or no device is selected.
        getRooTvInfo = TimerManager.instance.setTimer(new Runnable() {
            @Override
            public void run() {
                if (RooTVHelper.instance.isAlive()) {
                    DiscoveryHelper.DeviceItem item = ControllerManager.instance.getDevice();
                    if (item != null) {
                        // This singleton is the callback, so the result arrives in onGetInfo.
                        RooTVHelper.getRooTvInfoAsync(item.getIpAddress(), TvUpdateUtil.this);
                    }
                }
            }
        }, 5 * 1000);
    }

    /**
     * tvVersion keeps its last value after the timer is stopped.
     */
    public void destory() {
        if(getRooTvInfo!=null){
            TimerManager.instance.stopTimer(getRooTvInfo);
        }
        isInit=false;
    }

    /**
     * 电视助手是否安装且启动。
     *
     * @param appCompatActivity Context。
     */
    public boolean checkRooLaunched(AppCompatActivity appCompatActivity) {
        // A null activity counts as not launched and shows nothing.
        if (appCompatActivity == null) {
            return false;
        }
        ctx = new WeakReference<>(appCompatActivity);
        final Context context = RooControllerApp.getAppContext();
        boolean isConnected = RooTVHelper.instance.isAlive();
        // When not connected, the method returns false after one prompt: a toast event if an
        // install is under way, a relaunch if the TV was connected before, an event to the lock
        // screen if that is the caller, or else a push check.
        if (!isConnected) {
            if (InstallManager.INSTANCE.isLaunching()) {
                //正在电视上安装过程中。
                EventBus.getDefault().post(new ProjectionUtil.ToastEvent("\u6b63\u5728\u7535\u89c6\u4e0a\u5b89\u88c5\u888b\u9f20\u7535\u89c6\u52a9\u624b\uff0c\u8bf7\u7a0d\u5019"));
            } else {
                if (TVConnectionManager.INSTANCE.hasEverConnected()) {
                    //已经连接过，尝试拉起。
                    if (ctx.get() instanceof VideoDetailActivity) {
                        ToastHelper.showToast(new ToastHelper.ToastBuilder(context)
                                .duration(Toast.LENGTH_SHORT).text("\u6b63\u5728\u7535\u89c6\u4e0a\u6253\u5f00\u89c6\u9891"), false);
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // launchApk can block and throw InterruptedException, so it runs
                                // on a new thread. Its callback toasts only when the app is
                                // reported missing.
                                ControllerManager.instance.launchApk("com.baidu.rootv", new ILauncher.ICallBack() {
                                    @Override
                                    public void onLaunched(boolean appExists) {
                                        if (!appExists) {
                                            ToastHelper.showToast(new ToastHelper.ToastBuilder(context)
                                                    .duration(Toast.LENGTH_SHORT).text("\u888b\u9f20\u7535\u89c6\u52a9\u624b\u542f\u52a8\u5931\u8d25\uff0c\u8bf7\u5728\u7535\u89c6\u4e0a\u624b\u52a8\u6253\u5f00"), false);
                                        }
                                    }

                                    @Override
                                    public void onActive(IInteractive iInteractive) {

                                    }
                                });
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                } else {
                    if (!(ctx.get() instanceof LockScreenActivity)) {
                        //首次安装。
                        boolean isPushed = ControllerManager.instance.canPushNowAsync();
                        if (isPushed) {
                            showPush();
                        } else {
                            ToastHelper.showToast(new ToastHelper.ToastBuilder(context)
                                    .duration(Toast.LENGTH_SHORT).text("\u6b63\u5728\u68c0\u6d4b\u888b\u9f20\u7535\u89c6\u52a9\u624b"), false);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // Push is offered only if it is possible now and pushes to
                                    // this IP have not failed three times. Otherwise only the
                                    // video detail page gets the manual install dialog.
                                    if (ControllerManager.instance.canPushNow()
                                            && !PushDeviceManager.INSTANCE.
                                            hasPushFailedThreeTimes(ControllerManager.instance.getIp())) {
                                        showPush();
                                    } else {
                                        if (ctx.get() instanceof VideoDetailActivity) {
                                            VideoPlayerHelper.instance.postEvent(
                                                    new VideoPlayerHelper.ShowDialogEvent(VideoPlayerHelper.DialogType.INSTALL_ROO_MANUAL));
                                        }
                                    }
                                }
                            }).start();
                        }
                    } else {
                        //锁屏页需要处理事件，直接使用事件传递,通知锁屏Activity
                        EventBus.getDefault().post(new LockScreenActivity.ShowInstallTvKnowEvent(0));
                    }
                }
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * The video detail page gets an install dialog through VideoPlayerHelper. Any other activity,
     * or a cleared reference, gets a foreground window event on the default EventBus.
     */
    private void showPush() {
        if (ctx.get() instanceof VideoDetailActivity) {
            VideoPlayerHelper.instance.postEvent(
                    new VideoPlayerHelper.ShowDialogEvent(VideoPlayerHelper.DialogType.INSTALL_ROO));
        } else {
            // 通知前台Activity显示推送已发送。
            EventBus.getDefault().post(new ForegroundCallbacks.ShowTvInstallWindows(0));
        }
    }

    //手机直连的情况 监测电视助手是否安装
    public boolean teleCheckRooLaunched(AppCompatActivity appCompatActivity) {
        // Same flow as checkRooLaunched without the install-in-progress and relaunch branches.
        // Every caller except the lock screen goes to the push check, and all outcomes are
        // ShowTvInstallWindows events.
        if (appCompatActivity == null) {
            return false;
        }

        ctx = new WeakReference<>(appCompatActivity);
        boolean isConnected = RooTVHelper.instance.isAlive();

        if (!isConnected) {
            if (!(ctx.get() instanceof LockScreenActivity)) {
                //首次安装。
                boolean isPushed = ControllerManager.instance.canPushNowAsync();
                if (isPushed) {
                    EventBus.getDefault().post(new ForegroundCallbacks.ShowTvInstallWindows(0));
                } else {
                    final Context context = RooControllerApp.getAppContext();
                    ToastHelper.showToast(new ToastHelper.ToastBuilder(context)
                            .duration(Toast.LENGTH_SHORT).text("\u6b63\u5728\u68c0\u6d4b\u888b\u9f20\u7535\u89c6\u52a9\u624b"), false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (ControllerManager.instance.canPushNow()
                                    && !PushDeviceManager.INSTANCE.
                                    hasPushFailedThreeTimes(ControllerManager.instance.getIp())) {
                                // 通知前台Activity显示推送已发送。
                                EventBus.getDefault().post(new ForegroundCallbacks.ShowTvInstallWindows(0));
                            } else {
                                // The two-argument event marks that a push is not possible now or
                                // has failed three times for this IP.
                                EventBus.getDefault().post(new ForegroundCallbacks.ShowTvInstallWindows(0, 1));
                            }
                        }
                    }).start();
                }
            } else {
                //锁屏页需要处理事件，直接使用事件传递,通知锁屏Activity
                EventBus.getDefault().post(new LockScreenActivity.ShowInstallTvKnowEvent(0));
            }
            return false;
        } else {
            return true;
        }

    }

    /**
     * 电视助手是否安装且启动。
     *
     * @return 电视是否安装且启动。
     */
    public boolean aiCheckRooLaunched() {
        // Reports connection state only, with no prompts and no change to ctx.
        return RooTVHelper.instance.isAlive();
    }

    public boolean isTVVersionMatch(String tvVersionRequest) {
        // Returns false when VersionNum ranks the reported version below the request, or when
        // either version fails to parse. Otherwise it returns true.
        if (!TextUtils.isEmpty(tvVersion)) {
            try {
                VersionNum tvVersionNum = new VersionNum(tvVersion);
                VersionNum tvVersionRequestNum = new VersionNum(tvVersionRequest);
                if (tvVersionNum.compareTo(tvVersionRequestNum) < 0) {
                    return false;
                }
            } catch (Exception e) {
                return false;
            }

        }
        return true;
    }

    public void showTVUpdateDialog(AppCompatActivity activity, int type) {
        if (activity != null) {
            ctx = new WeakReference<>(activity);
            String content = "";
            // Types 0 to 3 select the message. Any other type leaves the content empty but still
            // shows the dialog.
            switch (type) {
                case 0:
                    content = ctx.get().getString(R.string.text_capture_tvversion_notmatch);
                    break;
                case 1:
                    content = ctx.get().getString(R.string.text_recognize_tvversion_notmatch);
                    break;
                case 2:
                    content = ctx.get().getString(R.string.text_race_compete_tvversion_notmatch);
                    break;
                case 3:
                    content = ctx.get().getString(R.string.text_tvversion_notmatch);
                    break;
            }
            // Looking the dialog up by tag lets repeated calls reuse one fragment, which is shown
            // again only if it is not already added.
            AlertDialogFragment mTVTopDialog = (AlertDialogFragment) ctx.get().
                    getSupportFragmentManager().
                    findFragmentByTag(showVideoTag);
            if (mTVTopDialog == null) {
                new AlertDialogFragment.Builder()
                        .setContentText(content)
                        .setSureText(ctx.get().getString(R.string.gotit))
                        .setStyle(2).build()
                        .show(ctx.get().
                                getSupportFragmentManager(), showVideoTag);
            } else {
                if (!mTVTopDialog.isAdded()) {
                    mTVTopDialog.show(ctx.get().
                            getSupportFragmentManager(), showVideoTag);
                }
            }
        }
    }

    @Override
    public void onGetInfo(RooTVHelper.RooTvInfo rooTvInfo) {
        // A null info leaves the previous version in place.
        if (rooTvInfo != null) {
            tvVersion = rooTvInfo.getV();
        }
    }
}
