/*
 * Keeps one process-wide connection to a discovered TV device and routes remote commands through
 * it. connect builds a controller for the device on a worker thread, swaps it into the volatile
 * currentContext, and relays the controller's success, failure or loss to weakly held observers.
 * The discovery and ARP listeners also disconnect and report loss when an UNKNOW device
 * disappears. Projection, media, key and push calls ask the current controller for the matching
 * capability and return UNREADY with no context or UNSUPPORT when the capability is missing, while
 * UDP messages go straight to the device IP through one shared client. init must run before
 * connect so the application context and UDP client are ready.
 */
package com.baidu.roocore.imp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.baidu.roocore.adblib.AdbConnectionManager;
import com.baidu.roocore.controller.IConnectable;
import com.baidu.roocore.controller.IController;
import com.baidu.roocore.controller.IKeyController;
import com.baidu.roocore.discovery.ArpDiscoveryManagerListener;
import com.baidu.roocore.discovery.DefaultDiscoveryListener;
import com.baidu.roocore.discovery.DiscoveryHelper;
import com.baidu.roocore.launcher.ILauncher;
import com.baidu.roocore.projector.IProjector;
import com.baidu.roocore.projector.ProjectionArguments;
import com.baidu.roocore.pusher.AdbPusher;
import com.baidu.roocore.pusher.IApkPusher;
import com.baidu.roocore.report.ReportHelp;
import com.baidu.roocore.rootv.RooTVHelper;
import com.baidu.roocore.service.ProjectionServer;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.ConnectThreadManager;
import com.baidu.roocore.utils.DebugUtil;
import com.baidu.roocore.utils.LocalIpUtil;
import com.baidu.roocore.utils.VersionHelper;
import com.baidu.roocore.utils.udp.command.InnerMsg;
import com.baidu.roocore.utils.udp.command.UdpClient;
import com.baidu.roocore.voice.IVoiceController;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.DLNAService;
import com.connectsdk.service.RooDLNAService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.config.ServiceDescription;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 控制器管理器
 * 管理当前连接设备的控制器（DLNA投屏、按键、推送、UDP命令等），
 * 具体控制命令可查看接口描述
 */
public enum ControllerManager implements IConnectable.ICallBack, IKeyController {
    /**
     * The single enum constant makes the manager a process-wide singleton created when the enum is
     * first used; it holds an application Context, hence the lint suppression.
     */
    @SuppressLint("StaticFieldLeak") instance
    ;
    private static final String TAG = "ControllerManager";
    /**
     * Returned by command methods when no device context exists yet.
     */
    public static final int UNREADY = -998;
    /**
     * Returned when a context exists but its controller lacks the needed capability.
     */
    public static final int UNSUPPORT = -999;
    private final ControllerFactory controllerFactory = new ControllerFactory();
    /**
     * Public flag; inside this class it is only cleared, by projection and setVideoInfo.
     */
    public boolean clickLockActivityClose = false;
    private Context applicationCtx;
    /**
     * Ip, controller and device of the current connection, replaced as a whole object so other
     * threads see a matching triple; null until the first connect gets past the model-name check.
     */
    private volatile ControllerContext currentContext;
    /**
     * Weak references so registration does not keep callbacks alive; copy-on-write lets
     * notifications iterate while listeners are added or removed. Cleared references stay in the
     * list and are skipped when notifying.
     */
    private final CopyOnWriteArrayList<WeakReference<IConnectable.ICallBack>> observers = new CopyOnWriteArrayList<>();
    private final ArpDiscoveryManagerListener arpListener = new ArpDiscoveryManagerListener() {
        @Override
        public void onArpDeviceUpdate(String ip) {
        }

        @Override
        public void onArpDeviceRemoved(String ip) {
            // Only an UNKNOW device is dropped here, and only when the removed IP equals its last
            // known IP and the link is still up, so loss is reported once.
            if (currentContext != null) {
                DiscoveryHelper.DeviceItem dev = currentContext.device;
                if (dev.getType() == DiscoveryHelper.DeviceType.UNKNOW && dev.getLastKnowIp().compareTo(ip) == 0) {
                    if (isConnect()) {
                        BDLog.e(TAG, "on ArpDevice removed!!!, so disconnect and notify lost");
                        ControllerManager.this.disconnect();
                        notifyConnectLost();
                    }
                }
            }
        }
    };

    public DiscoveryManagerListener getListener() {
        return listener;
    }

    public ArpDiscoveryManagerListener getArpListener() {
        return arpListener;
    }

    /**
     * Connect SDK discovery callbacks: reconnects a fallback controller when its device is
     * announced again, reports a port for some models, and drops UNKNOW devices whose DLNA entry
     * vanished.
     */
    private final DiscoveryManagerListener listener = new DefaultDiscoveryListener() {
        @Override
        public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
            if (currentContext != null) {
                if (isConnect() && currentContext.device.getIpAddress().compareTo(device.getIpAddress()) == 0) {
                    // When the connected device is announced again and its controller is only the
                    // ADB or default fallback, connect runs again so the factory builds a
                    // controller for it afresh; FLAG_OTHER_CONN marks this as not user-started.
                    if (isDefaultOrAdbDevice(currentContext.iController)) { // 尝试连接.
                        ControllerManager.this.connect(currentContext.device, null, FLAG_OTHER_CONN);
                        BDLog.i(TAG, "onDeviceAdded");
                    }
                }
            }

            // Model names containing a fixed vendor string get their DLNA service port reported;
            // devices without a DLNAService or description are skipped.
            if (device.getModelName().contains("Baidu")) {
                DLNAService services = (DLNAService) device.getServiceByClass(DLNAService.class);
                if (services != null) {
                    ServiceDescription description = services.getServiceDescription();
                    if (description != null) {
                        BDLog.e("baiduyingbang", "port : " + description.getPort());
                        ReportHelp.INSTANCE.reportBaiduyingbangPort(device.getModelName(), description.getPort());
                    }
                }
            }
        }

        @Override
        public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
        }

        @Override
        public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
            // Mirrors the ARP case for DLNA, but matches the removed device against the ip stored
            // in the context rather than the last known IP.
            if (currentContext != null && currentContext.device.getType() == DiscoveryHelper.DeviceType.UNKNOW) {
                if(isConnect() && currentContext.ip.compareTo(device.getIpAddress()) == 0){
                    ControllerManager.this.disconnect();
                    BDLog.e(TAG, "on dlnaDevice removed!!!, so disconnect and notify lost");
                    notifyConnectLost();
                }
            }
        }
    };

    /**
     * Exact class comparison, so subclasses of these two controllers do not count as fallbacks.
     */
    private boolean isDefaultOrAdbDevice(IController controller) {
        return controller.getClass() == AdbController.class
                || controller.getClass() == DefaultController.class;
    }

    public IController getCurrentController() {
        return currentContext == null ? null : currentContext.iController;
    }

    public DiscoveryHelper.DeviceItem getDevice() {
        return currentContext != null ? currentContext.device : null;
    }

    public String getIp() {
        return currentContext != null ? currentContext.ip : null;
    }

    /**
     * Controllers that are not IConnectable count as connected as soon as they are current;
     * connectable ones report their own state.
     */
    public boolean isConnect() {
        if (currentContext != null) {
            BaseController iController = currentContext.iController;
            if (iController != null) {
                return !(iController instanceof IConnectable) || ((IConnectable) iController).isConnected();
            }
        }
        return false;
    }

    public String getFriendlyName() {
        return currentContext != null ? currentContext.device.getFriendlyName() : "";
    }

    /**
     * Ignores null and the same object registered twice, so repeated connect calls with one
     * callback register it only once.
     */
    public void addConnectListener(IConnectable.ICallBack back) {
        if (back == null) return;
        for (WeakReference<IConnectable.ICallBack> re : observers) {
            if (re.get() == back)
                return;
        }
        observers.add(new WeakReference<>(back));
    }

    /**
     * Removes the first reference to the same object; passing null removes the first cleared
     * reference, if any. Removing inside the loop works because the iterator walks a snapshot.
     */
    public void removeConnectListener(IConnectable.ICallBack back) {
        for (WeakReference<IConnectable.ICallBack> re : observers) {
            if (re.get() == back) {
                observers.remove(re);
                break;
            }
        }
    }

    /**
     * 初始化控制器管理器
     *
     * @param ctx application ctx
     */
    public void init(Context ctx) {
        this.applicationCtx = ctx;
        // The UDP client is handed to RooTVHelper before being initialised with the application
        // context.
        RooTVHelper.instance.setUdpClient(client);
        client.init(applicationCtx);
    }

    /**
     * Set by onConnectLost when the lost controller allows relinking and the device type is
     * neither UNKNOW nor ARPDEVICE; read with isTryConnect and reset with recoverTryConnState.
     */
    private volatile boolean tryConn = false;

    public boolean isTryConnect() {
        return tryConn;
    }

    public void recoverTryConnState() {
        this.tryConn = false;
    }

    /**
     * Stored by connect and returned by getConnectFlag: 1 for a connection the user started by
     * clicking, 0 for others such as the reconnect in onDeviceAdded.
     */
    public static final int FLAG_CLICK_CONN = 1;
    public static final int FLAG_OTHER_CONN = 0;

    /**
     * 连接设备
     * 必须调用初始化方法后
     *
     * @param device 需要连接的设备
     *
     */
    public int connect(final DiscoveryHelper.DeviceItem device, final IConnectable.ICallBack callback, final int flag) {
        // Work runs through ConnectThreadManager, so the returned 0 only means the request was
        // handed off; results arrive through the callbacks.
        ConnectThreadManager.instance.start(new Runnable() {
            @Override
            public void run() {
                // The callback is registered first so it also hears the loss notice for an empty
                // model name.
                addConnectListener(callback);
                String modelName = device.getModelName();
                // An empty model name is rejected unless the device came from ARP scanning; in
                // that case the old connection is left in place.
                if (modelName.length() == 0 && device.getType() != DiscoveryHelper.DeviceType.ARPDEVICE) {
                    BDLog.e(TAG, "moduleName is null!");
                    notifyConnectLost();
                } else {
                    String ip = device.getIpAddress();
                    BaseController iController = controllerFactory.newController(applicationCtx, device, modelName);
                    ControllerContext controllerContext = new ControllerContext(ip, iController, device);
                    rememberConnDevFlag(flag);
                    // The old controller is disconnected before currentContext is replaced, so
                    // disconnect still reaches the previous controller.
                    disconnect();
                    if (controllerContext.iController instanceof IConnectable) {
                        // The context must be set before the controller's connect, because a
                        // controller may call back at once; DefaultController, for example, calls
                        // onConnectSuc inside connect.
                        currentContext = controllerContext;
                        RooTVHelper.instance.setIp(device.getIpAddress());
                        ((IConnectable) controllerContext.iController).connect(device.getIpAddress(), ControllerManager.this);
                    } else {
                        // Controllers that are not IConnectable have no handshake and are reported
                        // as connected straight away.
                        currentContext = controllerContext;
                        notifyConnectSuc();
                    }
                }
            }
        });
        return 0;
    }

    private volatile int connectFlag;

    private void rememberConnDevFlag(int flag) {
        this.connectFlag = flag;
    }

    /**
     * 断开当前设备的连接
     *
     * @return 0 if success
     */
    public int disconnect() {
        // UNREADY with no context, UNSUPPORT for controllers that cannot disconnect; the context
        // itself is kept, so getDevice and getIp still answer afterwards.
        return currentContext != null ? (currentContext.iController instanceof IConnectable ? ((IConnectable) currentContext.iController).disconnect() : UNSUPPORT)
                : UNREADY;
    }

    /**
     * Notifies live observers, then sends a UDP hello to the device.
     */
    private void notifyConnectSuc() {
        BDLog.i(TAG, "notifyConnectSuc");
        for (WeakReference<IConnectable.ICallBack> ref : observers) {
            IConnectable.ICallBack back = ref.get();
            if (back != null) back.onConnectSuc();
        }
        sayHello();
    }

    /**
     * Model name of the last device whose connect succeeded; getModelName returns it while
     * disconnected and it starts empty.
     */
    private String lastModuleName = "";

    @Override
    public void onConnectSuc() {
        BDLog.i(TAG, "onConnectSuc");
        DiscoveryHelper.DeviceItem dev = getDevice();
        if (dev != null)
            lastModuleName = dev.getModelName();
        else
            BDLog.e(TAG, "null in lastModuleName = device.getModelName()");
        notifyConnectSuc();
    }

    /**
     * Assumes a current context, which connect sets before calling the controller. The failed
     * controller is replaced by the factory's default or ADB controller for the same ip and
     * device, connected without a callback, so later commands still have a target; observers hear
     * the failure only after the swap.
     */
    private void notifyConnectFailed() {
        BDLog.i(TAG, "notifyConnectFailed");
        BaseController iController = ControllerFactory.createDefaultOrAdbDevice(currentContext.device);
        if (iController instanceof IConnectable) {
            ((IConnectable) iController).connect(currentContext.ip, null);
        }
        currentContext = new ControllerContext(currentContext.ip, iController, currentContext.device);
        for (WeakReference<IConnectable.ICallBack> ref : observers) {
            IConnectable.ICallBack back = ref.get();
            if (back != null) back.onConnectFailed();
        }
    }

    @Override
    public void onConnectFailed() {
        BDLog.i(TAG, "onConnectFailed");
        notifyConnectFailed();
    }

    private void notifyConnectLost() {
        BDLog.w(TAG, "notifyConnectLost");
        for (WeakReference<IConnectable.ICallBack> ref : observers) {
            IConnectable.ICallBack back = ref.get();
            if (back != null) back.onConnectLost();
        }
    }

    @Override
    public void onConnectLost() {
        BDLog.i(TAG, "onConnectLost");
        // The @Controller annotation on the current controller's class decides through
        // supportReLink whether a retry is flagged.
        Controller ctl = currentContext.iController.getClass().getAnnotation(Controller.class);

        // DamaiController and DefaultController both set supportReLink to false, so losing either
        // never sets tryConn.
        if (ctl.supportReLink()) { //只对非arp、非未知设备重试
            if(currentContext.device.getType() != DiscoveryHelper.DeviceType.UNKNOW
                    && currentContext.device.getType() != DiscoveryHelper.DeviceType.ARPDEVICE){
                BDLog.i(TAG, "try connect lost devices:" + currentContext.device.getType());
                tryConn = true;
            }
        }
        notifyConnectLost();
    }

    /**
     * 发送按键事件至设备
     *
     * @param keyCode keyCode 一般为{@link android.view.KeyEvent}中的键盘码
     *
     * @return 0 if success
     */
    @Override
    public int keyEvent(int keyCode) {
        // UNREADY with no context, UNSUPPORT when the controller is not an IKeyController,
        // otherwise the controller's own result.
        return currentContext != null ? (currentContext.iController instanceof IKeyController ? ((IKeyController) currentContext.iController).keyEvent(keyCode) : UNSUPPORT)
                : UNREADY;
    }

    public boolean isSupportKeyControl() {
        // Super mode from DebugUtil forces true whenever a context exists.
        return currentContext == null ? false : DebugUtil.isSuperMode() ? true : currentContext.iController instanceof IKeyController;
    }

    public boolean canControlNow() {
        // Same as isSupportKeyControl, except an ADB controller also needs
        // getExistingAdbConnection to return a connection for the current ip.
        return currentContext == null ? false : DebugUtil.isSuperMode() ? true : currentContext.iController instanceof IKeyController ? currentContext.iController instanceof AdbController ? (AdbConnectionManager.instance.getExistingAdbConnection(getIp()) == null ? false : true) : true : false;
    }

    public boolean isSupportController() {
        // Every controller except the fallback DefaultController counts, AdbController included.
        return currentContext == null ? false : !(currentContext.iController instanceof DefaultController);
    }

    public boolean isAdbController() {
        return currentContext != null && currentContext.iController instanceof AdbController;
    }

    /**
     * 根据文件路径推送文件，内部使用
     *
     * @param path  文件在系统中的路径
     * @param ctx   application ctx
     * @param badPusher 用户推送过程中的回调
     *
     * @return 0 if success,
     * @throws InterruptedException if has {@code InterruptedException}
     */
    @SuppressWarnings("UnusedParameters")
    private int pushApk(String path, final Context ctx, final IApkPusher.ICallBack badPusher) throws InterruptedException {
        // Delegates to the controller's pusher with the context ip; the ctx and callback are
        // passed through unchanged.
        if (currentContext != null) {
            IApkPusher pusher = currentContext.iController.getApkPusher();
            if (pusher != null) {
                return pusher.pushApk(currentContext.ip, path, ctx, badPusher);
            }
            return UNSUPPORT;
        }
        return UNREADY;
    }

    /**
     * 根据文件路径打开远端设备文件
     *
     * @param path 文件在系统中的路径
     * @throws InterruptedException if has {@code InterruptedException}
     *
     * @return 0 if success,
     */
    public int launchApk(String path, ILauncher.ICallBack callBack) throws InterruptedException {
        if (currentContext != null) {
            ILauncher launcher = currentContext.iController.getLauncher();
            if (launcher != null) {
                // The flag covers only the blocking launcher call; finally clears it even when the
                // launcher throws or is interrupted.
                launching = true;
                try {
                    return launcher.launchApk(currentContext.ip, path, applicationCtx, callBack);
                } finally {
                    launching = false;
                }
            }
            return UNSUPPORT;
        }
        return UNREADY;
    }

    /**
     * Written by launchApk on one thread and read through isLaunching on others, hence volatile.
     */
    private volatile boolean launching = false;

    /**
     * True while launchApk is starting the TV helper app through the current launcher.
     */
    public boolean isLaunching() {
        return launching;
    }

    /**********************************************************************
     *  以下接口都BaseController的实现类，API接口主要是用于DLNA投屏
     **********************************************************************/
    public int stopProjection(ResponseListener listener) {
        // This and the projector methods below share one pattern: UNREADY without a context,
        // UNSUPPORT when the controller has no projector, otherwise the projector's result.
        if (currentContext != null) {
            IProjector projector = currentContext.iController.getProjector();
            if (projector != null) {
                return projector.stopProjection(listener);
            }
            return UNSUPPORT;
        }
        return UNREADY;
    }

    /**
     * 手机视频到设备播放
     *
     * @param url      视频播放地址
     * @param title    视频标题
     * @param desc     视频描述
     * @param listener 投屏回调
     *
     * @return 0 if success,error code {@link #UNSUPPORT} or {@link #UNREADY}
     */
    @Deprecated
    public int projection(String url, String title, String desc, MediaPlayer.LaunchListener listener) {
        if (currentContext != null) {
            IProjector projector = currentContext.iController.getProjector();
            if (projector != null) {
                return projector.projection(url, title, desc, listener);
            }
            return UNSUPPORT;
        }
        return UNREADY;
    }

    /**
     * Replays whichever record is set: stored projection arguments first, then the last video-info
     * JSON; false if neither. projection and setVideoInfo each clear the other's record, so at
     * most one is set.
     */
    public boolean reprojection() {
        if (lastArg != null) {
            // replay is called on the stored arguments before they are sent again, with no launch
            // listener.
            lastArg.replay();
            projection(lastArg, null);
            return true;
        }
        if (lastStr != null) {
            setVideoInfo(lastStr);
            return true;
        }
        return false;
    }

    /**
     * Arguments of the last projection call, kept for reprojection.
     */
    ProjectionArguments lastArg;

    /**
     * * 手机视频到设备播放
     */
    public int projection(ProjectionArguments args, MediaPlayer.LaunchListener listener) {
        lastStr = null;
        // The arguments are recorded before the context check, so reprojection can resend them
        // even when this call returned UNREADY.
        this.lastArg = args;
        clickLockActivityClose = false;
        if (currentContext != null) {
            IProjector projector = currentContext.iController.getProjector();
            if (projector != null) {
                return projector.projection(args, listener);
            }
            return UNSUPPORT;
        }
        return UNREADY;
    }

    public int projectionNext(String next) {
        if (currentContext != null) {
            IProjector projector = currentContext.iController.getProjector();
            if (projector != null) {
                String ip = LocalIpUtil.getIp();
                String completeUrl = "http://" + ip + ":" + ProjectionServer.PORT + next;
                projector.setNextUri(completeUrl);
                // Returns 0 once a projector exists, since setNextUri gives no result here.
                return 0;
            }
            return UNSUPPORT;
        }
        return UNREADY;
    }

    public int getMediaInfo(MediaPlayer.MediaInfoListener listener) {
        if (currentContext != null) {
            IProjector projector = currentContext.iController.getProjector();
            if (projector != null) {
                return projector.getMediaInfo(listener);
            }
            return UNSUPPORT;
        }
        return UNREADY;
    }

    public int next() {
        if (currentContext != null) {
            IProjector projector = currentContext.iController.getProjector();
            if (projector != null) {
                return projector.next();
            }
            return UNSUPPORT;
        }
        return UNREADY;
    }

    public int voice(String cmd) {
        // Unlike the projector methods, a missing context also yields UNSUPPORT rather than
        // UNREADY.
        return currentContext != null && currentContext.iController instanceof IVoiceController ? ((IVoiceController) currentContext.iController).voice(cmd) : UNSUPPORT;
    }

    public int seek(long position) {
        if (currentContext != null) {
            IProjector projector = currentContext.iController.getProjector();
            if (projector != null) {
                return projector.seek(position);
            }
            return UNSUPPORT;
        }
        return UNREADY;
    }

    public int getPosition(MediaControl.DurationListener durationListener, MediaControl.PositionListener positionListener, MediaControl.PlayStateListener stateListener) {
        if (currentContext != null) {
            IProjector projector = currentContext.iController.getProjector();
            if (projector != null) {
                return projector.getPosition(durationListener, positionListener, stateListener);
            }
            return UNSUPPORT;
        }
        return UNREADY;
    }

    /**
     * Connected: the current device's model name, or the placeholder "empty model name!" when
     * blank. Disconnected: lastModuleName, which may be empty.
     */
    public String getModelName() {
        String modelName;
        if (isConnect()) {
            DiscoveryHelper.DeviceItem dev = getDevice();
            if (dev != null)
                modelName = dev.getModelName();
            else {
                modelName = "";
                BDLog.e(TAG, "null in lastModuleName = device.getModelName()");
            }

            if (TextUtils.isEmpty(modelName))
                modelName = "empty model name!";
        } else {
            modelName = lastModuleName;
        }
        return modelName;
    }

    public int sendVoiceInfo(String json) {
        BDLog.i("panbo", json);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException E) {
            E.printStackTrace();
        }

        if (currentContext != null) {
            // Audio control info goes to UDP_SERVER_PORT, the same port as hello and capture
            // messages.
            client.send(currentContext.ip, UdpClient.UDP_SERVER_PORT, InnerMsg.getMsg(InnerMsg.MSG_AUDIO_CONTROL_INFO, jsonObject));
            return 0;
        }
        return UNREADY;
    }

    public int captureAndShowInfo() {
        BDLog.i(TAG, "CaptureAndShowInfo");

        if (currentContext != null) {
            // No reply is awaited; 0 only means a context existed and the message was handed to
            // the UDP client.
            client.send(currentContext.ip, UdpClient.UDP_SERVER_PORT, InnerMsg.getMsg(InnerMsg.MSG_CAPTURE_AND_SHOWINFO, ""));
            return 0;
        }
        return UNREADY;
    }

    /**
     * Last JSON passed to setVideoInfo, resent by reprojection.
     */
    String lastStr;

    public int setVideoInfo(String json) {
        clickLockActivityClose = false;
        // Recorded before the context check so reprojection can resend it later even if this call
        // returned UNREADY.
        lastStr = json;
        lastArg = null;
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException E) {
            E.printStackTrace();
        }

        if (currentContext != null) {
            // Video info goes to COOPERATION_PORT, not the UDP_SERVER_PORT used for hello, voice
            // and capture messages.
            client.send(currentContext.ip, UdpClient.COOPERATION_PORT, InnerMsg.getMsg(InnerMsg.MSG_SET_VIDEO_INFO, jsonObject));
            return 0;
        }
        return UNREADY;
    }

    public int getInstalledApps(RooDLNAService.GetInstalledAppsListener listener) {
        if (currentContext != null) {
            // The listener is set on the shared UDP client before the request goes out, so the
            // reply has a target.
            client.setInstalledAppsListener(listener);
            client.send(currentContext.ip, UdpClient.COOPERATION_PORT, InnerMsg.getMsg(InnerMsg.MSG_GETINSTALLED_APPS, ""));
            return 0;
        }
        return UNREADY;
    }


    public int subscribePlayInfo(RooDLNAService.PlayInfoListener playInfoListener) {
        if (currentContext != null) {
            // Only registers the listener on the UDP client; nothing is sent to the device.
            client.setPlayInfoListener(playInfoListener);
            return 0;
        }
        return UNREADY;
    }

    /**
     * One UDP client for the manager's lifetime, shared with RooTVHelper in init.
     */
    private final UdpClient client = UdpClient.newInstance();

    private int sayHello() {
        BDLog.i(TAG, "say hello");
        if (currentContext != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("brand", Build.BRAND);
                jsonObject.put("manufacturer", Build.MANUFACTURER);
                jsonObject.put("version", VersionHelper.getAppVersion());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            client.send(currentContext.ip, UdpClient.UDP_SERVER_PORT, InnerMsg.getMsg(InnerMsg.MSG_HELLO, jsonObject));
            return 0;
        }
        return UNREADY;
    }

    public boolean isPushable() {
        // Only checks that the controller has a pusher; canPushNow also checks ADB reachability.
        return currentContext != null && currentContext.iController != null && currentContext.iController.getApkPusher() != null;
    }

    public boolean canPushNow() {
        if (currentContext != null) {
            BaseController iController = currentContext.iController;
            if (iController != null) {
                IApkPusher pusher = iController.getApkPusher();
                if (pusher != null) {
                    // ADB pushers need getAdbConnection with the application context to return a
                    // connection for the ip; any other pusher is treated as ready.
                    if (pusher instanceof AdbPusher) {
                        return AdbConnectionManager.instance
                                .getAdbConnection(currentContext.ip, applicationCtx) != null;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public boolean canPushNowAsync() {
        if (currentContext != null) {
            BaseController iController = currentContext.iController;
            if (iController != null) {
                IApkPusher pusher = iController.getApkPusher();
                if (pusher != null) {
                    // Same checks as canPushNow, but an ADB pusher only needs
                    // getExistingAdbConnection to find a connection for the ip.
                    if (pusher instanceof AdbPusher) {
                        return AdbConnectionManager.instance
                                .getExistingAdbConnection(currentContext.ip) != null;
                    }
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isDLNADevice() {
        // Needs a current context; true when the device item carries a DLNA device.
        return currentContext.device.getDlnaDevice() != null;
    }

    @Nullable
    public ILauncher getLauncher() {
        return currentContext != null ? currentContext.iController.getLauncher() : null;
    }

    @Nullable
    public IApkPusher getPusher() {
        return currentContext != null ? currentContext.iController.getApkPusher() : null;
    }

    @Nullable
    public ControllerContext getCurrentContext() {
        return currentContext;
    }

    public int getConnectFlag() {
        return connectFlag;
    }

    /**
     * Immutable triple for one connection; ip is the device address at connect time and stays
     * fixed while the context lives.
     */
    public static class ControllerContext {
        final String ip;
        final BaseController iController;
        final DiscoveryHelper.DeviceItem device;

        ControllerContext(String ip, BaseController iController, DiscoveryHelper.DeviceItem device) {
            this.ip = ip;
            this.iController = iController;
            this.device = device;
        }
    }

}
