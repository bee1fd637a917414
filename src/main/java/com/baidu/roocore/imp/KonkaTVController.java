/*
 * Sends remote key presses to a TV over a raw TCP socket on port 8001. connect opens the socket
 * synchronously and starts a worker thread. keyEvent refuses input until connected, maps the code
 * and queues it. The worker writes one 6-byte frame per key. A failed write reports the loss and
 * disconnects, and disconnect closes the socket and stops the worker through ThreadManager.
 */
package com.baidu.roocore.imp;

import com.baidu.roocore.controller.IConnectable;
import com.baidu.roocore.controller.IKeyController;
import com.baidu.roocore.discovery.DiscoveryHelper;
import com.baidu.roocore.launcher.AdbLauncher;
import com.baidu.roocore.projector.DLNAProjector;
import com.baidu.roocore.pusher.AdbPusher;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.ThreadManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;

@Controller(brandModules = {"konka"}, modules = {"rootv_康佳电视"})
class KonkaTVController extends BaseController implements IConnectable, IKeyController {
    private static final String TAG = "KonkaTVController";
    // Volatile because the worker loop reads it while disconnect clears it from another thread.
    private volatile boolean connected = false;
    private Socket socket;
    private Future keyThreadFuture;

    private LinkedBlockingDeque<Integer> keyEventQueue = new LinkedBlockingDeque<>();

    // Maps input key codes to the TV's key codes
    private static final Map<Integer, Integer> keys = new HashMap<Integer, Integer>() {
        {
            put(500, 103);
            put(501, 108);
            put(502, 105);
            put(503, 106);
            put(504, 28);
            put(505, 158);
            put(506, 102);
            put(510, 114);
            put(509, 115);
            put(511, 139);
        }
    };

    private KonkaTVController(DiscoveryHelper.DeviceItem deviceItem) {
        super(deviceItem, DLNAProjector.newInstance(deviceItem), AdbPusher.newInstance(), AdbLauncher.newInstance());
    }

    public static KonkaTVController newInstance(DiscoveryHelper.DeviceItem deviceItem) {
        return new KonkaTVController(deviceItem);
    }

    private Runnable keyEventHandlerRunnable = new Runnable() {
        @Override
        public void run() {
            // take() blocks, so the worker ends either on an InterruptedException or on seeing
            // connected false at the next pass.
            while (connected) {
                try {
                    Integer k = keyEventQueue.take();
                    // Key command frame; the last byte carries the key code
                    byte[] data = new byte[]{0x00, 0x02, 0x10, 0x03, 0x00, 0x00};
                    // byteValue keeps the low 8 bits, and every mapped value fits. For example,
                    // 500 maps to 103, giving the frame 00 02 10 03 00 67.
                    data[data.length - 1] = k.byteValue();
                    socket.getOutputStream().write(data);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed write means the socket is unusable. notifyConnectLost disconnects,
                    // and the break ends this worker.
                    notifyConnectLost();
                    break;
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    };

    private void notifyConnectLost() {
        // The guard leaves disconnect as the only place that clears connected, so the callback
        // fires once.
        if (connected) {
            ICallBack cb = callback.get();
            if (cb != null) {
                cb.onConnectLost();
            }
            disconnect();
        }
    }

    @Override
    public int keyEvent(int keycode) {
        if (!connected) {
            // Unlike the HTTP controllers, keys are refused with UNREADY until a socket is open.
            return ControllerManager.UNREADY;
        }
        Integer k = keys.get(keycode);
        if (k != null) {
            keyEventQueue.add(k);
            return 0;
        }
        return ControllerManager.UNSUPPORT;
    }

    @Override
    public int connect(String ip, ICallBack callBack) {
        // When already connected, success is reported at once and only the callback is replaced.
        // callBack must be non-null, because it is invoked directly.
        if (connected) {
            BDLog.i(TAG, "had connected");
            callBack.onConnectSuc();
            callback = new WeakReference<>(callBack);
            return 0;
        }
        try {
            // Blocks the calling thread until the socket connects or throws, and any exception is
            // reported through onConnectFailed.
            socket = new Socket(ip, 8001);
            connected = true;
            callBack.onConnectSuc();
        } catch (Exception e) {
            e.printStackTrace();
            connected = false;
            callBack.onConnectFailed();
        }

        if (connected) {
            callback = new WeakReference<>(callBack);

            // Stale keys from an earlier session are cleared before the worker starts.
            keyEventQueue.clear();
            keyThreadFuture = ThreadManager.instance.start(keyEventHandlerRunnable);
        }
        return 0;
    }

    @Override
    public int disconnect() {
        // The guard makes repeat calls do nothing. The flag is cleared before the socket closes,
        // so the worker's loop condition turns false.
        if (connected) {
            connected = false;
            if (callback != null) {
                callback.clear();
            }
            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (keyThreadFuture != null) {
                ThreadManager.instance.stop(keyThreadFuture);
            }
            keyThreadFuture = null;
        }
        return 0;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }
}
