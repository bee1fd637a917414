/*
 * Sends remote key presses to a box over HTTP. keyEvent maps an input code to the value the box
 * expects and queues it. A worker thread started by connect takes the values and requests /send on
 * port 8899. connect opens no socket: it marks the controller connected, clears the queue, starts
 * the worker if none is running and reports success. disconnect enqueues a -1 sentinel so the
 * worker leaves its loop.
 */
package com.baidu.roocore.imp;

import com.baidu.roocore.controller.IConnectable;
import com.baidu.roocore.controller.IKeyController;
import com.baidu.roocore.discovery.DiscoveryHelper;
import com.baidu.roocore.launcher.AdbLauncher;
import com.baidu.roocore.projector.DLNAProjector;
import com.baidu.roocore.pusher.AdbPusher;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.HttpClient;
import com.baidu.roocore.utils.HttpUtil;
import com.baidu.roocore.utils.ThreadManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

@Controller(modules = {"rootv_海美迪盒子"}, supportReLink = false)
class HimediaController extends BaseController implements IConnectable, IKeyController {
    private static final String TAG = "HimediaController";
    private Future keyEventFuture;
    private LinkedBlockingDeque<Integer> keyEventQueue = new LinkedBlockingDeque<>();
    // A plain flag with no network check behind it; connect sets it and disconnect clears it.
    private boolean isConnected = false;
    // Taken from the device at construction; the worker builds its URL from this field, not from
    // connect's argument.
    private String ip;

    // Maps input key codes to Android key codes sent to the box
    private final Map<Integer, Integer> keys = new HashMap<Integer, Integer>() {
        {
            put(500, 19);
            put(501, 20);
            put(502, 21);
            put(503, 22);
            put(504, 23);
            put(505, 4);
            put(506, 3);
            put(510, 25);
            put(509, 24);
            put(511, 82);
        }
    };

    private HimediaController(DiscoveryHelper.DeviceItem deviceItem) {
        super(deviceItem, DLNAProjector.newInstance(deviceItem), AdbPusher.newInstance(), AdbLauncher.newInstance());
        ip = deviceItem.getIpAddress();
    }

    public static HimediaController newInstance(DiscoveryHelper.DeviceItem deviceItem) {
        return new HimediaController(deviceItem);
    }

    private void notifyConnectLost() {
        // The flag guard lets the callback and disconnect fire only once per connection.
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
    public int connect(String ip, ICallBack callBack) {
        callback = new WeakReference<>(callBack);
        isConnected = true;
        // Clearing drops stale keys and any leftover -1 sentinel, which would otherwise end the
        // new worker immediately.
        keyEventQueue.clear();
        // A new worker starts only if none exists or the previous one has finished, so one queue
        // never has two consumers.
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
            // Cancelling without interrupting leaves the worker running until it takes the
            // sentinel, so keys queued before it are still sent.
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
                    Integer key = keyEventQueue.take();
                    if (key == -1) {
                        break;
                    }
                    // Each key is sent as one synchronous GET with a fixed t parameter. For
                    // example, input 500 maps to 19 and becomes send?key=19.
                    HttpUtil.HttpResult result = HttpUtil.get("http://" + ip + ":8899/send?key=" + key + "&t=1498198894");
                    if (result.code == 200) {
                        BDLog.i(TAG, "keyEvent suc!");
                    } else {
                        BDLog.e(TAG, result.response);
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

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

    // Fires the same request asynchronously through HttpClient, addressed from device rather than
    // the ip field; both callbacks only log.
    private void sendKey(int key) {
        HttpClient.instance.get("http://" + device.getIpAddress() + ":8899/send?key=" + String.valueOf(key) + "&t=1498198894", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                BDLog.i(TAG, "sendKey onFailure");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                BDLog.i(TAG, "sendKey onResponse");
            }
        });
    }
}
