/*
 * Remote-control client that talks to a device over a Netty TCP connection using a small framed
 * binary protocol. connect tries ports 10605 through 10609 in turn. Once a channel is active, the
 * handler sends a connect package. The server's connect reply supplies serverKey, starts the
 * heartbeat timer and marks the controller connected. keyEvent, voice and send all pass through
 * sendMsg and sendPackage, which stamp each package with clientRandom and a code derived from
 * serverKey, then write a 20-byte header, the payload and a "#end#" delimiter; a lost channel or
 * silent peer ends in notifyConnectLost and disconnect.
 */
package com.baidu.roocore.imp;

import android.os.Build;

import com.baidu.roocore.controller.IConnectable;
import com.baidu.roocore.controller.IKeyController;
import com.baidu.roocore.discovery.DiscoveryHelper;
import com.baidu.roocore.launcher.AdbLauncher;
import com.baidu.roocore.projector.DLNAProjector;
import com.baidu.roocore.pusher.AdbPusher;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.CUIDProxy;
import com.baidu.roocore.utils.DataUtil;
import com.baidu.roocore.utils.TimerManager;
import com.baidu.roocore.voice.IVoiceController;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelOption;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.DelimiterBasedFrameDecoder;
import io.netty.handler.codec.bytes.ByteArrayDecoder;
import io.netty.handler.codec.bytes.ByteArrayEncoder;

import java.lang.ref.WeakReference;
import java.util.concurrent.Future;

import org.json.JSONObject;

@Controller(modules = {"Android", "rootv_DomyBox"})
class PengboshiController extends BaseController implements IConnectable, IKeyController, IVoiceController {
    private static final int PORT = 10605;
    private static final String TAG = "PengboshiController";
    // Chosen anew for each port attempt in connect, in the range 0 to Integer.MAX_VALUE - 1. It is
    // written into every header and serves as the connect package's code.
    private int clientRandom;
    // Set from the "key" field of the server's connect reply. Until then it is 0, so calculateCode
    // yields length + clientRandom.
    private int serverKey;
    // True only between the server's connect reply and a disconnect. It is volatile because the
    // Netty event loop writes it while caller and timer threads read it.
    private volatile boolean bConnect = false;
    // Timer handle, stopped in both disconnect and channelInactive so the heartbeat never outlives
    // the channel.
    private Future heartBeatFuture;
    // Event loop group of the latest connect attempt; each failed attempt and each disconnect
    // shuts it down.
    private EventLoopGroup group;
    // Assigned only in channelActive; sendMsg drops every package while it is null or closed.
    private Channel channel;
    // Written on the timer thread and read against lastRecvTime, which the event loop writes, so
    // both are volatile.
    private volatile long lastSendTime;
    private volatile long lastRecvTime;

    private final Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            sendHeartBeat();
        }
    };

    private PengboshiController(DiscoveryHelper.DeviceItem deviceItem) {
        super(deviceItem, DLNAProjector.newInstance(deviceItem), AdbPusher.newInstance(), AdbLauncher.newInstance());
    }

    static PengboshiController newInstance(DiscoveryHelper.DeviceItem deviceItem) {
        return new PengboshiController(deviceItem);
    }

    // Returns -1 only for null content. It returns 0 even when the channel is not open, because
    // sendMsg then drops the package silently.
    public int send(byte[] content) {
        if (content == null) {
            return -1;
        }
        sendMsg(Package.TYPE_DATA, content);
        return 0;
    }

    @Override
    public int keyEvent(int keyCode) {
        // The key code goes as a JSON number, e.g. 500 becomes {"action":500}, encoded in the
        // platform default charset.
        String json = "{\"action\":" + keyCode + "}";
        sendMsg(Package.TYPE_ACTION, json.getBytes());
        return 0;
    }

    @Override
    public int voice(String text) {
        if (text == null) {
            return -1;
        }
        // The text is sent as raw bytes in the platform default charset, with no JSON wrapper, and
        // returns 0 whether or not the channel is open.
        sendMsg(Package.TYPE_SPEAK, text.getBytes());
        return 0;
    }

    // The isConnected guard makes the lost callback fire at most once per connection. The flag is
    // cleared before the callback runs, and disconnect then clears the callback reference.
    private void notifyConnectLost() {
        if (isConnected()) {
            bConnect = false;
            ICallBack cb = callback.get();
            if (cb != null) {
                cb.onConnectLost();
            }
            disconnect();
        }
    }

    @Override
    public int connect(final String ip, ICallBack cb) {
        // The callback is held weakly, so the caller must keep its own reference for any
        // notification to arrive.
        callback = new WeakReference<ICallBack>(cb);
        // Already connected: success is reported at once and no new channel is opened.
        if (isConnected()) {
            ICallBack cb2 = callback.get();
            if (cb2 != null) {
                cb2.onConnectSuc();
            }
        } else {
            // Tries PORT to PORT + 4, that is 10605 to 10609, and stops at the first port whose
            // TCP connect succeeds.
            for (int port = PORT; port < PORT + 5; port++) {
                clientRandom = (int)(Math.random() * Integer.MAX_VALUE);

                try {
                    group = new NioEventLoopGroup();
                    Bootstrap bootstrap = new Bootstrap()
                            .option(ChannelOption.SO_KEEPALIVE, true)
                            .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 3000)
                            .remoteAddress(ip, port)
                            .group(group)
                            .channel(NioSocketChannel.class)
                            .handler(new ChannelInitializer<SocketChannel>() {
                                @Override
                                protected void initChannel(SocketChannel socketChannel) throws Exception {
                                    ChannelPipeline channelPipeline = socketChannel.pipeline();
                                    ByteBuf byteBuf = Unpooled.buffer();
                                    byteBuf.writeBytes("#end#".getBytes());

                                    channelPipeline.addLast(new ByteArrayEncoder());
                                    // Splits inbound bytes at "#end#" and strips the delimiter, so
                                    // channelRead receives one package per frame.
                                    // Integer.MAX_VALUE leaves frame size effectively unlimited.
                                    channelPipeline.addLast(new DelimiterBasedFrameDecoder(Integer.MAX_VALUE, true, false, byteBuf));
                                    channelPipeline.addLast(new ByteArrayDecoder());
                                    // The encoder handles outbound byte arrays; inbound data runs
                                    // through the frame decoder, then ByteArrayDecoder, then the
                                    // handler.
                                    channelPipeline.addLast(new NettyClientHandler());
                                }
                            });

                    ChannelFuture future = bootstrap.connect();
                    // sync blocks this thread until the attempt ends and rethrows its failure. A
                    // refused or timed-out port (3000 ms) therefore lands in the catch, and the
                    // loop moves on.
                    future.sync();
                    if (future.isSuccess()) {
                        // Returning here only means TCP is up. Success reaches the caller later,
                        // when the server's connect reply arrives in channelRead.
                        return 0;
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                    group.shutdownGracefully();
                }
            }

            // Reached only after all five ports failed.
            notifyConnectFailed();
        }

        // The outcome is always reported through the callback, never through the return value.
        return 0;
    }

    private void notifyConnectFailed() {
        ICallBack cb = callback.get();
        if (cb != null) {
            cb.onConnectFailed();
        }

        // disconnect clears the callback, so a later channelInactive for this attempt reports
        // nothing further.
        disconnect();
    }

    // Every step is guarded by a null check or only resets state, so repeated calls from the
    // notify paths and channelInactive do no harm.
    @Override
    public int disconnect() {
        BDLog.i(TAG, "disconnect");
        bConnect = false;
        if (callback != null) {
            callback.clear();
        }
        if (heartBeatFuture != null) {
            TimerManager.instance.stopTimer(heartBeatFuture);
            heartBeatFuture = null;
        }
        if (channel != null) {
            // Closing the channel fires channelInactive. Since bConnect is already false, that
            // leads to notifyConnectFailed, but the callback was cleared above, so the caller
            // hears nothing more.
            channel.disconnect();
        }
        if (group != null) {
            group.shutdownGracefully();
        }
        return 0;
    }

    @Override
    public boolean isConnected() {
        return bConnect;
    }

    private void sendConnect() {
        sendMsg(Package.TYPE_CONNECT, null);
    }

    // Declares the connection lost when nothing was received for over 10 s although a heartbeat
    // went out under 2 s ago. Example: last receive at t=0, last send at t=9500, now t=10500;
    // 10500 > 10000 and 1000 < 2000, so notifyConnectLost runs. The timer starts only after the
    // connect reply has set lastRecvTime, so the initial 0 never triggers this.
    private void sendHeartBeat() {
        long lastTime = System.currentTimeMillis();
        if (lastTime - lastRecvTime > 10000 && lastTime - lastSendTime < 2000) {
            // disconnect
            notifyConnectLost();
            BDLog.i(TAG, "timeout");
        } else {
            BDLog.i(TAG, "send : heartbeat");
            sendMsg(Package.TYPE_HEARTBEAT, null);
        }

        // lastSendTime is updated only here, so key and voice traffic does not count toward the 2
        // s window.
        lastSendTime = System.currentTimeMillis();
    }

    // Each type builds its Package, and sendPackage fills in the header. Exceptions are swallowed,
    // so callers never learn of a failed write.
    private void sendMsg(int type, byte[] content) {
        try {
            if (channel == null || !channel.isOpen()) {
                BDLog.w(TAG, "Channel is null or not open!");
                return;
            }

            switch (type) {
                case Package.TYPE_HEARTBEAT:
                    Package heartBeat = Package.newHeartBeatPackage();
                    sendPackage(heartBeat);
                    break;
                case Package.TYPE_CONNECT:
                    Package connect = Package.newConnectPackage();
                    sendPackage(connect);
                    break;
                case Package.TYPE_ACTION:
                    Package actionPackage = new Package(Package.TYPE_ACTION, content);
                    sendPackage(actionPackage);
                    break;
                case Package.TYPE_SPEAK:
                    Package speakPackage = new Package(Package.TYPE_SPEAK, content);
                    sendPackage(speakPackage);
                    break;
                case Package.TYPE_APPID:
                    Package appIdPackage = new Package(Package.TYPE_APPID, content);
                    sendPackage(appIdPackage);
                    break;
                case Package.TYPE_DATA:
                    Package dataPackage = new Package(Package.TYPE_DATA, content);
                    sendPackage(dataPackage);
                    break;
                default:
                    BDLog.w(TAG, "Unknown type");
                    break;
            }

            // Logged for every type that reaches this point, including the unknown-type branch.
            BDLog.i(TAG, "Send success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Header fields are filled just before sending, so a Package built elsewhere needs no length,
    // random or code of its own.
    private void sendPackage(Package pkg) {
        int length = pkg.data == null ? 0 : pkg.data.length;
        pkg.setLength(length);
        pkg.setRandom(clientRandom);

        int code;
        // The connect package goes out before serverKey is known, so its code is clientRandom
        // alone.
        if (pkg.getType() == Package.TYPE_CONNECT) {
            code = clientRandom;
        } else {
            code = calculateCode(length);
        }
        pkg.setCode(code);

        byte[] bytes = pkg.toBytes();
        channel.writeAndFlush(bytes);
    }

    // Example: clientRandom 12 (1100b) XOR serverKey 10 (1010b) is 6, and with length 30 the code
    // is 36. Large values wrap around under int arithmetic.
    private int calculateCode(int length) {
        return length + (clientRandom ^ serverKey);
    }

    // Runs on the Netty event loop, so its writes to the outer fields come from that thread.
    private class NettyClientHandler extends ChannelInboundHandlerAdapter {

        @Override
        public void channelActive(ChannelHandlerContext ctx) throws Exception {
            super.channelActive(ctx);
            BDLog.i(TAG, "channelActive");
            // Stored before sendConnect because sendMsg drops everything while channel is null.
            channel = ctx.channel();
            // send connect msg
            sendConnect();
        }

        @Override
        public void channelRead(ChannelHandlerContext ctx, Object msg) throws Exception {
            BDLog.i(TAG, "channelRead");
            // Every frame, even one rejected below, refreshes lastRecvTime and so counts as a sign
            // of life for sendHeartBeat.
            lastRecvTime = System.currentTimeMillis();
            byte[] bytes = (byte[])msg;
            // 20 bytes is the fixed header size; shorter frames cannot hold magic, length, type,
            // random and code.
            if (bytes.length < 20) {
                BDLog.i(TAG, "Not a valid packet, too short!");
                return;
            }
            int magic = DataUtil.bytesToInt2(bytes, 0);
            if (magic == Package.Header.magic) {
                // If the header's length field exceeds the bytes after the header, this
                // constructor throws IllegalArgumentException out of channelRead.
                Package pkg = new Package(bytes);
                switch (pkg.getType()) {
                    case Package.TYPE_CONNECT:
                        assert pkg.data != null;
                        String dataStr = new String(pkg.data, "UTF-8");
                        JSONObject jsonObject = new JSONObject(dataStr);
                        // serverKey must be set before anything else is sent, since every later
                        // code depends on it.
                        serverKey = jsonObject.getInt("key");

                        // Heartbeats start only now, after the handshake, so sendHeartBeat always
                        // runs with a valid serverKey.
                        heartBeatFuture = TimerManager.instance.setTimer(heartBeatRunnable, 1000);
                        bConnect = true;
                        ICallBack cb = callback.get();
                        if (cb != null) {
                            cb.onConnectSuc();
                        }

                        // Requests the app id right after the handshake; the reply is handled by
                        // the TYPE_APPID case, which only logs its "info" object.
                        sendMsg(Package.TYPE_APPID, null);
                        break;
                    case Package.TYPE_HEARTBEAT:
                        BDLog.i(TAG, "recv : heartbeat");
                        break;
                    case Package.TYPE_APPID:
                        String dataStr2 = new String(pkg.data, "UTF-8");
                        JSONObject jsonObject2 = new JSONObject(dataStr2);
                        String appid = jsonObject2.getJSONObject("info").toString();
                        BDLog.i(TAG, "appid is " + appid);
                        break;
                    default:
                        BDLog.w(TAG, "Received unknown package type");
                        break;
                }
            } else {
                BDLog.i(TAG, "Not a valid packet, incorrect magic!");
            }
        }

        /**
         * Tells a drop after the handshake (lost) apart from one before it (failed), so the caller
         * gets exactly one of the two callbacks.
         */
        @Override
        public void channelInactive(ChannelHandlerContext ctx) throws Exception {
            super.channelInactive(ctx);
            BDLog.i(TAG, "channelInactive");
            if (heartBeatFuture != null) {
                TimerManager.instance.stopTimer(heartBeatFuture);
                heartBeatFuture = null;
            }
            if (isConnected()) {
                notifyConnectLost();
            } else {
                notifyConnectFailed();
            }
        }
    }

    // In-memory form of one protocol message: a Header plus an optional payload, serialized by
    // toBytes without the length, random and code until sendPackage sets them.
    private static class Package {
        static final int TYPE_HEARTBEAT = 0;
        static final int TYPE_CONNECT = 1;
        static final int TYPE_ACTION = 2;
        static final int TYPE_SPEAK = 3;
        static final int TYPE_APPID = 5;
        static final int TYPE_DATA = 6;

        /**
         * Must match the delimiter given to DelimiterBasedFrameDecoder, since the peer frames on
         * the same bytes.
         */
        private static final byte[] END = "#end#".getBytes();

        static Package newHeartBeatPackage() {
            return new Package(TYPE_HEARTBEAT, null);
        }

        /**
         * Builds the handshake payload as JSON with the device id (cuid), OS release (sv), brand
         * and model (m) and a client version (v).
         */
        static Package newConnectPackage() {
            String cuid = CUIDProxy.getCuid();
            String sv = Build.VERSION.RELEASE;
            String m = Build.BRAND + " " + Build.MODEL;
            String v = "2.3.0";
            String connectStr = "{\"cuid\":\"" + cuid + "\"," + "\"sv\":\"" + sv + "\"," + "\"m\":\"" + m + "\"," + "\"v\":\"" + v + "\"}";
            return new Package(TYPE_CONNECT, connectStr.getBytes());
        }

        final Header header;
        final byte[] data;

        /**
         * Length, random and code start at 0; sendPackage overwrites them before the bytes are
         * built.
         */
        Package(int type, byte[] data) {
            this(0, type, 0,0, data);
        }

        /**
         * Copies the caller's array, so later changes to it do not alter a package already built.
         */
        private Package(int length, int type, int random, int code, byte[] data) {
            header = new Header(length, type, random, code);
            if (data == null) {
                this.data = null;
            } else {
                this.data = new byte[data.length];
                System.arraycopy(data, 0, this.data, 0, data.length);
            }
        }

        /**
         * Parses a frame with the delimiter already stripped. Bytes beyond header.length are
         * ignored, and a negative or oversized length is rejected before any copy.
         */
        Package(byte[] bytes) {
            if (bytes == null || bytes.length < 20) {
                throw new IllegalArgumentException("Packet too short");
            }
            byte[] headerBytes = new byte[20];
            System.arraycopy(bytes, 0, headerBytes, 0, 20);
            header = new Header(headerBytes);
            if (header.length < 0 || header.length > bytes.length - 20) {
                throw new IllegalArgumentException("Invalid packet length: " + header.length);
            }
            data = new byte[header.length];
            System.arraycopy(bytes, 20, data, 0, header.length);
        }

        /**
         * Output is header, payload, then END. Example: a 10-byte payload gives 20 + 10 + 5 = 35
         * bytes; a null payload gives 25.
         */
        byte[] toBytes() {
            byte[] bytes;
            if (data != null) {
                bytes = new byte[20 + data.length + END.length];
                System.arraycopy(header.toBytes(), 0, bytes, 0, 20);
                System.arraycopy(data, 0, bytes, 20, data.length);
                System.arraycopy(END, 0, bytes, 20 + data.length, END.length);
            } else {
                bytes = new byte[20 + END.length];
                System.arraycopy(header.toBytes(), 0, bytes, 0, 20);
                System.arraycopy(END, 0, bytes, 20, END.length);
            }

            return bytes;
        }

        int getType() {
            return header.type;
        }

        void setType(int type) {
            header.type = type;
        }

        void setLength(int length) {
            header.length = length;
        }

        void setRandom(int random) {
            header.random = random;
        }

        void setCode(int code) {
            header.code = code;
        }

        /**
         * Five 4-byte ints at offsets 0, 4, 8, 12 and 16, converted with DataUtil. magic is a
         * constant, not a per-instance field.
         */
        static class Header {
            static final int magic = 559244936;
            private int length;
            private int type;
            private int random;
            private int code;

            Header(int length, int type, int random, int code) {
                this.length = length;
                this.type = type;
                this.random = random;
                this.code = code;
            }

            /**
             * Starts at offset 4 and skips the magic, which channelRead has already checked at
             * offset 0.
             */
            Header(byte[] bytes) {
                this.length = DataUtil.bytesToInt2(bytes, 4);
                this.type = DataUtil.bytesToInt2(bytes, 8);
                this.random = DataUtil.bytesToInt2(bytes, 12);
                this.code = DataUtil.bytesToInt2(bytes, 16);
            }

            byte[] toBytes() {
                byte[] bytes = new byte[20];
                // set magic
                System.arraycopy(DataUtil.intToBytes2(magic), 0, bytes, 0, 4);
                // set length
                System.arraycopy(DataUtil.intToBytes2(length), 0, bytes, 4, 4);
                // set type
                System.arraycopy(DataUtil.intToBytes2(type), 0, bytes, 8, 4);
                // set random
                System.arraycopy(DataUtil.intToBytes2(random), 0, bytes, 12, 4);
                // set code
                System.arraycopy(DataUtil.intToBytes2(code), 0, bytes, 16, 4);
                return bytes;
            }
        }
    }
}
