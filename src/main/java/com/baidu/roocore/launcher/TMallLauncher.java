/*
 * Keeps a TCP session to port 13510 of a TV box and uses it to ask the box's app store to install
 * or launch apps. connect opens the socket on a worker thread, queues a hello frame and starts two
 * threads: a sender that drains the packages deque and a receiver that reassembles frames and acts
 * on each by message id. A 20000 reply records remoteCode and possibly m_id, starts the heartbeat
 * and reports success. launchApk and installApk queue a request only while m_id is nonzero and
 * isConnected is true. Every frame is a 20-byte big-endian header (magic, salt, msgId, len,
 * reserve) followed by an optional body.
 */
package com.baidu.roocore.launcher;

import android.content.Context;

import com.baidu.roocore.controller.IConnectable;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.DataUtil;
import com.baidu.roocore.utils.ThreadManager;
import com.baidu.roocore.utils.TimerManager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;

import org.json.JSONException;
import org.json.JSONObject;

public class TMallLauncher implements IConnectable, IConnectable.ICallBack, ILauncher {
    private static final String TAG = "TMallLauncher";

    private TMallLauncher() {
    }

    /**
     * Static, so all instances share it. It stays 0 until a 20000 reply whose body names the app
     * store supplies m_id, and disconnect on any instance resets it. Its value goes into the mid
     * JSON of launch and install requests.
     */
    private static int m_id = 0; //0 表示未准备好

    /**
     * Launch callback, held weakly. notifyLaunched handles it still being null before the first
     * launchApk.
     */
    private WeakReference<ILauncher.ICallBack>    callBackWeakReference;
    private WeakReference<IConnectable.ICallBack> connectCallback;
    private Future<?>                   timerFuture;
    /**
     * Package remembered by launchApk and installApk, so that a later 20100 reply with appStatus
     * 18 launches the same package.
     */
    private String                      apkName   = "com.baidu.rootv";
    /**
     * Set when the socket opens and again on a 20000 reply. Cleared at the start of connect, on
     * open failure, on a lost connection and by disconnect.
     */
    private boolean                     isConnected   = false;


    /**
     * Loop flag for both worker threads: startThreads sets it and closeSocket clears it.
     */
    private boolean isRun = false;
    private Socket socket;

    public static TMallLauncher newInstance() {
        return new TMallLauncher();
    }

    /**
     * With m_id 0 it only logs a warning and does not call back. Without a connection it reports
     * failure at once. Otherwise it queues a launch frame, and the result arrives later as a 20100
     * reply handled by the receiver. Always returns 0.
     */
    @Override
    public int launchApk(String pkgName, String activityName, Context context, ILauncher.ICallBack callBack) {
        apkName = pkgName;
        callBackWeakReference = new WeakReference<ILauncher.ICallBack>(callBack);

        if (m_id == 0) {
            BDLog.w(TAG, "not ready.");
        }
        else if(!isConnected){
            BDLog.e(TAG, "had not connect");
            notifyLaunched(false);
        }else {
            send(Package.newLaunchApkPackage(remoteCode, pkgName));
        }

        return 0;
    }

    /**
     * Asks the app store to install pkgName from uri; the 20100 reply with appStatus 18 then
     * launches it. False when the channel is not ready.
     */
    public boolean installApk(String pkgName, String uri) {
        if (m_id == 0 || !isConnected) {
            return false;
        }
        apkName = pkgName;
        send(Package.newLaunchApkPackage(remoteCode, pkgName, uri));
        return true;
    }

    /**
     * Returns 0 at once and does the work on a ThreadManager thread. closeSocket runs first, so an
     * earlier session's threads see isRun false and its socket is closed before a new one is
     * opened. The hello frame is queued before startThreads and waits in the deque until the
     * sender starts. An IOException while opening reports onConnectFailed.
     */
    @Override
    public int connect(final String ip, IConnectable.ICallBack callBack) {
        isConnected = false;
        connectCallback = new WeakReference<IConnectable.ICallBack>(callBack);
        ThreadManager.instance.start(new Runnable() {
            @Override
            public void run() {
                try {
                    closeSocket();
                    socket = new Socket(ip, 13510);
                    isConnected = true;
                    send(Package.TVHELPER);
                    startThreads();
                } catch (IOException e) {
                    e.printStackTrace();
                    isConnected = false;
                    IConnectable.ICallBack iCallBack = connectCallback.get();
                    if (iCallBack != null) {
                        iCallBack.onConnectFailed();
                    }
                }
            }
        });
        return 0;
    }

    /**
     * Resets the shared m_id and drops the connect callback, so no connection events are delivered
     * until the next connect. It then closes the socket and cancels the heartbeat timer. Clearing
     * timerFuture lets the next 20000 reply start a fresh timer.
     */
    @Override
    public int disconnect() {
        BDLog.i(TAG, "disconnect");
        m_id = 0;
        if (connectCallback != null) {
            connectCallback.clear();
        }
        isConnected = false;
        closeSocket();
        if (timerFuture != null) {
            timerFuture.cancel(false);
            timerFuture = null;
        }
        return 0;
    }

    private void closeSocket() {
        isRun = false;
        // STOP wakes a sender blocked in take() so it can recheck isRun. The sender skips STOP
        // instead of writing it.
        send(STOP);
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void notifyLaunched(boolean bSuc) {
        BDLog.i(TAG, bSuc ? "启动成功" : "启动失败");
        ILauncher.ICallBack callback = callBackWeakReference == null ? null : callBackWeakReference.get();
        if (callback != null) {
            if (bSuc) {
                callback.onLaunched(true);
            } else {
                callback.onLaunched(false);
            }
        }
    }

    /**
     * The sender writes through the socket field. The receiver reads from the snapshot s and
     * compares it with the field at the end, so a receiver whose socket was replaced by a later
     * connect does not report a loss.
     */
    private void startThreads() {
        isRun = true;
        final Socket s = socket;
        ThreadManager.instance.start(new Runnable() {//发送
            @Override
            public void run() {
                while (isRun) {
                    Package p = null;
                    try {
                        // take() blocks until something is queued. If it is interrupted, p stays
                        // null and the loop checks isRun again.
                        p = packages.take();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    if (p == null || p == STOP) {
                        continue;
                    }
                    try {
                        if (p.data != null) {
                            BDLog.i(TAG, "send : " + new String(p.data, "utf-8"));
                        } else {
                            BDLog.v(TAG, "send heart beat");
                        }
                        // A write failure reports the connection as lost, which tears down the
                        // session through disconnect, and ends this thread.
                        socket.getOutputStream().write(p.toBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                        notifyConnectLost();
                        break;
                    }
                }
            }
        });


        ThreadManager.instance.start(new Runnable() {//接收
            @Override
            public void run() {

                // If the input stream cannot be obtained, the loss is reported directly and
                // disconnect is not called.
                InputStream is = null;
                try {
                    is = s.getInputStream();
                } catch (IOException e) {
                    e.printStackTrace();
                    isConnected = false;
                    IConnectable.ICallBack iCallBack = connectCallback.get();
                    if (iCallBack != null) {
                        iCallBack.onConnectLost();
                    }
                    return;
                }

                // buf holds at most 2048 bytes. filled counts the bytes not yet consumed, which
                // start at offset 0.
                byte[] buf = new byte[2048];
                int filled = 0;
                int n;
                try {
                    // Bytes read are appended after any partial packet left from earlier reads.
                    // pharsePackages scans only the filled part from offset 0 and keeps only whole
                    // packets whose magic and length pass its checks.
                    while ((n = is.read(buf, filled, buf.length - filled)) != -1 && isRun) {
                        filled += n;
                        Object[] ps = Package.pharsePackages(Arrays.copyOf(buf, filled));
                        // pharsePackages parses frames back to back from offset 0, so the summed
                        // len values give the length of the consumed prefix. Example: with 30
                        // bytes filled, a 20-byte heartbeat followed by 10 bytes of the next frame
                        // gives used 20. The 10 bytes move to the front and filled becomes 10.
                        int used = 0;
                        for (Object o : ps) {
                            used += ((Package) o).header.len;
                        }
                        // If the buffer is full and no whole frame was found, its contents are
                        // discarded. Otherwise the next read would ask for 0 bytes, return 0 and
                        // never free any space.
                        if (used == 0 && filled == buf.length) {
                            used = filled;
                        }
                        System.arraycopy(buf, used, buf, 0, filled - used);
                        filled -= used;
                        for (Object o : ps) {
                            final Package p = (Package) o;
                            if (p.data != null) {
                                String data = new String(p.data, "utf-8");
                                BDLog.i(TAG, "recv : " + data);
                                if (data.contains("com.baidu.rootv")){
                                    BDLog.i(TAG, "1");
                                }

                            }

                            // A header-only 10200 frame is the heartbeat reply. Its reserve
                            // becomes sHeartBeatCount, so the next heartbeat carries that value
                            // plus 1.
                            if(p.header.msgId == 10200 && p.header.len == 20) {
                                BDLog.v(TAG, "recv :heartBeat" + p.header.reserve);
                                Package.sHeartBeatCount = p.header.reserve;
                            }
                            else if(p.header.msgId == 10100) { //握手包

                                // A 10100 handshake frame only updates remoteCode, the salt used
                                // by later launch, install, heartbeat and start-process frames.
                                remoteCode = p.header.salt;
                                BDLog.i(TAG, "remotecode : " + remoteCode);

                            }
                            else if(p.header.msgId == 20000) {

                                // A 20000 frame also sets remoteCode. If its body mentions the app
                                // store, m_id is read from its JSON and the chained mid frames are
                                // queued. Then the start-process-service frame is queued, success
                                // is reported, the heartbeat timer is started and the session is
                                // marked connected.
                                remoteCode = p.header.salt;
                                BDLog.i(TAG, "remotecode : " + remoteCode);


                                assert p.data != null;
                                String data = new String(p.data);
                                if(data.contains("com.yunos.idc.appstore")){ //appstore
                                    try {
                                        JSONObject jo = new JSONObject(data);
                                        m_id = jo.getInt("m_id");
                                        BDLog.i(TAG, "launcher ready! id is : " + m_id);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Queued even if parsing m_id failed, in which case the
                                    // embedded mid frame carries the current m_id, which can still
                                    // be 0.
                                    send(Package.newStartProcessServicePackageWithMid(remoteCode));

                                }

                                send(Package.newStartProcessServicePackage(remoteCode));

                                notifyConnectSuc();

                                // timerFuture stays set after the first 20000 reply, so a repeated
                                // reply does not start a second timer. The task reads remoteCode
                                // each time it runs.
                                if (timerFuture == null) {
                                    timerFuture = TimerManager.instance.setTimer(new Runnable() {
                                        @Override
                                        public void run() {
                                            send(Package.newHeartBeatPackage(remoteCode));
                                        }
                                    }, 4000);
                                }
                                isConnected = true;

                            }
                            else if(p.header.msgId == 20100) {

                                /**
                                 * 安装完成 (appStatus 为 18)
                                 */
                                String data = new String(p.data, "utf-8");
                                // appStatus is extracted by hand. The value starts 12 characters
                                // after the key, the length of "appStatus": including its quotes,
                                // and ends at the next comma. For "appStatus":18, the substring is
                                // 18, which triggers a launch of apkName. If no comma follows the
                                // key, the status is not checked.
                                int index1 = data.indexOf("\"appStatus\":");
                                if (index1 >= 0) {
                                    int index2 = data.indexOf(",",index1);
                                    if (index2 >0) {
                                        String appStatus = data.substring(index1+12,index2);
                                        int status = Integer.valueOf(appStatus).intValue();
                                        if (status == 18) {
                                            BDLog.i(TAG, "安装完成，尝试拉起");
                                            send(Package.newLaunchApkPackage(remoteCode,apkName));
                                        }
                                    }
                                }

                                /**
                                 * 启动apk
                                 */
                                String resultStr = "{\"result\":";
                                // Only text containing "{\"result\":" is parsed. A result of 1
                                // gives true and any other value gives false.
                                int index = data.indexOf(resultStr);
                                if (index >= 0) {
                                    String subData = data.substring(index);
                                    try {
                                        JSONObject resultObj = new JSONObject(subData);

                                        int result = resultObj.getInt("result");
                                        if (result == 1) {
                                            notifyLaunched(true);
                                        } else {
                                            notifyLaunched(false);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }


                            }

                        }

                    }
                    // Reached when read returns -1, or when a read completes after isRun was
                    // cleared. A loss is reported only while the session is still running on this
                    // same socket.
                    if (isRun && s == socket) {
                        notifyConnectLost();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A read error, including the one caused by closeSocket, is handled the same
                    // way. After a deliberate close isRun is false, so nothing is reported.
                    if (isRun && s == socket) {
                        notifyConnectLost();
                    }
                }
            }
        });
    }

    /**
     * After disconnect the reference is cleared, so get() returns null and no callback is made.
     */
    private void notifyConnectSuc() {
        IConnectable.ICallBack iCallBack = connectCallback.get();
        if (iCallBack != null) {
            iCallBack.onConnectSuc();
        }
    }

    /**
     * Marks the session down and notifies before calling disconnect, because disconnect clears the
     * callback reference.
     */
    private void notifyConnectLost() {
        isConnected = false;
        IConnectable.ICallBack iCallBack = connectCallback.get();
        if (iCallBack != null) {
            iCallBack.onConnectLost();
        }
        disconnect();
    }

    /**
     * Only queues the frame; the sender thread does the writing. The deque was created without a
     * capacity bound, so add does not wait.
     */
    private void send(Package p) {
        packages.add(p);
    }

    /**
     * Salt from the latest 10100 or 20000 frame, and 0 before either arrives.
     */
    private int remoteCode;

    /**
     * Frames queued while no sender is running stay here until the next startThreads drains them.
     */
    private final BlockingDeque<Package> packages = new LinkedBlockingDeque<Package>();

    /**
     * Header-only marker frame. The sender compares frames with it by identity and never writes
     * it.
     */
    private static final Package STOP = new Package(0, 0, 0x14, 0, null);


    /**
     * The launcher serves as its own IConnectable.ICallBack, and these three methods only log.
     */
    @Override
    public void onConnectSuc() {
        BDLog.i(TAG, "connect suc");
    }

    @Override
    public void onConnectFailed() {
        BDLog.i(TAG, "connect failed");
    }

    @Override
    public void onConnectLost() {
        BDLog.i(TAG, "connect lost");
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

    /**
     * One wire frame: a 20-byte header and an optional body. Outgoing frames take their len from
     * the caller, not from the body size.
     */
    private static class Package {
        /**
         * Big-endian: 20100, which is 0x4E84, becomes 00 00 4E 84.
         */
        static byte[] intToBytes2(int value) {
            byte[] bytes = new byte[4];
            //由高位到低位
            bytes[0] = (byte) ((value >> 24) & 0xFF);
            bytes[1] = (byte) ((value >> 16) & 0xFF);
            bytes[2] = (byte) ((value >> 8) & 0xFF);
            bytes[3] = (byte) (value & 0xFF);
            return bytes;
        }

        /**
         * Inverse of intToBytes2. Masking each byte with 0xFF stops negative bytes from
         * sign-extending into the higher bits.
         */
        static int bytesToInt2(byte[] bytes, int off) {
            int addr = ((bytes[off] & 0xFF) << 24)
                    | ((bytes[off + 1] & 0xFF) << 16)
                    | ((bytes[off + 2] & 0xFF) << 8)
                    | (bytes[off + 3] & 0xFF);
            return addr;
        }

        /**
         * Cuts whole frames off the front of buf. It stops at the first point with fewer than 20
         * bytes left, no magic, or a len below 20 or beyond the remaining bytes. So a trailing
         * partial frame is left for the next read, and bytes after a bad magic are never skipped.
         */
        static Object[] pharsePackages(byte[] buf) {
            int off = 0;
            Package p = null;
            int length = 0;
            ArrayList<Package> ret = new ArrayList<Package>();
            while (off + 0x14 <= buf.length && bytesToInt2(buf, off) == 130311) {

                length = bytesToInt2(buf, off + 12);
                if (length < 0x14 || length > buf.length - off) {
                    break;
                }

                byte[] buffer = new byte[length];

                System.arraycopy(buf, off, buffer, 0, buffer.length);

                p = new Package(buffer);
                ret.add(p);
                off += length;
            }

            return ret.toArray();
        }

        /**
         * Static and shared across instances. The receiver sets it from each heartbeat reply.
         */
        static int sHeartBeatCount = 0;


        static Package newHeartBeatPackage(int salt) {
            return new Package(salt, 10200, 20, sHeartBeatCount + 1, null);
        }

        /**
         * Hello frame sent on connect, with its own fixed salt. len 67 is 20 header bytes plus the
         * 47-byte JSON body, and reserve holds that body length.
         */
        static final Package TVHELPER = new Package(-130324, 10000, 67, 47, "{\"client_type\":\"android\",\"name\":\"ali-tvhelper\"}".getBytes());

        final Header header;
        final byte[] data;


        /**
         * Copies data so later changes to the caller's array do not alter the frame. len is stored
         * exactly as given.
         */
        Package(int salt, int msgId, int len, int reserve, byte[] data) {
            header = new Header(salt, msgId, len, reserve);
            if (data == null) {
                this.data = null;
            } else {
                this.data = new byte[data.length];
                System.arraycopy(data, 0, this.data, 0, data.length);
            }
        }

        /**
         * Parses a frame cut out by pharsePackages: the header from the first 20 bytes, then a
         * body of len minus 20 bytes, or no body when len is 20.
         */
        Package(byte[] buf) {
            byte[] bufHeader = new byte[0x14];
            System.arraycopy(buf, 0, bufHeader, 0, 0x14);
            header = new Header(bufHeader);
            if (header.len - 0x14 > 0) {
                data = new byte[header.len - 0x14];
                System.arraycopy(buf, 0x14, data, 0, header.len - 0x14);
            } else {
                data = null;
            }

        }

        /**
         * Builds a body made of data followed by the full serialized bytes of last, header
         * included, so several frames go out in one write. The header len is still the caller's
         * value. In newStartProcessServicePackageWithMid, the outer len 29 covers only its 9-byte
         * body, and the bytes of last follow as separate frames. If data is null, last is dropped.
         */
        Package(int salt, int msgId, int len, int reserve, byte[] data, Package last) {
            header = new Header(salt, msgId, len, reserve);
            if (data == null) {
                this.data = null;
            } else {
                this.data = new byte[data.length + last.length()];
                System.arraycopy(data, 0, this.data, 0, data.length);
                System.arraycopy(last.toBytes(), 0, this.data, data.length, last.length());
            }
        }

        int length() {
            return (this.data == null ? 0 : this.data.length) + 0x14;
        }


        /**
         * The body is 84 bytes, so len 104 = 20 + 84, and reserve again holds the body length.
         */
        static Package newStartProcessServicePackage(int salt) {
            return new Package(salt, 20400, 104, 84, "{\"extra_str\":\"null\",\"action\":\"yunos.appstore.startprocessservice\",\"launch_type\":\"1\"}".getBytes());
        }

        /**
         * Sends three frames in one write: a mid frame with 0, the start-process-service frame,
         * and a mid frame with the current m_id. For m_id 5 the last body is {"mid":5}, 9 bytes,
         * so its len is 29 and its reserve 9. The character count equals the byte count for this
         * ASCII text.
         */
        static Package newStartProcessServicePackageWithMid(int salt) {
            String data = "{\"mid\":" + m_id + "}";
            return new Package(salt, 20200, 29, 9, "{\"mid\":0}".getBytes(),
                    new Package(salt, 20400, 104, 84, "{\"extra_str\":\"null\",\"action\":\"yunos.appstore.startprocessservice\",\"launch_type\":\"1\"}".getBytes(),
                            new Package(salt, 20200, 20 + data.length(), data.length(), data.getBytes())));
        }

        static Package newLaunchApkPackage(int salt, String apkName) {
            return newLaunchApkPackage(salt, apkName, "");
        }

        static Package newLaunchApkPackage(int salt, String apkName, String uri) {
            // mid uses the shared m_id as it is when the frame is built. reserve holds the length
            // of this part, 9 for m_id 5.
            String mid = "{\"mid\":" + m_id + "}";
            String packageName = "{\"packageName\":\"" + apkName + "\",\"uri\":\"" + uri + "\"}";

            // These eight bytes sit unchanged between the mid JSON and the package JSON in every
            // launch or install body.
            byte[] bytes = new byte[]{0x00,0x00,0x00,0x0e,0x00,0x00,0x00,0x00};

            byte[] data = DataUtil.byteMerger(mid.getBytes(), bytes, packageName.getBytes());
            // len is 20 + mid + 8 + packageName. For m_id 5 and apkName "com.baidu.rootv" that is
            // 20 + 9 + 8 + 42 = 79. The byte counts of the encoded bodies are used.
            Package p = new Package(salt, 20100, mid.getBytes().length + 8 + packageName.getBytes().length + 20,
                    mid.length(), data);
            return p;
        }

        /**
         * Header bytes followed by the body, or the header alone when there is no body.
         * Header.toBytes builds a new array on each call.
         */
        byte[] toBytes() {
            byte[] ret;
            if (data != null) {
                ret = new byte[header.toBytes().length + data.length];
                System.arraycopy(header.toBytes(), 0, ret, 0, header.toBytes().length);
                System.arraycopy(data, 0, ret, header.toBytes().length, data.length);
            } else {
                ret = header.toBytes();
            }

            return ret;
        }


        /**
         * Both constructors set magic to the constant. The parsing constructor does not read magic
         * from the buffer, since pharsePackages passes on only frames whose magic matched.
         */
        static class Header {
            final int magic;
            final int salt;
            final int msgId;
            final int len;
            final int reserve;

            Header(int salt, int msgId, int len, int reserve) {
                this.magic = 130311;
                this.salt = salt;
                this.msgId = msgId;
                this.len = len;
                this.reserve = reserve;
            }

            Header(byte[] buf) {
                this.magic = 130311;
                this.salt = bytesToInt2(buf, 4);
                this.msgId = bytesToInt2(buf, 8);
                this.len = bytesToInt2(buf, 12);
                this.reserve = bytesToInt2(buf, 16);
            }

            /**
             * Writes magic, salt, msgId, len and reserve at offsets 0, 4, 8, 12 and 16.
             */
            byte[] toBytes() {
                byte[] ret = new byte[0x14];

                System.arraycopy(intToBytes2(magic), 0, ret, 0, 4);
                System.arraycopy(intToBytes2(salt), 0, ret, 4, 4);
                System.arraycopy(intToBytes2(msgId), 0, ret, 8, 4);
                System.arraycopy(intToBytes2(len), 0, ret, 12, 4);
                System.arraycopy(intToBytes2(reserve), 0, ret, 16, 4);

                return ret;
            }
        }
    }
}
