/*
 * Acts as a remote control for a TV over a TCP socket on port 6091. connect opens the socket on a
 * pool thread; if the controller is still running, it starts three workers: a sender that drains
 * sendQueue, a receiver that treats any incoming bytes as a heartbeat, and a timer that declares
 * the link lost after more than 4 s of silence. keyEvent maps key codes to fixed byte payloads and
 * queues them. Any I/O failure or timeout goes to handleConnectionLost, which tells the listener
 * once and then calls disconnect to tear the session down.
 */
package com.baidu.roocore.imp;

import com.baidu.roocore.control.DeviceControl;
import com.baidu.roocore.control.RemoteController;
import com.baidu.roocore.device.DeviceHelper;
import com.baidu.roocore.service.ServiceHub;
import com.baidu.roocore.setting.Settings;
import com.baidu.roocore.utils.HexUtil;
import com.baidu.roocore.utils.RooLog;
import com.baidu.roocore.utils.ThreadManager;
import com.baidu.roocore.utils.TimerManager;
import com.connectsdk.device.ConnectableDevice;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;

class MiTVController extends BaseController implements RemoteController, DeviceControl {

    /**
     * Set only after the socket has opened, and cleared by disconnect and handleConnectionLost;
     * keyEvent and enqueue drop input while it is false.
     */
    private volatile boolean connected      = false;
    /**
     * Sentinel that disconnect pushes onto the queue. The sender compares by reference, so only
     * this exact array ends its loop, never a payload whose content happens to match.
     */
    private final    byte[]  stopSignal     = new byte[]{(byte) 0xff};
    /**
     * Loop flag for the sender and receiver. connect's worker also reads it under the object lock,
     * so a disconnect that arrives while the socket is opening makes the new socket close unused.
     */
    private volatile boolean running        = false;
    private          Future   receiveTask;
    private Future timeoutTimer;
    private final   BlockingDeque<byte[]> sendQueue       = new LinkedBlockingDeque<>();
    /**
     * Time of the previous heartbeat timer run. It starts at 0, so the first run can never report
     * a timeout: current minus 0 is far above the 5000 ms bound.
     */
    private volatile long           lastCheckTime   ;
    /**
     * Refreshed on every successful read and reset by connect, so each new session starts with the
     * full 4 s grace period.
     */
    private volatile long lastHeartbeatTime = System.currentTimeMillis();
    private Socket socket;

    private MiTVController(ConnectableDevice device) {
        super(device, DeviceHelper.getId(device), ServiceHub.getInstance(), Settings.getInstance());
    }

    static MiTVController create(ConnectableDevice device) {
        return new MiTVController(device);
    }

    @Override
    public int connect(final String address, ConnectListener listener) {
        if (isConnected()) {
            RooLog.i("MiTVController", "had connected");
            ConnectListener l = listenerRef.get();
            if (l != null) {
                l.onConnectSuc();
            }
            return 0;
        }

        // Drops leftover payloads and any stop sentinel from the previous session, so the new
        // sender neither stops at once nor replays old keys.
        sendQueue.clear();
        lastHeartbeatTime = System.currentTimeMillis();
        listenerRef = new WeakReference<>(listener);
        running = true;
        ThreadManager.instance.start(new Runnable() {
            @Override
            public void run() {
                try {
                    Socket s = new Socket(address, 6091);
                    // Pairs with the locked write in disconnect. If running was cleared while the
                    // socket was opening, the fresh socket is closed and no workers start.
                    synchronized (MiTVController.this) {
                        if (!running) {
                            s.close();
                            return;
                        }
                        socket = s;
                        connected = true;
                        ConnectListener l = listenerRef.get();
                        if (l != null) {
                            l.onConnectSuc();
                        }
                        // Workers start only after socket is assigned, because the sender and
                        // receiver both read that field.
                        startSendThread();
                        startReceiveThread();
                        startHeartbeat();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    ConnectListener l = listenerRef.get();
                    if (l != null) {
                        l.onConnectFailed();
                    }
                    // Tears down any partial state after a failed open; connected is still false,
                    // so no onConnectLost is sent.
                    disconnect();
                }

            }
        });
        return 0;
    }

    @Override
    public int disconnect() {
        try {
            if (listenerRef != null) {
                listenerRef.clear();
            }
            //队列中加入停止的信号
            sendQueue.add(stopSignal);
            // Clearing running under the lock orders this write against the check in connect's
            // worker thread.
            synchronized (this) {
                running = false;
            }
            connected = false;

            if (receiveTask != null) {
                ThreadManager.instance.stop(receiveTask);
                receiveTask = null;
            }
            if(timeoutTimer != null){
                TimerManager.instance.stopTimer(timeoutTimer);
                timeoutTimer = null;
            }

            // Closing the socket makes a receiver that is blocked in read throw. By then connected
            // is false, so handleConnectionLost returns without sending a second onConnectLost.
            socket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    private void startSendThread(){
        running = true;

        ThreadManager.instance.start(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    byte[] data = null;
                    try {
                        // take blocks until an item arrives. On interrupt, data stays null and the
                        // loop re-checks running.
                        data = sendQueue.take();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (data == null) {
                        continue;
                    }
                    if(data == stopSignal){
                        //收到停止信号，退出循环
                        break;
                    }
                    try {
                        // Writes each payload as is, with no extra framing.
                        socket.getOutputStream().write(data);
                    } catch (IOException e) {
                        e.printStackTrace();
                        RooLog.e("MiTVController", "xiaomi send thread error");
                        handleConnectionLost();
                    }

                }

            }
        });

    }

    private void startReceiveThread() {
        receiveTask = ThreadManager.instance.start(new Runnable() {
            @Override
            public void run() {
                // The content read is discarded; any received bytes count as a heartbeat.
                byte[] data = new byte[1024];
                while (running) {
                    try {
                        int len = socket.getInputStream().read(data);
                        // A result of -1 means end of stream and does not refresh the time, so the
                        // timer reports the loss once 4 s have passed.
                        if (len != -1) {
                            lastHeartbeatTime = System.currentTimeMillis();
                            RooLog.d("MiTVController","recv : heartbeat");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        RooLog.e("MiTVController", "xiaomi recv thread error");
                        handleConnectionLost();
                    }

                }
            }
        });
    }

    private void startHeartbeat() {
        // The 4000 ms value is used both as the silence threshold and as the value passed to
        // setTimer.
        final long timeout = 4000;
        timeoutTimer = TimerManager.instance.setTimer(new Runnable() {
            @Override
            public void run() {
                long current = System.currentTimeMillis();
                // Example with runs 4 s apart: lastHeartbeatTime is 1000, the previous check was
                // at 1200 and this run is at 5200. Then 4200 > 4000 and 4000 < 5000, so the link
                // is reported lost. The 5000 ms bound skips the verdict when the previous run was
                // long ago.
                if (current - lastHeartbeatTime > timeout
                        && current - lastCheckTime < 5000) {
                    RooLog.e("MiTVController", "xiaomi timeout");
                    handleConnectionLost();
                } else {
                    RooLog.d("MiTVController", "Xiao Mi is Alive");
                }
                lastCheckTime = System.currentTimeMillis();
            }
        }, timeout);
    }

    private void handleConnectionLost() {
        // Sender, receiver and timer may call this at the same time. The lock and the connected
        // check let only the first caller notify onConnectLost and disconnect.
        synchronized (this) {
            if (!connected) {
                return;
            }
            connected = false;
        }
        ConnectListener l = listenerRef.get();
        if (l != null) {
            l.onConnectLost();
        }
        disconnect();

    }

    private void enqueue(byte[] b) {
        // Payloads are dropped without notice when not connected.
        if (connected) {
            sendQueue.add(b);
        }
    }

    @Override
    public int keyEvent(int key) {
        if (!connected) {
            return ControllerManager.UNREADY;
        }
        switch (key) {
            case 504:
                enqueue(MSGS.CENTER.getBytes());
                return 0;
            case 500:
                enqueue(MSGS.UP.getBytes());
                return 0;
            case 501:
                enqueue(MSGS.DOWN.getBytes());
                return 0;
            case 502:
                enqueue(MSGS.LEFT.getBytes());
                return 0;
            case 503:
                enqueue(MSGS.RIGHT.getBytes());
                return 0;
            case 506:
                enqueue(MSGS.HOME.getBytes());
                return 0;
            case 505:
                enqueue(MSGS.BACK.getBytes());
                return 0;
            case 511:
                enqueue(MSGS.MENU.getBytes());
                return 0;
            case 509:
                enqueue(MSGS.VOLUME_UP.getBytes());
                return 0;
            case 510:
                enqueue(MSGS.VOLUME_DOWN.getBytes());
                return 0;
            default:
                return ControllerManager.UNSUPPORT;
        }
    }

    /**
     * One fixed payload per supported key; each getBytes call decodes its hex string again into a
     * new array.
     */
    enum MSGS {
        UP {
            @Override
            byte[] getBytes() {
                return HexUtil.hexToBytes("040041010000006e003a0100000000020000000003000000130400000000050000000006000000000700000000000000000800000000000000000affffffff0b00000000");
            }
        },
        DOWN {
            @Override
            byte[] getBytes() {
                return HexUtil.hexToBytes("0400410100000070003a0100000000020000000003000000140400000000050000000006000000000700000000000000000800000000000000000affffffff0b00000000");
            }
        },
        LEFT {
            @Override
            byte[] getBytes() {
                return HexUtil.hexToBytes("0400410100000068003a0100000000020000000003000000150400000000050000000006000000000700000000000000000800000000000000000affffffff0b00000000");
            }
        },
        RIGHT {
            @Override
            byte[] getBytes() {
                return HexUtil.hexToBytes("040041010000003e003a0100000000020000000003000000160400000000050000000006000000000700000000000000000800000000000000000affffffff0b00000000");
            }
        },
        CENTER {
            @Override
            byte[] getBytes() {
                return HexUtil.hexToBytes("0400410100000062003a0100000000020000000003000000420400000000050000000006000000000700000000000000000800000000000000000affffffff0b00000000");
            }
        },
        BACK {
            @Override
            byte[] getBytes() {
                return HexUtil.hexToBytes("0400410100000005003a0100000000020000000003000000040400000000050000000006000000000700000000000000000800000000000000000affffffff0b00000000");
            }
        },
        MENU {
            @Override
            byte[] getBytes() {
                return HexUtil.hexToBytes("0400410100000082003a0100000000020000000003000000520400000000050000000006000000000700000000000000000800000000000000000affffffff0b00000000");
            }
        },
        HOME {
            @Override
            byte[] getBytes() {
                return HexUtil.hexToBytes("0400410100000090003a0100000000020000000003000000030400000000050000000006000000000700000000000000000800000000000000000affffffff0b00000000");
            }
        },
        VOLUME_UP {
            @Override
            byte[] getBytes() {
                return HexUtil.hexToBytes("0400410100000094003a0100000000020000000003000000180400000000050000000006000000000700000000000000000800000000000000000affffffff0b00000000");
            }
        },
        VOLUME_DOWN {
            @Override
            byte[] getBytes() {
                return HexUtil.hexToBytes("0400410100000096003a0100000000020000000003000000190400000000050000000006000000000700000000000000000800000000000000000affffffff0b00000000");
            }
        };

        abstract byte[] getBytes();
    }
}
