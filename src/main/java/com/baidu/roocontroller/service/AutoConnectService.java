/*
 * Runs a background service that turns device discovery results and connect requests into one
 * connection attempt at a time. Discovery callbacks post ConnDevEvent objects through EventBus,
 * and handleConnDevEvent queues them on connectAbleDevices, with FLAG_CONN and FLAG_TRY_CONN
 * requests at the front and automatic ones at the back. A worker thread running autoConnRunnable
 * takes requests one by one, starts connectRunnable, and then waits on connLock for up to 19
 * seconds. The controller's success and failure callbacks clear the queue, notify connLock so the
 * worker moves on, and post UI and reporting events. connectingDevice and connFlag are shared
 * between the worker, the connect thread and these callbacks.
 */
package com.baidu.roocontroller.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;

import com.baidu.roocontroller.activity.ConnectActivity;
import com.baidu.roocontroller.activity.TelecontrollerActivity;
import com.baidu.roocontroller.connectbutton.ConnectButtonPresenter;
import com.baidu.roocontroller.ipc.ConnectionServerHandler;
import com.baidu.roocontroller.mask.managebanner.ManageBanner;
import com.baidu.roocontroller.presenter.LocalActivityPresenter;
import com.baidu.roocontroller.utils.DeviceUtil;
import com.baidu.roocontroller.utils.ForegroundCallbacks;
import com.baidu.roocontroller.utils.NetStatus;
import com.baidu.roocontroller.utils.ToastHelper;
import com.baidu.roocontroller.utils.ToastHelper.ToastBuilder;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocontroller.videoplayer.TvUpdateUtil;
import com.baidu.roocontroller.videoplayer.VideoPlayerHelper;
import com.baidu.roocore.controller.IConnectable;
import com.baidu.roocore.discovery.DiscoveryHelper;
import com.baidu.roocore.discovery.DiscoveryHelper.DeviceItem;
import com.baidu.roocore.discovery.DiscoveryHelper.DeviceType;
import com.baidu.roocore.imp.ControllerManager;
import com.baidu.roocore.rootv.RooTVHelper;
import com.baidu.roocore.rootv.TVConnectionManager;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.ConnectThreadManager;
import com.baidu.roocore.utils.ThreadManager;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as both the connect callback handed to ControllerManager.connect and the discovery callback
 * handed to DiscoveryHelper.start.
 */
public class AutoConnectService extends Service implements IConnectable.ICallBack,
        DiscoveryHelper.ICallback {
    private static final String TAG = "AutoConnectService";
    /**
     * These are the request kinds carried in ConnDevEvent.flag. FLAG_AUTO connects only if the
     * device matches saved history. FLAG_CONN and FLAG_TRY_CONN connect unconditionally and jump
     * the queue. FLAG_QUIT ends the worker loop.
     */
    public static final int FLAG_CONN = 1;
    public static final int FLAG_AUTO = 2;
    public static final int FLAG_TRY_CONN = 3;
    public static final int FLAG_QUIT = 4;

    /**
     * Holds the string forms of saved devices from DeviceUtil. An automatic request proceeds only
     * when DeviceUtil.toString of its device equals one of these entries.
     */
    private List<String> connectHisDevices = new LinkedList<String>();
    /**
     * A blocking deque lets the worker's take() sleep while the deque is empty, and lets front
     * insertion give priority to some requests.
     */
    private LinkedBlockingDeque<ConnDevEvent> connectAbleDevices = new LinkedBlockingDeque<ConnDevEvent>();

    /**
     * Holds the request being handled. The worker thread writes it; connectRunnable, the result
     * callbacks and saveConSucDevice read it.
     */
    private ConnDevEvent connectingDevice;
    private Future autoConnFuture;
    /**
     * Runs on ConnectThreadManager for the request in connectingDevice.
     */
    private final Runnable connectRunnable = new Runnable() {

        @Override
        public void run() {
            // When the controller is not in try-connect state, this is a fresh connect that
            // registers this service as the callback.
            if (!ControllerManager.instance.isTryConnect()) {
                BDLog.i(TAG, "connectThread running");
                // Compares by reference. If the controller already holds this exact DeviceItem and
                // is connected, the success path runs directly, which releases the waiting worker
                // without reconnecting.
                if (ControllerManager.instance.getDevice() == connectingDevice.connectingDev
                    && ControllerManager.instance.isConnect()) {
                    // 可能和上一个设备一样
                    onConnectSuc();
                } else {
                    ControllerManager.instance.connect(connectingDevice.connectingDev,
                        AutoConnectService.this, connectingDevice.flag);

                }
            } else { // try connect
                // Handles the reconnect after a lost connection. It waits 5000 ms, then connects
                // with null in place of this service as the callback.
                try {
                    BDLog.i(TAG, "start try connect lost dlnaDevice");
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                BDLog.i(TAG, "trying connect lost dlnaDevice");
                ControllerManager.instance.connect(connectingDevice.connectingDev, null,
                    connectingDevice.flag);
            }
        }
    };

    /**
     * The worker waits on this monitor for a connect result, and onConnectSuc and onConnectFailed
     * wake it.
     */
    private final Object connLock = new Object();
    /**
     * True while the worker has started a connect and must wait. It is volatile because the result
     * callbacks reset it from other threads.
     */
    private volatile boolean connFlag = false;
    private final Runnable autoConnRunnable = new Runnable() {
        @Override
        public void run() {

            try {
                while (true) {
                    // 阻塞 等待连接设备
                    connectingDevice = connectAbleDevices.take();
                    // unInitDiscover pushes a FLAG_QUIT marker to end this loop.
                    if (connectingDevice.flag == FLAG_QUIT) {
                        break;
                    }
                    synchronized (connLock) {

                        // Requests taken while Wi-Fi is down are dropped, not requeued.
                        if (NetStatus.checkIsWifiConnected(AutoConnectService.this)) {

                            if (connectingDevice.flag == FLAG_AUTO) {
                                // 自动连接 寻找指定设备
                                for (int i = connectHisDevices.size() - 1; i >= 0; --i) {
                                    String device = connectHisDevices.get(i);
                                    if (DeviceUtil.toString(connectingDevice.connectingDev).compareTo(device) == 0
                                            && !ControllerManager.instance.isConnect()) {
                                        connFlag = true;
                                        ConnectThreadManager.instance.start(connectRunnable);
                                    }
                                }
                            } else if (connectingDevice.flag == FLAG_CONN) {
                                connFlag = true;
                                ConnectThreadManager.instance.start(connectRunnable);
                            } else if (connectingDevice.flag == FLAG_TRY_CONN) {
                                connFlag = true;
                                ConnectThreadManager.instance.start(connectRunnable);
                            } else if (connectingDevice.flag == FLAG_QUIT) {
                                break;
                            }
                            // Waits at most 19000 ms for onConnectSuc or onConnectFailed. wait()
                            // releases connLock so those callbacks can enter. After a timeout, the
                            // next request is taken whatever the outcome was.
                            if (connFlag) {
                                BDLog.i(TAG, "connLock wait");
                                connLock.wait(19000);
                                connFlag = false;
                            }
                        }
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // History is loaded before discovery starts, so the first onDiscovery calls can be matched
        // against it.
        updateHisData();
        initDiscover();
        BDLog.i(TAG, "auto connect service onCreate");
    }

    private void initDiscover() {
        EventBus.getDefault().register(this);
        DiscoveryHelper.instance.start(this);
        // Starts the worker only if there is none yet or the previous one was cancelled.
        if (autoConnFuture == null || autoConnFuture.isCancelled()) {
            autoConnFuture = ThreadManager.instance.start(autoConnRunnable);
        }
    }

    @Override
    public void onDestroy() {
        BDLog.i(TAG, "auto connect service onDestroy");
        unInitDiscover();
        super.onDestroy();
    }

    private void unInitDiscover() {
        EventBus.getDefault().unregister(this);
        DiscoveryHelper.instance.removeConnectListener(this);
        ControllerManager.instance.removeConnectListener(this);

        if (autoConnFuture != null) {
            // push puts the quit marker at the front, so the worker stops before any queued
            // request. cancel(false) does not interrupt a thread blocked in take(), so this marker
            // is what ends the loop.
            connectAbleDevices.push(new ConnDevEvent(new DeviceItem(),
                    FLAG_QUIT));
            autoConnFuture.cancel(false);
            autoConnFuture = null;
        }
    }

    @Override
    public @Nullable IBinder onBind(Intent intent) {
        // The service is only started, never bound; binding returns no interface.
        return null;
    }

    /**
     * Rebuilds the in-memory history from the devices DeviceUtil has saved.
     */
    private void updateHisData() {
        connectHisDevices.clear();
        connectHisDevices.addAll(DeviceUtil.INSTANCE.getDevices());
    }

    @Override
    public void onConnectSuc() {
        TVConnectionManager.INSTANCE.resetState();
        synchronized (connLock) {
            BDLog.i(TAG, "Connect succeed");

            // Reports both the model name of the requested device and the model name the
            // controller now reports.
            ReportHelper.reportLinkSuccess(connectingDevice.connectingDev.getModelName());
            ReportHelper.reportSupportLinkSuccess(ControllerManager.instance.getModelName());

            // In try-connect mode, only the controller state is restored and a result is reported;
            // no UI events are posted.
            if (!ControllerManager.instance.isTryConnect()) {
                if (connectingDevice.flag == FLAG_AUTO) {
                    ReportHelper.reportConnectResult(true,
                            ControllerManager.instance.isSupportController(), true,
                            ControllerManager.instance.getModelName());
                    // For automatic connects, if the TV-side app does not answer isAliveSyn at the
                    // controller's IP, a fixed package is launched on the TV. The launch runs on a
                    // new thread, so connLock is not held during it.
                    if (!RooTVHelper.isAliveSyn(ControllerManager.instance.getIp())) {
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
                    }
                } else if (connectingDevice.flag == FLAG_CONN) {
                    ReportHelper.reportConnectResult(true,
                            ControllerManager.instance.isSupportController(), false,
                            ControllerManager.instance.getModelName());
                }
                // This class's own ConnectSucEvent is handled by handleConnectSucEvent on the main
                // thread, which saves the device and shows a toast.
                EventBus.getDefault().post(new ConnectSucEvent());
                EventBus.getDefault().post(new ConnectActivity.ConnectSucEvent());
                EventBus.getDefault().post(new ConnectButtonPresenter.UpdateViewEvent());
                EventBus.getDefault().post(new ManageBanner.UpdateBannerEvent());
                EventBus.getDefault().post(new ConnectionServerHandler.ConnectSucEvent());
            } else {
                ControllerManager.instance.recoverTryConnState();
                ReportHelper.reportConnectResult(true,
                        ControllerManager.instance.isSupportController(), true,
                        ControllerManager.instance.getModelName());
            }
            BDLog.i(TAG, "connLock notifyAll");
            // Clearing the queue drops requests gathered during the attempt. Resetting connFlag
            // and calling notifyAll wakes the worker before its 19 second timeout.
            connectAbleDevices.clear();
            connFlag = false;
            connLock.notifyAll();
            VideoPlayerHelper.instance.queryTVAppsInfo();
            TvUpdateUtil.INSTANCE.init();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConnectSucEvent(ConnectSucEvent event) {
        saveConSucDevice();
        showConSucToast();
    }

    private void saveConSucDevice() {
        // A null device, an ARP device or an unknown-type device is never saved, so it never
        // enters history and is never auto-connected.
        DeviceItem connectSucDevice = connectingDevice.connectingDev;
        if (connectSucDevice == null
            || connectSucDevice.getType() == DeviceType.ARPDEVICE
            || connectSucDevice.getType() == DeviceType.UNKNOW) {
            return;
        }
        DeviceUtil.saveDevice(connectSucDevice);
        updateHisData();
    }

    private void showConSucToast() {
        // Builds the toast name. An empty friendly name falls back to a fixed word. Names longer
        // than 10 characters are cut: a 14-character name shows its first 10 characters followed
        // by "...".
        String devName = ControllerManager.instance.getFriendlyName();
        if (devName.compareTo("") == 0) {
            devName = "智能";
        }
        if (devName.length() > 10) {
            devName = devName.substring(0, 10);
            devName += "...";
        }
        // No toast is shown while the app is in the background.
        if (! ForegroundCallbacks.INSTANCE.isBackground()) {
            ToastHelper.showToast(new ToastBuilder(this).text("已连接" + devName + "设备")
                    .gravity(Gravity.CENTER), false);
        }

    }

    @Override
    public void onConnectFailed() {
        synchronized (connLock) {
            // Outside try-connect, the failure is reported with the same auto or manual split as
            // on success, and the UI refresh events are posted.
            if (!ControllerManager.instance.isTryConnect()) {
                if (connectingDevice.flag == FLAG_AUTO) {
                    ReportHelper.reportConnectResult(false,
                            ControllerManager.instance.isSupportController(), true,
                            ControllerManager.instance.getModelName());
                } else if (connectingDevice.flag == FLAG_CONN) {
                    ReportHelper.reportConnectResult(false,
                            ControllerManager.instance.isSupportController(), false,
                            ControllerManager.instance.getModelName());
                }

                EventBus.getDefault().post(new ConnectSucEvent());
                EventBus.getDefault().post(new ConnectActivity.ConnectSucEvent());
                EventBus.getDefault().post(new ConnectButtonPresenter.UpdateViewEvent());
                EventBus.getDefault().post(new ManageBanner.UpdateBannerEvent());
                EventBus.getDefault().post(new ConnectionServerHandler.ConnectSucEvent());
            } else {
                // A failed reconnect after a loss is treated as a lost connection: the controller
                // state is restored and lost events go to every listener.
                ControllerManager.instance.recoverTryConnState();
                EventBus.getDefault()
                        .post(new ConnectActivity.ConnectLostEvent
                                ());
                EventBus.getDefault().post(
                        new TelecontrollerActivity.ConnectLostEvent());
                EventBus.getDefault().post(new LocalActivityPresenter.ConnectLostEvent());
                EventBus.getDefault().post(
                        new ConnectButtonPresenter.UpdateViewEvent());
                EventBus.getDefault().post(
                        new ManageBanner.UpdateBannerEvent());
                EventBus.getDefault().post(
                        new ConnectionServerHandler.ConnectLostEvent());
                EventBus.getDefault().post(
                        new ConnectLostEvent());
            }

            BDLog.i(TAG, "connLock notifyAll");
            // Releases the worker the same way the success path does, after dropping the queued
            // requests.
            connectAbleDevices.clear();
            connFlag = false;
            connLock.notifyAll();
        }
    }

    @Override
    public void onConnectLost() {
        // Retries only when the controller is in try-connect mode, Wi-Fi is up, and the lost
        // device has a non-empty model name. The retry goes through handleConnDevEvent to the
        // front of the queue. Otherwise the loss is broadcast.
        if (ControllerManager.instance.isTryConnect() && NetStatus.checkIsWifiConnected(this) && ControllerManager.instance.getDevice() != null && !TextUtils.isEmpty(ControllerManager.instance.getDevice().getModelName())) {
            EventBus.getDefault().post(new ConnDevEvent(ControllerManager.instance
                    .getDevice(), AutoConnectService.FLAG_TRY_CONN));
            BDLog.i(TAG, "when break out try to relink.");
        } else {
            EventBus.getDefault().post(new ConnectActivity.ConnectLostEvent());
            EventBus.getDefault().post(new TelecontrollerActivity.ConnectLostEvent());
            EventBus.getDefault().post(new LocalActivityPresenter.ConnectLostEvent());
            EventBus.getDefault().post(new ConnectButtonPresenter.UpdateViewEvent());
            EventBus.getDefault().post(new ManageBanner.UpdateBannerEvent());
            EventBus.getDefault().post(new ConnectionServerHandler.ConnectLostEvent());
            EventBus.getDefault().post(new ConnectLostEvent());
        }
        ControllerManager.instance.recoverTryConnState();
        // Runs in both branches, after the retry request or the lost events have been posted.
        TvUpdateUtil.INSTANCE.destory();
    }

    @Override
    public void onDiscovery(CopyOnWriteArrayList<DeviceItem> devices) {
        // A null list is only logged, and nothing is queued.
        if (devices != null) {
            BDLog.v(TAG, "onDiscovery");
            addAutoConnDevices(devices);
            EventBus.getDefault().post(new ConnectActivity.UpdateDevicesEvent(devices));
            ReportHelper.reportSuccessFind();
        } else {
            BDLog.w(TAG, "onDiscovery function parmas is null");
        }
    }

    private void addAutoConnDevices(List<DeviceItem> devices) {
        // Queues automatic requests only when not connected, history is non-empty and Wi-Fi is up.
        // Every discovered device of a known type is queued, and matching against history happens
        // later in the worker.
        if (!ControllerManager.instance.isConnect() && connectHisDevices.size() > 0) {
            if (NetStatus.checkIsWifiConnected(this)) {
                BDLog.v(TAG, "addAutoConnDevices");
                if (devices != null) {
                    for (DeviceItem e : devices) {
                        if ((e.getType() == DeviceType.ARPDEVICE)
                            || (e.getType() == DeviceType.UNKNOW)) {
                            BDLog.i(TAG, "aprdevices do without auto connect");
                        } else {
                            EventBus.getDefault()
                                    .post(new ConnDevEvent(e,
                                            FLAG_AUTO));
                        }
                    }
                } else {
                    BDLog.w(TAG, "addAutoConnDevices function parmas is null");
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleConnDevEvent(ConnDevEvent devEvent) {
        if (devEvent.flag == FLAG_AUTO) {
            connectAbleDevices.add(devEvent);
        } else if (devEvent.flag == FLAG_CONN) {
            connectAbleDevices.addFirst(devEvent);
        } else if (devEvent.flag == FLAG_TRY_CONN) {
            connectAbleDevices.addFirst(devEvent);
        }
    }

    /**
     * Carries the target device and one of the FLAG_ values. It is posted on EventBus and then
     * queued.
     */
    public static class ConnDevEvent {
        DeviceItem connectingDev;
        int flag;

        public ConnDevEvent(DeviceItem dev, int f) {
            this.connectingDev = dev;
            this.flag = f;
        }
    }

    /**
     * An empty marker event; its handler here saves the device and shows the toast.
     */
    public static class ConnectSucEvent {

    }

    /**
     * An empty marker event posted when a connection is reported lost.
     */
    public static class ConnectLostEvent {

    }
}
