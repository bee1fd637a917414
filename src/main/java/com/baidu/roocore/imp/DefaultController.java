/*
 * Fallback controller for the "default" module: DLNA projection plus ADB pushing and launching,
 * with no key control. connect never talks to the device; it marks itself connected and calls
 * onConnectSuc synchronously, which ControllerManager allows for by setting its context first.
 * disconnect clears the flag and the callback reference, and relinking is turned off.
 */
package com.baidu.roocore.imp;

import android.util.Log;

import com.baidu.roocore.controller.IConnectable;
import com.baidu.roocore.discovery.DiscoveryHelper;
import com.baidu.roocore.launcher.AdbLauncher;
import com.baidu.roocore.projector.DLNAProjector;
import com.baidu.roocore.pusher.AdbPusher;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

import java.lang.ref.WeakReference;

/**
 * 保底控制器
 */
@Controller(
        modules = {
                "default"
        },
        supportReLink = false
)
class DefaultController extends BaseController implements IConnectable {
    private static final String TAG = "DefaultController";
    private volatile boolean isConnect = false;
    // Held weakly so the controller does not keep its caller alive; a null callback is allowed, as
    // notifyConnectFailed passes one.
    protected WeakReference<ICallBack> callback;
    private DefaultController(DiscoveryHelper.DeviceItem device) {
        super(device,
                DLNAProjector.newInstance(device),
                AdbPusher.newInstance(),
                AdbLauncher.newInstance());
    }

    public static DefaultController newInstance(DiscoveryHelper.DeviceItem device) {
        return new DefaultController(device);
    }

    @Override
    public int connect(String ip, ICallBack callBack) {
        callback = new WeakReference<>(callBack);

        isConnect = true;
        // A null callback just skips the success call; isConnected still becomes true.
        if(callBack != null) {
            callBack.onConnectSuc();
        }
        return 0;
    }

    @Override
    public int disconnect() {
        if(callback != null){
            callback.clear();
        }
        // Returns 0 even when nothing was connected, so repeated disconnects are harmless.
        isConnect = false;
        return 0;
    }

    @Override
    public boolean isConnected() {
        return isConnect;
    }



    private static final ResponseListener res = new ResponseListener() {
        @Override
        public void onError(ServiceCommandError error) {
            Log.i("DefaultController", "ResponseListener error" + error);
        }

        @Override
        public void onSuccess(Object object) {
            Log.i("DefaultController", "ResponseListener suc");
        }
    };
}
