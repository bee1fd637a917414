/*
 * Controls one discovered device through DLNA projection together with the Adb pusher, launcher
 * and key controller. Connecting here is bookkeeping only: connect stores the callback, sets the
 * flag and creates the key controller for the given ip, then reports success at once. keyEvent
 * forwards codes to that key controller. disconnect clears the stored reference and the flag.
 */
package com.baidu.roocore.imp;

import android.util.Log;

import com.baidu.roocore.controller.IConnectable;
import com.baidu.roocore.controller.IKeyController;
import com.baidu.roocore.discovery.DiscoveryHelper;
import com.baidu.roocore.keycontroller.AdbKeyController;
import com.baidu.roocore.launcher.AdbLauncher;
import com.baidu.roocore.projector.DLNAProjector;
import com.baidu.roocore.pusher.AdbPusher;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

import java.lang.ref.WeakReference;

/**
 * Relinking is switched off; the brand and model lists keep their defaults.
 */
@Controller(supportReLink = false)
class AdbController extends BaseController implements IConnectable, IKeyController {
    private static final String TAG = "AdbController";

    /**
     * Volatile so that isConnected on any thread sees the latest connect or disconnect write.
     */
    private volatile boolean isConnect = false;

    /**
     * Declared again here, so within this class it hides the callback field inherited from
     * BaseController.
     */
    protected WeakReference<ICallBack> callback;
    private AdbKeyController keyController;

    private AdbController(DiscoveryHelper.DeviceItem device) {
        super(device, DLNAProjector.newInstance(device),
                AdbPusher.newInstance(),
                AdbLauncher.newInstance());
    }

    public static AdbController newInstance(DiscoveryHelper.DeviceItem device) {
        return new AdbController(device);
    }

    /**
     * Makes no network call and always returns 0; onConnectSuc fires synchronously on the calling
     * thread when a callback is given. Calling it again replaces the key controller.
     */
    @Override
    public int connect(String ip, ICallBack call) {
        callback = new WeakReference<>(call);
        isConnect = true;
        keyController = AdbKeyController.newInstance(ip);
        if(call != null) {
            call.onConnectSuc();
        }
        return 0;
    }

    @Override
    public int disconnect() {
        if( callback != null ) {
            callback.clear();
        }
        isConnect = false;
        return 0;
    }

    @Override
    public boolean isConnected() {
        return isConnect;
    }

    /**
     * Before the first connect there is no key controller, so every code yields UNSUPPORT;
     * afterwards the result comes straight from AdbKeyController.
     */
    @Override
    public int keyEvent(int keyCode) {
        return keyController != null ? keyController.keyEvent(keyCode) : ControllerManager.UNSUPPORT;
    }

    private static final ResponseListener res = new ResponseListener() {
        @Override
        public void onSuccess(Object object) {
            Log.i(TAG, "ResponseListener suc");
        }

        @Override
        public void onError(ServiceCommandError error) {
            Log.i(TAG, "ResponseListener error" + error);
        }
    };
}
