/*
 * Controls a device over UDP. connect creates a datagram socket on a ThreadManager thread, reports
 * success through the weakly held callback, and starts a sender loop and a receiver loop. keyEvent
 * maps key codes to fixed JSON command payloads. send wraps each payload in a packet for port 9900
 * at the device's IP and queues it. disconnect queues a quit marker, clears the flags and closes
 * the socket, which together end both loops. A failure in either loop goes through
 * notifyConnectLost, which reports the loss and then disconnects.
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
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 支持乐视电视
 */

@Controller(modules = {
        "dpkk",
        "NEWC1S3e4d.local.",
        "rootv_\u4e50\u89c6\u76d2\u5b50",
        "rootv_\u4e50\u89c6\u7535\u89c6"},
        supportReLink = false)
class LetvController extends BaseController implements IConnectable,
        IKeyController {
    private static final String TAG = "LetvController";

    // Each constant builds a new byte array on every call, using the platform default charset
    // because getBytes takes no argument. Most constants carry a single CONTROL_ACTION field.
    private static enum MSGS {

        INST {
            byte[] getBytes() {
                return "{\"CONTROL_ACTION\":\"install_package\",\"InstallId\":\"{\"app_name\":\"wukong\",\"apk_url\":\"http://yaokong.wukongtv.com/appstore/yaokong.php?p=phonetv&brand=letv\",\"apk_package\":\"com.wukongtv.wkhelper\"},\"}".getBytes();
            }
        },

        UP {
            byte[] getBytes() {
                return "{\"CONTROL_ACTION\":\"up\"}".getBytes();
            }
        },

        DOWN {
            byte[] getBytes() {
                return "{\"CONTROL_ACTION\":\"down\"}".getBytes();
            }
        },

        LEFT {
            byte[] getBytes() {
                return "{\"CONTROL_ACTION\":\"left\"}".getBytes();
            }
        },

        RIGHT {
            byte[] getBytes() {
                return "{\"CONTROL_ACTION\":\"right\"}".getBytes();
            }
        },

        CENTER {
            byte[] getBytes() {
                return "{\"CONTROL_ACTION\":\"ok\"}".getBytes();
            }
        },

        BACK {
            byte[] getBytes() {
                return "{\"CONTROL_ACTION\":\"return\"}".getBytes();
            }
        },

        MENU {
            byte[] getBytes() {
                return "{\"CONTROL_ACTION\":\"menu\"}".getBytes();
            }
        },

        HOME {
            byte[] getBytes() {
                return "{\"CONTROL_ACTION\":\"home\"}".getBytes();
            }
        },

        VOLUME_UP {
            byte[] getBytes() {
                return "{\"CONTROL_ACTION\":\"volume_up\"}".getBytes();
            }
        },

        VOLUME_DOWN {
            byte[] getBytes() {
                return "{\"CONTROL_ACTION\":\"volume_down\"}".getBytes();
            }
        };

        abstract byte[] getBytes();
    }

    // Created on the connect worker thread and used by both loops and by disconnect. It is null
    // until that thread runs, so a disconnect before then reaches close with null; the exception
    // is caught after the flags have already been cleared.
    private DatagramSocket mUdpSocket;

    // Set only by the connect worker once the socket exists. keyEvent refuses keys until then, and
    // notifyConnectLost checks it so that a call after the flag has been cleared does nothing.
    private volatile boolean isConnected = false;
    // Unbounded, so put never blocks here. connect clears it, so a quit marker left by an earlier
    // disconnect cannot stop the new sender loop at once.
    private LinkedBlockingQueue<DatagramPacket> mUdpMessageQueue = new LinkedBlockingQueue<DatagramPacket>();

    // Loop condition for both worker loops. It is set true before the connect worker starts and
    // set false by disconnect.
    private volatile boolean isRun = false;

    // Sentinel that the sender loop matches by identity and never sends, so its one-byte content
    // is never read.
    private final DatagramPacket quitDatagramPacket = new DatagramPacket(new byte[]{(byte) 0xff}, 1);

    private LetvController(DiscoveryHelper.DeviceItem item) {
        // Projection, pushing and launching go to the components passed here; this class adds the
        // UDP key channel on top of them.
        super(item, DLNAProjector.newInstance(item), AdbPusher.newInstance(), AdbLauncher.newInstance());
    }

    static LetvController newInstance(DiscoveryHelper.DeviceItem item) {
        return new LetvController(item);
    }

    // Returns 0 in both branches; the real outcome arrives later through the callback. When
    // already connected, it re-reports success to the callback stored by the earlier connect, and
    // the back argument is ignored.
    @Override
    public int connect(String ip, final ICallBack back) {
        if (isConnected()) {
            BDLog.i(TAG, "had connected");
            ICallBack cb = callback.get();
            if (cb != null) {
                cb.onConnectSuc();
            }
        } else {
            // Clearing first drops stale packets and any leftover quit marker. Without it, old
            // keys would be sent to the device or the new sender would stop immediately.
            mUdpMessageQueue.clear();
            callback = new WeakReference<ICallBack>(back);
            isRun = true;

            ThreadManager.instance.start(new Runnable() {

                @Override
                public void run() {
                    try {
                        // The no-argument constructor binds to any free local port and connects to
                        // no peer, so each packet carries its own address, set in send.
                        mUdpSocket = new DatagramSocket();
                        // The flag is set before the callback and before the loops start, so keys
                        // pressed inside onConnectSuc are already queued and get sent once the
                        // sender loop runs.
                        isConnected = true;
                        ICallBack back = callback.get();
                        if (back != null) {
                            back.onConnectSuc();
                        }
                        startThreads();
                    } catch (IOException e) {
                        e.printStackTrace();
                        notifyConnectFailed();
                    }
                }
            });
        }
        return 0;
    }

    // Reads the callback before calling disconnect, because disconnect clears the weak reference.
    private void notifyConnectFailed() {
        ICallBack back = callback.get();
        if (back != null) {
            back.onConnectFailed();
        }
        disconnect();
    }

    // Called from both loops. For example, when the sender fails and disconnects, the receiver
    // then fails on the closed socket, finds isConnected false and returns without a second
    // report.
    private void notifyConnectLost() {
        BDLog.i(TAG, "leshi tv notifyConnectLost");
        if (isConnected) {
            isConnected = false;
            ICallBack back = callback.get();
            if (back != null) {
                back.onConnectLost();
            }
            disconnect();
        }
    }

    private void startThreads() {
        ThreadManager.instance.start(new Runnable() {

            @Override
            public void run() {
                while (isRun) {
                    DatagramPacket bytes = null;
                    try {
                        // take blocks until a packet arrives. An interrupt leaves bytes null, so
                        // the loop goes back to check isRun.
                        bytes = mUdpMessageQueue.take();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (bytes == null) continue;
                    // Identity comparison with the sentinel instance, not a content comparison.
                    if (bytes == quitDatagramPacket) break;
                    try {
                        mUdpSocket.send(bytes);
                    } catch (IOException e) {
                        e.printStackTrace();
                        notifyConnectLost();
                        BDLog.e(TAG, "leshi tv sendthread error");
                        break;
                    }
                }
            }
        });

        ThreadManager.instance.start(new Runnable() {

            @Override
            public void run() {
                try {
                    // Every datagram is read into the same 2048-byte buffer and then discarded.
                    // The loop's only effect is that a receive failure, including the one caused
                    // by close in disconnect, reaches notifyConnectLost.
                    byte[] bytes = new byte[2048];
                    while (isRun) {
                        DatagramPacket dp = new DatagramPacket(bytes, bytes.length);
                        mUdpSocket.receive(dp);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    BDLog.e(TAG, "leshi tv recvthread error");
                    notifyConnectLost();
                }
            }
        });
    }

    // The order matters. The marker is queued before isRun is cleared so that a sender blocked in
    // take wakes up, and the socket is closed last so that a receiver blocked in receive throws.
    // Any exception is swallowed, and the method always returns 0.
    @Override
    public int disconnect() {
        BDLog.i(TAG, "leshi tv disconnect");
        try {
            // The callback field is null until the first connect assigns it.
            if (callback != null) {
                callback.clear();
            }
            mUdpMessageQueue.put(quitDatagramPacket);

            isRun = false;
            isConnected = false;

            mUdpSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    // 500 to 506 map to up, down, left, right, OK, back and home; 509 and 510 map to volume; 511
    // maps to menu. 507, 508 and any other code return UNSUPPORT without sending. 0 means the
    // packet was queued, not delivered.
    @Override
    public int keyEvent(int keyCode) {
        if (!isConnected) {
            // not connected
            return ControllerManager.UNREADY;
        }
        switch (keyCode) {
            case 509:
                send(MSGS.VOLUME_UP.getBytes());
                break;

            case 510:
                send(MSGS.VOLUME_DOWN.getBytes());
                break;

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
            default:
                // key not supported
                return ControllerManager.UNSUPPORT;
        }
        return 0;
    }

    // Resolves the IP again on every key. If building the packet fails, the error is printed and
    // the key is dropped, while keyEvent still returns 0.
    private void send(byte[] msg) {
        try {
            DatagramPacket dp = new DatagramPacket(msg, msg.length, InetAddress.getByName(device.getIpAddress()), 9900);
            mUdpMessageQueue.put(dp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
