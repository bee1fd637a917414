/*
 * Sends remote key presses to a box as HTTP GET requests. keyEvent maps an input code and queues
 * the mapped value. A worker started by connect takes values from the queue and requests
 * /remote?key=N on port 7766 of the device address. connect opens no connection: it only marks the
 * controller connected, clears the queue, starts the worker and reports success. disconnect stops
 * the worker with a -1 sentinel.
 */
package com.baidu.roocore.imp;

import com.baidu.roocore.controller.IConnectable;
import com.baidu.roocore.controller.IKeyController;
import com.baidu.roocore.discovery.DiscoveryHelper;
import com.baidu.roocore.launcher.AdbLauncher;
import com.baidu.roocore.projector.DLNAProjector;
import com.baidu.roocore.pusher.AdbPusher;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.HttpUtil;
import com.baidu.roocore.utils.ThreadManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;

@Controller(modules = {"Set Top Box", "localhost.local.", "rootv_荣耀盒子", "rootv_华为盒子"}, supportReLink = false)
class HWHonorProController extends BaseController implements IConnectable, IKeyController {
    private static final String TAG = "HWHonorProController";
    private Future keyEventFuture;
    private LinkedBlockingQueue<Integer> keyEventQueue = new LinkedBlockingQueue<>();
    // A plain flag with no network check behind it; connect sets it and disconnect clears it.
    private boolean isConnected = false;
    // Taken from the device at construction. The worker uses this field, not the ip argument
    // passed to connect.
    private String ip;

    // Maps input key codes to the box's remote key values
    private final Map<Integer, Integer> keys = new HashMap<Integer, Integer>() {
        {
            put(500, 4);
            put(501, 2);
            put(502, 1);
            put(503, 3);
            put(504, 0);
            put(505, 5);
            put(506, 6);
            put(510, 10);
            put(509, 9);
            put(511, 7);
        }
    };

    private HWHonorProController(DiscoveryHelper.DeviceItem deviceItem) {
        super(deviceItem, DLNAProjector.newInstance(deviceItem), AdbPusher.newInstance(), AdbLauncher.newInstance());
        ip = deviceItem.getIpAddress();
    }

    public static HWHonorProController newInstance(DiscoveryHelper.DeviceItem deviceItem) {
        return new HWHonorProController(deviceItem);
    }

    private void notifyConnectLost() {
        // The flag guard makes the callback and disconnect run only once per connection.
        if (isConnected) {
            isConnected = false;
            IConnectable.ICallBack callBackT = callback.get();
            if (callBackT != null) {
                callBackT.onConnectLost();
            }
            disconnect();
        }
    }

    @Override
    public int keyEvent(int keycode) {
        // Unmapped codes return ControllerManager.UNSUPPORT. Mapped keys are queued whether or not a connection is
        // marked.
        Integer inner = keys.get(keycode);
        if (inner != null) {
            keyEventQueue.add(inner);
            return 0;
        }
        return ControllerManager.UNSUPPORT;
    }

    @Override
    public int connect(String ip, ICallBack callBack) {
        callback = new WeakReference<>(callBack);
        isConnected = true;
        // Clearing drops stale keys, including a leftover -1 sentinel that would otherwise stop
        // the new worker at once.
        keyEventQueue.clear();
        // The check keeps two workers from competing for one queue.
        if (keyEventFuture == null || keyEventFuture.isDone()) {
            keyEventFuture = ThreadManager.instance.start(keyEventRunnable);
        }
        if (callBack != null) {
            callBack.onConnectSuc();
        }
        return 0;
    }

    @Override
    public int disconnect() {
        if (callback != null) {
            callback.clear();
        }
        isConnected = false;
        if (keyEventFuture != null) {
            // -1 tells the key thread to stop
            keyEventQueue.add(-1);
            // cancel(false) does not interrupt the worker. It exits on the sentinel, after sending
            // any keys queued ahead of it.
            keyEventFuture.cancel(false);
            keyEventFuture = null;
        }
        return 0;
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }


    private final Runnable keyEventRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                while (true) {
                    // Blocks until a key arrives, so the thread sleeps while idle.
                    Integer key = keyEventQueue.take();
                    if (key == -1) {
                        break;
                    }
                    HttpUtil.HttpResult result = HttpUtil.get("http://" + ip + ":7766/remote?key=" + key);
                    // When the request yields no result, the key is dropped and the loop moves on.
                    if (result == null) {
                        continue;
                    }
                    if (result.code == 200) {
                        BDLog.i(TAG, "keyEvent suc!");
                    } else {
                        BDLog.e(TAG, "keyEvent fail" + result.response);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

}
