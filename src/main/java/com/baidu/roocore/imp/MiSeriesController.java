/*
 * Controls a device over a TCP connection to port 6091 at the given IP. connect opens the socket
 * on a ThreadManager thread, reports success through the weakly held callback, and starts a sender
 * loop that writes queued byte arrays and a reader loop that only records when data last arrived.
 * keyEvent maps key codes to fixed binary packets built from hex strings and queues them through
 * send. A session counter lets a sender loop left from an earlier connection hand packets back and
 * stop. disconnect ends the loops with a quit marker, stops the reader task and closes the socket.
 */
package com.baidu.roocore.imp;

import com.baidu.roocore.controller.IConnectable;
import com.baidu.roocore.controller.IKeyController;
import com.baidu.roocore.discovery.DiscoveryHelper;
import com.baidu.roocore.launcher.MiLauncher;
import com.baidu.roocore.projector.DLNAProjector;
import com.baidu.roocore.pusher.MiPusher;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.DataUtil;
import com.baidu.roocore.utils.ThreadManager;
import com.baidu.roocore.utils.TimerManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;

@Controller(brandModules = {"Xiaomi"},
        installTime = 10000,
        modules = {"android-979410d0d518801c",
                "rootv_\u5c0f\u7c73\u76d2\u5b50",
                "rootv_\u5c0f\u7c73\u7535\u89c6",
                "rootv_\u5c0f\u7c73\u5c0f\u76d2\u5b50",
                "milink"})
class MiSeriesController extends BaseController implements IConnectable,
        IKeyController {
    private static final String TAG = "MiSeriesController";

    // Each constant decodes its hex string into a new byte array on every call through
    // DataUtil.hexStr2Bytes, so a queued array is never shared with another send.
    enum MSGS {
        HELLO {
            byte[] getBytes() {
                return DataUtil.hexStr2Bytes("0400410100000006003a0100000000020000000103000000160400000000050000000006000000000700000000000000000800000000000000000affffffff0b00000000");
            }
        },

        VERSION {
            byte[] getBytes() {
                return DataUtil.hexStr2Bytes("05002f01010100000002002652656d6f746520436f6e74726f6c6c65722050726f746f636f6c2056657273696f6e20312e30");
            }
        },

        /**
         * 控制消息
         */
        UP {
            byte[] getBytes() {
                return DataUtil.hexStr2Bytes("040041010000006e003a0100000000020000000003000000130400000000050000000006000000000700000000000000000800000000000000000affffffff0b00000000");
            }
        },

        DOWN {
            byte[] getBytes() {
                return DataUtil.hexStr2Bytes("0400410100000070003a0100000000020000000003000000140400000000050000000006000000000700000000000000000800000000000000000affffffff0b00000000");
            }
        },

        LEFT {
            byte[] getBytes() {
                return DataUtil.hexStr2Bytes("0400410100000068003a0100000000020000000003000000150400000000050000000006000000000700000000000000000800000000000000000affffffff0b00000000");
            }
        },

        RIGHT {
            byte[] getBytes() {
                return DataUtil.hexStr2Bytes("040041010000003e003a0100000000020000000003000000160400000000050000000006000000000700000000000000000800000000000000000affffffff0b00000000");
            }
        },

        CENTER {
            byte[] getBytes() {
                return DataUtil.hexStr2Bytes("0400410100000062003a0100000000020000000003000000420400000000050000000006000000000700000000000000000800000000000000000affffffff0b00000000");
            }
        },

        BACK {
            byte[] getBytes() {
                return DataUtil.hexStr2Bytes("0400410100000005003a0100000000020000000003000000040400000000050000000006000000000700000000000000000800000000000000000affffffff0b00000000");
            }
        },

        MENU {
            byte[] getBytes() {
                return DataUtil.hexStr2Bytes("0400410100000082003a0100000000020000000003000000520400000000050000000006000000000700000000000000000800000000000000000affffffff0b00000000");
            }
        },

        HOME {
            byte[] getBytes() {
                return DataUtil.hexStr2Bytes("0400410100000090003a0100000000020000000003000000030400000000050000000006000000000700000000000000000800000000000000000affffffff0b00000000");
            }
        },

        VOLUME_UP {
            byte[] getBytes() {
                return DataUtil.hexStr2Bytes("0400410100000094003a0100000000020000000003000000180400000000050000000006000000000700000000000000000800000000000000000affffffff0b00000000");
            }
        },

        VOLUME_DOWN {
            byte[] getBytes() {
                return DataUtil.hexStr2Bytes("0400410100000096003a0100000000020000000003000000190400000000050000000006000000000700000000000000000800000000000000000affffffff0b00000000");
            }
        };

        abstract byte[] getBytes();
    }

    // Assigned by the connect worker and null before it runs, which is why disconnect checks it
    // before closing.
    private Socket socket;
    private volatile boolean isConnected = false;
    // Sentinel that the sender loop matches by identity; it is never written to the socket.
    private final byte[] quitByte = { (byte) 0xff };
    // Future of the reader loop started in recvThreads. disconnect stops it through ThreadManager
    // and nulls it, so a second disconnect skips this step.
    private Future heartBeatFuture;
    // disconnect stops this through TimerManager only when it is non-null, then nulls it.
    private Future judgeAliveFuture;
    private volatile boolean isRun = false;
    // Bumped on each connect so a send loop from an earlier session can tell it is stale.
    private volatile int sendSession = 0;
    // A deque rather than a queue so that a stale sender loop can put a taken packet back at the
    // head with addFirst and keep the original order.
    private final BlockingDeque<byte[]> packages = new LinkedBlockingDeque<byte[]>();

    // Starts at construction time, is reset by each connect, and is updated by the reader after
    // every successful read.
    private volatile long lastRecvTime = System.currentTimeMillis();
    private volatile long lastDetectTime;

    private MiSeriesController(DiscoveryHelper.DeviceItem item) {
        super(item, DLNAProjector.newInstance(item), MiPusher.newInstance(), MiLauncher.newInstance());
    }

    static MiSeriesController newInstance(DiscoveryHelper.DeviceItem item) {
        return new MiSeriesController(item);
    }

    // Returns 0 in both branches; results arrive through the callback. The ip argument, not the
    // device item, chooses the host. When already connected, success is re-reported to the earlier
    // callback and back is ignored.
    @Override
    public int connect(final String ip, final ICallBack back) {
        if (isConnected()) {
            BDLog.i(TAG, "had connected");
            ICallBack cb = callback.get();
            if (cb != null) {
                cb.onConnectSuc();
            }
        } else {
            // Clearing drops packets and any quit marker left from the previous session before the
            // new sender starts.
            packages.clear();
            // Incremented before the worker starts, so the sender loop created by this connect
            // captures the new value in startThreads.
            sendSession++;
            // Restarts the receive timestamp so the new session does not begin with the previous
            // session's time.
            lastRecvTime = System.currentTimeMillis();

            callback = new WeakReference<ICallBack>(back);
            isRun = true;

            ThreadManager.instance.start(new Runnable() {

                @Override
                public void run() {
                    try {
                        // A blocking connect on the worker thread. Any IOException, including a
                        // failed host lookup, goes to onConnectFailed and then disconnect.
                        socket = new Socket(ip, 6091);
                        isConnected = true;
                        ICallBack cb = callback.get();
                        if (cb != null) {
                            cb.onConnectSuc();
                        }
                        startThreads();
                        recvThreads();
                        judgeAlive();
                    } catch (IOException e) {
                        e.printStackTrace();
                        ICallBack cb = callback.get();
                        if (cb != null) {
                            cb.onConnectFailed();
                        }
                        disconnect();
                    }
                }
            });
        }
        return 0;
    }

    // The quit marker is added before isRun is cleared so that a sender blocked in take wakes up.
    // The socket is closed last so that a reader blocked in read throws. Any exception is
    // swallowed, and the method always returns 0.
    @Override
    public int disconnect() {
        try {
            // The callback field is null until the first connect assigns it.
            if (callback != null) {
                callback.clear();
            }
            packages.add(quitByte);
            isRun = false;
            isConnected = false;
            if (heartBeatFuture != null) {
                ThreadManager.instance.stop(heartBeatFuture);
                heartBeatFuture = null;
            }
            if (judgeAliveFuture != null) {
                TimerManager.instance.stopTimer(judgeAliveFuture);
                judgeAliveFuture = null;
            }
            if (socket != null) {
                socket.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    // Captures the session at start. For example, after a second connect, a loop holding 1 sees
    // sendSession 2 on its next take; it returns that packet to the head and exits, leaving it to
    // the loop holding 2.
    private void startThreads() {
        isRun = true;
        final int session = sendSession;
        ThreadManager.instance.start(new Runnable() {

            @Override
            public void run() {
                while (isRun) {
                    byte[] bytes = null;
                    try {
                        bytes = packages.take();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (bytes == null) continue;
                    // The session check runs before the quit check, so a stale loop returns even a
                    // quit marker to the deque instead of consuming it.
                    if (session != sendSession) {
                        // Hand the item back to the current session's loop and exit.
                        packages.addFirst(bytes);
                        break;
                    }
                    if (bytes == quitByte) {
                        break;
                    }
                    try {
                        // Bytes are written raw with no framing added. After a failure while still
                        // connected, notifyConnectLost leads to disconnect, which clears isRun and
                        // queues quitByte, so the loop ends.
                        socket.getOutputStream().write(bytes);
                    } catch (IOException e) {
                        e.printStackTrace();
                        BDLog.e(TAG, "xiaomi send thread error");
                        notifyConnectLost();
                    }
                }
            }
        });
    }

    // Reads up to 1024 bytes at a time and discards the content. Any successful read stamps
    // lastRecvTime, and end of stream (-1) reports the loss and ends the loop.
    private void recvThreads() {
        heartBeatFuture = ThreadManager.instance.start(new Runnable() {

            @Override
            public void run() {
                int readcount;
                byte[] buff = new byte[1024];
                while (isRun) {
                    try {
                        // heart beat not need process
                        readcount = socket.getInputStream().read(buff);
                        if (readcount != -1) {
                            lastRecvTime = System.currentTimeMillis();
                            BDLog.v(TAG, "recv : heartbeat");
                        } else {
                            notifyConnectLost();
                            break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        BDLog.e(TAG, "xiaomi recv thread error");
                        notifyConnectLost();
                    }
                }
            }
        });
    }

    private void judgeAlive() {
    }

    // The isConnected check makes a later call from the other loop, after the flag has been
    // cleared, do nothing. The callback is read before disconnect clears the reference.
    private void notifyConnectLost() {
        if (isConnected) {
            isConnected = false;
            ICallBack back = callback.get();
            if (back != null) {
                back.onConnectLost();
            }
            disconnect();
        }
    }

    // While disconnected, packets are dropped rather than queued. add never blocks because the
    // deque is unbounded.
    private void send(byte[] msg) {
        if (isConnected) {
            packages.add(msg);
        }
    }

    // 500 to 506 map to directions, OK, back and home; 509 and 510 map to volume; 511 maps to
    // menu. Any other code returns UNSUPPORT. 0 only means send was called; a loss after the check
    // drops the packet silently.
    @Override
    public int keyEvent(int keyCode) {
        if (!isConnected) {
            // not connected
            return ControllerManager.UNREADY;
        }
        switch (keyCode) {
            case 500:
                send(MSGS.UP.getBytes());
                break;
            case 501:
                send(MSGS.DOWN.getBytes());
                break;
            case 502:
                send(MSGS.LEFT.getBytes());
                break;
            case 503:
                send(MSGS.RIGHT.getBytes());
                break;
            case 504:
                send(MSGS.CENTER.getBytes());
                break;
            case 505:
                send(MSGS.BACK.getBytes());
                break;
            case 511:
                send(MSGS.MENU.getBytes());
                break;
            case 506:
                send(MSGS.HOME.getBytes());
                break;
            case 509:
                send(MSGS.VOLUME_UP.getBytes());
                break;
            case 510:
                send(MSGS.VOLUME_DOWN.getBytes());
                break;
            default:
                // key not supported
                return ControllerManager.UNSUPPORT;
        }

        return 0;
    }
}
