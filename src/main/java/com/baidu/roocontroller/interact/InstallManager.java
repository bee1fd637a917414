/*
 * Gets the TV-side helper app running on the connected device. It first tries to launch the app;
 * if the app's service still does not answer, it pushes the bundled APK and keeps relaunching
 * until the service is detected. install() is the entry point and checks the per-IP failure count
 * and the isLaunching flag. installInternal cancels any earlier run and submits installRunnable to
 * a single-thread executor; after a push, pushCallback continues the work and starts CheckRunnable
 * on its own thread. Progress is reported only through EventBus ProgressEvents, where -1 hides the
 * bar, and the failure paths record the IP in PushDeviceManager.
 */
package com.baidu.roocontroller.interact;

import android.annotation.SuppressLint;
import android.content.Context;

import com.baidu.roocontroller.application.RooControllerApp;
import com.baidu.roocontroller.utils.ToastHelper;
import com.baidu.roocore.controller.IConnectable;
import com.baidu.roocore.controller.IController;
import com.baidu.roocore.event.InteractiveEvent;
import com.baidu.roocore.event.RooCoreBannerEvent;
import com.baidu.roocore.event.ShowInstallHintEvent;
import com.baidu.roocore.event.ShowInstallMethodEvent;
import com.baidu.roocore.imp.Controller;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.launcher.ILauncher;
import com.baidu.roocore.pusher.IApkPusher;
import com.baidu.roocore.pusher.IInteractive;
import com.baidu.roocore.pusher.MiPusher;
import com.baidu.roocore.report.ReportHelp;
import com.baidu.roocore.rootv.RooTVHelper;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.ChannelUtil;
import com.baidu.roocore.utils.udp.command.VideoInfoCmmand;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public enum InstallManager implements IConnectable.ICallBack {
    @SuppressLint("StaticFieldLeak")
    INSTANCE;

    private static final String TAG = "InstallManager";
    /**
     * Set on submission and again when the worker starts launching; cleared in installRunnable's
     * finally, on its early exit and on reconnect. install() reads it to reject overlapping
     * requests.
     */
    private boolean isLaunching = false;
    /**
     * One worker thread, so submitted install passes run one after another.
     */
    private final ExecutorService installExecutor = Executors.newSingleThreadExecutor();
    /**
     * Liveness poller started after a push; cancelInstall and each new installRunnable pass
     * interrupt it, so a new pass stops the previous poller.
     */
    private Thread checkThread;
    /**
     * Kept so cancelInstall can interrupt the running pass with cancel(true).
     */
    private volatile Future installFuture;
    /**
     * When true, installRunnable skips posting ShowInstallHintEvent; it is written just before
     * submit, so the worker sees the value for its own pass.
     */
    private volatile boolean isForce;
    private Context context;

    /**
     * Called by the pusher once the push ends. A reported failure is ignored if the helper service
     * already answers; otherwise the IP is marked failed, the alternative install method is
     * offered and the bar is hidden. On success, progress goes 70, then 71–85 over installTime,
     * then the app is launched, then 86–95 over 2 s, and CheckRunnable takes over.
     */
    private final IApkPusher.ICallBack pushCallback = new IApkPusher.ICallBack() {
        @Override
        public void onPushed(boolean success) throws InterruptedException {
            if (progressKeeper != null) {
                // Stops the repeating 50% progress task started before pushApk, so it cannot
                // overwrite the values set below.
                progressKeeper.cancel(true);
            }
            if (!success) {
                if (RooTVHelper.instance.isAlive()) {
                    BDLog.i(TAG, "suc is false, but push suc in fact");
                } else {
                    BDLog.i(TAG, "推送失败");
                    //设置安装失败的标志
                    PushDeviceManager.INSTANCE.add(ControllerManager.instance.getIp());
                    //弹出外部安装方式
                    EventBus.getDefault().post(new ShowInstallMethodEvent());
                    EventBus.getDefault().post(new RooCoreBannerEvent());
                    hidePushProgress();
                    return;
                }
            }
            setPushProgress(70);
            BDLog.i(TAG, "launch apk");
            int installTime = 0;
            IController controller = ControllerManager.instance.getCurrentController();
            if (controller != null) {
                // installTime comes from the @Controller annotation on the controller's class and
                // is split into 15 sleeps. For example, 3000 ms gives 15 × 200 ms with progress 71
                // to 85; with no controller it stays 0 and the loop does not pause.
                installTime = controller.getClass().getAnnotation(Controller.class).installTime();
            }
            BDLog.i(TAG, "wait launch apk time : " + installTime);
            for (int i = 0; i < 15; i++) {
                Thread.sleep(installTime / 15);
                setPushProgress(71 + i);
            }

            launchApk("com.baidu.rootv", null);

            for (int i = 0; i < 10; i++) {
                Thread.sleep(200);
                setPushProgress(86 + i);
            }
            //创建一个线程，不间断的发TV是否存活的判断
            checkThread = new Thread(new CheckRunnable(), "install_check");
            checkThread.start();
        }

        @Override
        public void onActive(IInteractive pusher) {
            // Only a MiPusher is forwarded as an InteractiveEvent; activation of any other pusher
            // is ignored.
            if (pusher instanceof MiPusher) {
                EventBus.getDefault().post(new InteractiveEvent(pusher));
            }
        }
    };
    /**
     * A separate scheduler, so the repeating progress task keeps running while the worker thread
     * is blocked in pushApk.
     */
    private ScheduledExecutorService progressKeeperScheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Repeats progress 50 every 3 s during the push; cancelled in pushCallback and in
     * installRunnable's finally.
     */
    private Future<?> progressKeeper;

    /**
     * The enum constructor runs once, on first access, and captures the application context used
     * for toasts, file paths and launch calls.
     */
    InstallManager() {
        BDLog.i(TAG, "init");
        context = RooControllerApp.getAppContext();
    }

    /**
     * One install pass on the executor thread. If the helper service already answers, it only
     * sends a report. Otherwise it launches the app while progress goes from 0 to 50, checks
     * again, and then either pushes the APK (pushCallback takes over from there) or reports that
     * the open succeeded.
     */
    private final Runnable installRunnable = new Runnable() {
        @Override
        public void run() {
            int connectFlag = ControllerManager.instance.getConnectFlag();
            // Abandons the pass when connectFlag is 1 but ControllerManager reports it cannot push
            // now.
            if (!ControllerManager.instance.canPushNow() && connectFlag == 1) {
                isLaunching = false;
                return;
            }
            if (checkThread != null) {
                checkThread.interrupt();
                checkThread = null;
            }
            //正常结束时不隐藏进度，由推送回调继续更新
            boolean completed = false;
            try {
                if (ControllerManager.instance.getCurrentContext() == null) {
                    // With no current device context the pass ends quietly and counts as
                    // completed, so the bar is not hidden.
                    completed = true;
                    return;
                }
                if (!RooTVHelper.isAliveSyn(ControllerManager.instance.getIp())) {
                    isLaunching = true;
                    BDLog.i(TAG, "roo dlna service not alive, then try launch");
                    if (!isForce) {
                        EventBus.getDefault().post(new ShowInstallHintEvent());
                    }
                    int launchTime = 0;
                    IController controller = ControllerManager.instance.getCurrentController();
                    if (controller != null) {
                        launchTime = controller.getClass().getAnnotation(Controller.class).launcherConnectDelay();
                    }
                    // launcherConnectDelay is split into 10 sleeps with progress 0–9, e.g. 2000 ms
                    // gives 10 × 200 ms; when the delay is 0, progress jumps straight to 10.
                    if (launchTime != 0) {
                        for (int i = 0; i < 10; i++) {
                            Thread.sleep(launchTime / 10);
                            setPushProgress(0 + i);
                        }
                    } else {
                        setPushProgress(10);
                    }
                    // Moves progress from 11 to 30 in 200 ms steps while launchApk blocks. When
                    // interrupted it jumps to 30, so the next stage starts from the same value.
                    Thread progress5Thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < 20; i++) {
                                try {
                                    Thread.sleep(200);
                                    setPushProgress(11 + i);
                                } catch (InterruptedException e) {
                                    setPushProgress(30);
                                    return;
                                }
                            }
                        }
                    }, "PushProgress_2");
                    progress5Thread.start();
                    try {
                        launchApk("com.baidu.rootv", null);
                    } finally {
                        progress5Thread.interrupt();
                        progress5Thread.join();
                    }
                    ReportHelp.INSTANCE.reportOpenApp(ControllerManager.instance.getModelName());
                    // Waits 20 × 150 ms = 3 s (progress 31–50) to give the launched app time to
                    // start before the recheck.
                    for (int i = 0; i < 20; i++) {
                        Thread.sleep(150);
                        setPushProgress(31 + i);
                    }
                    String ip = ControllerManager.instance.getIp();
                    if (!RooTVHelper.isAliveSyn(ip)) {
                        BDLog.i(TAG, "roo dlna service still not alive, try install");
                        ReportHelp.INSTANCE.reportPushApp(ControllerManager.instance.getModelName());
                        // Called before pushApk, which reads the APK at
                        // getFilesDir()/assets_rootv.apk.
                        RooTVHelper.makeSureRootvFileExists(InstallManager.this.context);
                        // First run after 3 s, then every 3 s, holding the bar at 50 while the
                        // push is in progress.
                        progressKeeper = progressKeeperScheduler.scheduleAtFixedRate(new ProgressKeeperRunnable(50), 3, 3, TimeUnit.SECONDS);

                        pushApk(InstallManager.this.context.getFilesDir() + File.separator + "assets_rootv.apk", InstallManager.this.context, pushCallback);
                    } else {
                        BDLog.i(TAG, "roo dlna service alive");
                        RooTVHelper.RooTvInfo info = RooTVHelper.getRooTvInfoSyn(ip);
                        if (info != null) {
                            ReportHelp.INSTANCE.reportOpenAppSuccess(ControllerManager.instance.getModelName(), info.getGuid(), info.getSv(), info.getV());
                        } else {
                            BDLog.i(TAG, "info is null");
                        }
                    }
                } else {
                    //如果后台服务存在，则不需要进行安装
                    BDLog.i(TAG, "this is roo dlna service , so need not install");
                    ReportHelp.INSTANCE.reportTvAlreadyStart(ChannelUtil.getChannel(InstallManager.this.context, "guanfang"), ControllerManager.instance.getModelName());
                }
                completed = true;
            } catch (InterruptedException e) {
                BDLog.w(TAG, "安装过程被中断");
                e.printStackTrace();
                //当安装过程被中断时，设置安装失败的标志
                PushDeviceManager.INSTANCE.add(ControllerManager.instance.getIp());
            } catch (IOException ioe) {
                BDLog.w(TAG, "拷贝文件发生异常");
                ioe.printStackTrace();
                //设置安装失败的标志
                PushDeviceManager.INSTANCE.add(ControllerManager.instance.getIp());
                EventBus.getDefault().post(new ShowInstallMethodEvent());
            } finally {
                BDLog.i(TAG, "install finish");
                if (progressKeeper != null) {
                    progressKeeper.cancel(true);
                }
                if (!completed) {
                    hidePushProgress();
                }
                isLaunching = false;
                EventBus.getDefault().post(new RooCoreBannerEvent());
            }
        }
    };

    /**
     * Refuses once PushDeviceManager reports three failures for the current IP. While a pass is
     * running it shows a toast instead of queuing another pass.
     */
    public void install(boolean isForce) {
        if (PushDeviceManager.INSTANCE.hasPushFailedThreeTimes(ControllerManager.instance.getIp())) {
            BDLog.w(TAG, "has tried three times, not again");
            return;
        }
        if (isLaunching) {
            ToastHelper.showToast(new ToastHelper.ToastBuilder(context).text("正在电视上安装袋鼠电视助手，请稍候"), false);
            return;
        }
        installInternal(isForce);
    }

    /**
     * 执行安装操作
     */
    private void installInternal(boolean isForceInstall) {
        int connectFlag = ControllerManager.instance.getConnectFlag();
        // Proceeds only when forced or when connectFlag is 1; otherwise the request is dropped
        // without notice.
        if (isForceInstall || (connectFlag == 1)) {
            // Cancelling first stops the old pass and poller before the new pass is submitted.
            cancelInstall();
            BDLog.i(TAG, "do install runnable");
            isLaunching = true;
            isForce = isForceInstall;
            installFuture = installExecutor.submit(installRunnable);
            EventBus.getDefault().post(new RooCoreBannerEvent());
        }
    }

    private void cancelInstall() {
        if (installFuture != null) {
            installFuture.cancel(true);
            installFuture = null;
        }
        if (checkThread != null) {
            checkThread.interrupt();
            checkThread = null;
        }
    }

    @SuppressWarnings("UnusedReturnValue")
    private int launchApk(String packageName, ILauncher.ICallBack callBack) throws InterruptedException {
        int code;
        if (ControllerManager.instance.getCurrentContext() != null) {
            ILauncher launcher = ControllerManager.instance.getLauncher();
            if (launcher != null) {
                code = launcher.launchApk(ControllerManager.instance.getIp(), packageName, context, callBack);
            } else {
                code = ControllerManager.UNSUPPORT;
            }
        } else {
            code = ControllerManager.UNREADY;
        }
        return code;
    }

    /**
     * The callback is handed over only when a pusher exists, so an UNSUPPORT or UNREADY result
     * never reaches pushCallback.
     */
    private int pushApk(String path, Context context, IApkPusher.ICallBack callBack) throws InterruptedException {
        int code;
        if (ControllerManager.instance.getCurrentContext() != null) {
            IApkPusher pusher = ControllerManager.instance.getPusher();
            if (pusher != null) {
                code = pusher.pushApk(ControllerManager.instance.getIp(), path, context, callBack);
            } else {
                code = ControllerManager.UNSUPPORT;
            }
        } else {
            code = ControllerManager.UNREADY;
        }
        return code;
    }

    public boolean isLaunching() {
        return isLaunching;
    }

    @Override
    public void onConnectSuc() {
        /**
         * Connect->
         * 如果新连接的设备已经安装，和之前操作的一致
         * 如果新连接的设备没有安装，则开始安装
         */
        cancelInstall();
        // Clearing isLaunching after the cancel lets install(false) pass its in-progress check for
        // the new device.
        isLaunching = false;
        install(false);
    }

    @Override
    public void onConnectFailed() {

    }

    @Override
    public void onConnectLost() {

    }

    /**
     * Polls up to 36 times, relaunching the app and waiting 5 s between checks (35 waits, about
     * 175 s). On the first check that finds the service alive, it reports and hides the bar. After
     * the second failed check (i == 1) it hides the bar and offers the alternative install method,
     * but keeps polling. If every check fails or the thread is interrupted, the IP is marked
     * failed.
     */
    private class CheckRunnable implements Runnable {

        @Override
        public void run() {
            try {
                //到这个阶段时，进度已经提高到最大了
                setPushProgress(99);
                for (int i = 0; i < 36; i++) {
                    if (RooTVHelper.instance.isAlive()) {
                        BDLog.i(TAG, "推送并拉起成功");
                        RooTVHelper.RooTvStartFirst startFirst = RooTVHelper.getRooTvStartFirst(ControllerManager.instance.getIp());
                        if (startFirst != null) {
                            ReportHelp.INSTANCE.reportStartWithin3Minu(ChannelUtil.getChannel(InstallManager.this.context,
                                    "guanfang"), String.valueOf(startFirst.getSc() == 1), ControllerManager.instance.getModelName());
                        } else {
                            BDLog.i(TAG, "startCount is null");
                        }
                        EventBus.getDefault().post(new RooCoreBannerEvent());
                        hidePushProgress();
                        return;
                    }

                    if (i == 1) {
                        BDLog.i(TAG, "推送成功，第一次检测拉起失败，继续检测");
                        hidePushProgress();
                        EventBus.getDefault().post(new ShowInstallMethodEvent());
                    }
                    EventBus.getDefault().post(new RooCoreBannerEvent());
                    // No relaunch or wait after the last check, so the failure is recorded at
                    // once.
                    if (i != 35) {
                        launchApk("com.baidu.rootv", null);
                        Thread.sleep(5000);
                    }
                }
                BDLog.i(TAG, "三分钟检测失败");
                //设置安装失败的标志
                PushDeviceManager.INSTANCE.add(ControllerManager.instance.getIp());
            } catch (InterruptedException e) {
                e.printStackTrace();
                BDLog.i(TAG, "三分钟检测被中断，失败");
                //设置安装失败的标志
                PushDeviceManager.INSTANCE.add(ControllerManager.instance.getIp());
                hidePushProgress();
            }
        }
    }

    //定时重复发送固定的进度值
    private static class ProgressKeeperRunnable implements Runnable {
        private final int progress;

        private ProgressKeeperRunnable(int progress) {
            this.progress = progress;
        }

        @Override
        public void run() {
            setPushProgress(progress);
        }
    }

    /**
     * Progress goes out only as an EventBus ProgressEvent. Values here range from 0 to 99, and -1
     * means hide.
     */
    private static void setPushProgress(int progress) {
        EventBus.getDefault().post(new VideoInfoCmmand.ProgressEvent(progress, "袋鼠电视助手"));
    }

    private static void hidePushProgress() {
        setPushProgress(-1);
    }
}
