package com.baidu.roocore.imp;

import com.baidu.roocore.controller.IConnectable;
import com.baidu.roocore.controller.IKeyController;
import com.baidu.roocore.discovery.DiscoveryHelper;
import com.baidu.roocore.launcher.TCLLauncher;
import com.baidu.roocore.projector.DLNAProjector;
import com.baidu.roocore.pusher.TCLPusher;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.ThreadManager;
import com.baidu.roocore.utils.TimerManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;

@Controller(
		modules = {"Media Renderer", "DMR", "Media Render", "rootv_TCL电视", "D_TCL-TV-100"},
		installTime = 18000
		)
public class TCLTVController extends BaseController implements IConnectable, IKeyController{
    private static final String TAG = "TCLTVController";

    //===========数据包结构==============
    private static class Package {
        final Header header;
        final byte[] data;

        private static byte[] intToBytes2(int value) {
            return new byte[] {
                    (byte)((value >> 24) & 0xFF),
                    (byte)((value >> 16) & 0xFF),
                    (byte)((value >> 8) & 0xFF),
                    (byte)(value & 0xFF)
            };
        }

        private static int bytesToInt2(byte[] src, int offset) {
            int value;
            value = ((src[offset] & 0xFF) << 24)
                    | ((src[offset+1] & 0xFF) << 16)
                    | ((src[offset+2] & 0xFF) << 8)
                    | (src[offset+3] & 0xFF);
            return value;
        }

        Package(int length, byte[] data) {
            header = new Header(length);
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0 ,data.length);
        }

        Package(int length) {
            header = new Header(length);
            data = null;
        }

        byte[] toBytes() {
            byte[] bytes = null;
            if(data != null) {
                 bytes = new byte[data.length + 4];
                System.arraycopy(header.toBytes(), 0, bytes, 0, 4);
                System.arraycopy(data, 0, bytes, 4, data.length);
            } else {
                bytes = this.header.toBytes();
            }
            return bytes;
        }

        static class Header {
            final int length;

            Header(int length) {
                this.length = length;
            }

            byte[] toBytes() {
                byte[] bytes = new byte[4];
                byte[] ls = intToBytes2(length);
                System.arraycopy(ls, 0, bytes, 0, ls.length);
                return bytes;
            }
        }
    }


    private volatile boolean isConnected = false;
    private Socket socket;
    private final Package quitPackage = new Package(0xFFFFFF9C);
    private final Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            if(!Thread.currentThread().isInterrupted())
                sendHeartBeat();
        }
    };
    private final BlockingDeque<Package> packages = new LinkedBlockingDeque<>();
    private volatile boolean isRun = false;
    private Future heartBeatFuture;
    private TCLTVController(DiscoveryHelper.DeviceItem device) {
        super(device,
                DLNAProjector.newInstance(device),
                TCLPusher.newInstance(),
                TCLLauncher.newInstance());

        ((TCLPusher)this.getApkPusher()).controllerReference = new WeakReference<>(this);
        ((TCLLauncher)this.getLauncher()).controllerReference = new WeakReference<>(this);
    }
    static TCLTVController newInstance(DiscoveryHelper.DeviceItem device) {
        return new TCLTVController(device);
    }

    private void sendHeartBeat() {
        BDLog.d(TAG, "send : heartbeat");
        send(new Package( 9 , (String.valueOf(150+">>")+"null").getBytes()));
    }

    public void pushTVapk() {
        BDLog.i(TAG, "push : apk");
        String s = "223"+">>"+"INSTALL"+">>>>"+"rootv.apk"+">>"+"http://downloads.example/go/full/201/1202000772"+">>"+"2"+">>>>>>>>";
        send(new Package(s.getBytes().length ,s.getBytes()));
    }

    public void launchTVapk() {
        BDLog.i(TAG, "start : apk");
        String s = "223"+">>"+"OPEN"+">>"+"com.baidu.rootv";
        send(new Package(s.getBytes().length ,s.getBytes()));
    }

    @Override
    public int connect(final String ip, final ICallBack callback) {
        this.callback = new WeakReference<>(callback);
        if (isConnected()) {
            ICallBack c = this.callback.get();
            if(c != null) {
                c.onConnectSuc();
            }
        } else {
            packages.clear();
            ThreadManager.instance.start(new Runnable() {
                @Override
                public void run() {
                    try {
                        BDLog.i(TAG, "socket : connect");
                        socket = new Socket(ip, 6553);
                        send(new Package(9,  (String.valueOf(159+">>")+"null").getBytes()));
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

    private void notifyConnectFailed() {
        ICallBack callback = this.callback.get();
        if(callback != null) {
            callback.onConnectFailed();
        }
        disconnect();
    }

    private void send(Package pack) {
        packages.add(pack);
    }

    private void notifyConnectLost() {
        if(isConnected) {
            isConnected = false;
            ICallBack callback = this.callback.get();
            if(callback != null) {
                callback.onConnectLost();
            }
            disconnect();
        }
        if(heartBeatFuture != null) {
            TimerManager.instance.terminateTimer(heartBeatFuture);
            heartBeatFuture = null;
        }
    }

    private void startThreads() {
        isRun = true;

        ThreadManager.instance.start(new Runnable() {
            @Override
            public void run() {
                while (isRun) {
                    Package pack = null ;
                    try {
                        pack = packages.take();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if(pack == null) continue;
                    if(pack == quitPackage) {
                        break;
                    }
                    try {
                        BDLog.d(TAG, "send length" + pack.header.length);
                        BDLog.d(TAG, "send bytes" + Arrays.toString(pack.toBytes()));
                        socket.getOutputStream().write(pack.toBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                        notifyConnectLost();
                    }
                }
            }
        });

        ThreadManager.instance.start(new Runnable() {
            @Override
            public void run() {
                InputStream is = null;
                try {
                    is = socket.getInputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    notifyConnectLost();
                    return;
                }

                byte[] bytes = new byte[2048];
                try {
                    while (is.read(bytes) != -1
                            && isRun) {
                        byte[] vbytes = new byte[4];
                        System.arraycopy(bytes, 0, vbytes, 0, 4);
                        int versionCode = Package.bytesToInt2(vbytes, 0);
                        if(versionCode != 0) {
                            BDLog.d(TAG, "get versioncode from tv");
                            if(!isConnected) {
                                isConnected = true;
                                ICallBack callback1= callback.get();
                                if(callback1 != null) {
                                    callback1.onConnectSuc();
                                    //开启心跳timer
                                    heartBeatFuture = TimerManager.instance.setTimer(heartBeatRunnable, 1000 * 4);
                                }
                            }
                        }
        }
                    notifyConnectLost();
                } catch (IOException e) {
                    e.printStackTrace();
                    notifyConnectLost();
                }
            }
        });
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    @Override
    public int disconnect() {
        if(callback != null) {
            callback.clear();
        }
        isConnected = false;
        if(heartBeatFuture != null) {
            TimerManager.instance.terminateTimer(heartBeatFuture);
            heartBeatFuture = null;
        }
        packages.push(quitPackage);
        isRun = false;
        return 0;
    }

    //================键值处理
    @Override
    public int keyEvent(int key) {
        if(!isConnected) {
            BDLog.w(TAG, "not connected!");
            return ControllerManager.UNREADY;
        }
        switch (key) {
            case 511:
                send(new Package(7, (String.valueOf(149 + ">>") + "18").getBytes()));
                break;
            case 505:
                send(new Package(7, (String.valueOf(149+">>")+"16").getBytes()));
                break;
            case 504:
                send(new Package(7, (String.valueOf(149+">>")+"15").getBytes()));
                break;
            case 501:
                send(new Package(7, (String.valueOf(149+">>")+"12").getBytes()));
                break;
            case 500:
                send(new Package(7, (String.valueOf(149+">>")+"11").getBytes()));
                break;
            case 502:
                send(new Package(7, (String.valueOf(149+">>")+"13").getBytes()));
                break;
            case 503:
                send(new Package(7, (String.valueOf(149+">>")+"14").getBytes()));
                break;
            case 506:
                send(new Package(7, (String.valueOf(149+">>")+"19").getBytes()));
                break;
            case 509:
                send(new Package(7, (String.valueOf(149+">>")+"21").getBytes()));
                break;
            case 510:
                send(new Package(7, (String.valueOf(149+">>")+"22").getBytes()));
                break;
            default:
                return ControllerManager.UNSUPPORT;
        }
        return 0;
    }
}
