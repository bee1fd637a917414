/*
 * Controller for one model string that pairs DLNA projection with ADB pushing, launching and key
 * events. connect does no handshake: it sets a flag and reports success at once, and disconnect
 * clears the flag and the stored callback. The annotation turns off relinking after loss.
 */
package com.baidu.roocore.imp;

import com.baidu.roocore.controller.IConnectable;
import com.baidu.roocore.controller.IKeyController;
import com.baidu.roocore.discovery.DiscoveryHelper;
import com.baidu.roocore.keycontroller.AdbKeyController;
import com.baidu.roocore.launcher.AdbLauncher;
import com.baidu.roocore.projector.DLNAProjector;
import com.baidu.roocore.pusher.AdbPusher;

import java.lang.ref.WeakReference;

/**
 * 大麦盒子控制器
 */
@Controller(
        modules = {
                "rootv_大麦盒子"
        },
        supportReLink = false
)
public final class DamaiController extends BaseController implements IConnectable, IKeyController {

    private AdbKeyController keyController;
    private volatile boolean isConnect = false;
    private DamaiController(DiscoveryHelper.DeviceItem device) {
        super(device, DLNAProjector.newInstance(device),
                AdbPusher.newInstance(), AdbLauncher.newInstance());
        // Key events go to the IP the device had at construction; the ip later passed to connect
        // does not change it.
        keyController = AdbKeyController.newInstance(device.getIpAddress());
    }

    public static DamaiController newInstance(DiscoveryHelper.DeviceItem device) {
        return new DamaiController(device);
    }

    @Override
    public int keyEvent(int keyCode) {
        return keyController.keyEvent(keyCode);
    }

    @Override
    public int connect(String ip, ICallBack callBack) {
        callback = new WeakReference<>(callBack);
        // The flag is set before the callback runs, so isConnected already returns true inside
        // onConnectSuc.
        isConnect = true;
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
        isConnect = false;
        return 0;
    }

    @Override
    public boolean isConnected() {
        return isConnect;
    }
}
