/*
 * Drives a device over a Netty TCP connection that uses a framed binary protocol. connect tries
 * five consecutive ports starting at PORT and blocks the calling thread while it does so. When the
 * channel becomes active, the handler sends a connect package carrying the CUID. The reply
 * supplies serverKey and starts a heartbeat timer that both sends heartbeats and detects a silent
 * peer. keyEvent and voice send action and speak packages; each header's code mixes the payload
 * length with serverKey XOR clientRandom. Inbound frames are split on "#end#" and checked for
 * size, magic and length before they are parsed.
 */
package com.baidu.roocore.imp;

import com.baidu.roocore.controller.IConnectable;
import com.baidu.roocore.controller.IKeyController;
import com.baidu.roocore.discovery.DiscoveryHelper;
import com.baidu.roocore.launcher.XunfeiLauncher;
import com.baidu.roocore.pusher.XunfeiPusher;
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
import io.netty.handler.codec.bytes.ByteArrayEncoder;

import java.lang.ref.WeakReference;
import java.util.concurrent.Future;

import org.json.JSONObject;

@Controller(modules = {"RooMediaRender"})
class DumiController extends BaseController implements IConnectable, IKeyController, IVoiceController {
    // Base port; connect tries PORT through PORT + 4 before it reports failure.
    private static final int PORT = 10605;
    private static final String TAG = "DumiController";

    // Drawn again for every connect attempt. Every header carries it as the random field, and it
    // is the code of the connect package.
    private int clientRandom;
    // Stays 0 until the connect reply is parsed, so any package sent before then gets a code
    // computed with a zero key.
    private int serverKey;
    // Volatile because the caller's thread sets it in connect, while the Netty event loop and the
    // heartbeat timer clear it through notifyConnectLost.
    private volatile boolean bConnect = false;
    // Created only when the connect reply arrives. Both disconnect and channelInactive stop it and
    // null it.
    private Future heartBeatFuture;

    // Refreshed by the connect reply and by each heartbeat reply; sendHeartBeat compares against
    // it to detect a silent peer.
    private volatile long lastRecvTime;
    // Stamped at the end of each heartbeat tick, whether or not a heartbeat was sent.
    private volatile long lastSendTime;

    private EventLoopGroup group;
    private Channel channel;

    // Scheduled through TimerManager with a 2000 ms argument once the connect reply is received.
    private final Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            sendHeartBeat();
        }
    };

    static DumiController newInstance(DiscoveryHelper.DeviceItem deviceItem) {
        return new DumiController(deviceItem);
    }

    private DumiController(DiscoveryHelper.DeviceItem deviceItem) {
        super(deviceItem, null, XunfeiPusher.newInstance(), XunfeiLauncher.newInstance());
    }

    @Override
    public int voice(String tts) {
        // A null text returns -1. Otherwise the result is 0, even when sendMsg drops the package
        // because the channel is closed.
        if (tts == null) {
            return -1;
        }
        // getBytes uses the platform default charset, and the text travels as the package payload.
        sendMsg(Package.TYPE_SPEAK, tts.getBytes());

        return 0;
    }

    private void notifyConnectLost() {
        // Clearing bConnect before the callback and disconnect stops a second report. disconnect
        // closes the channel, channelInactive then calls back here, and the guard is already
        // false.
        if (isConnected()) {
            bConnect = false;
            IConnectable.ICallBack callBackT = callback.get();
            if (callBackT != null) {
                callBackT.onConnectLost();
            }
            disconnect();
        }
    }

    @Override
    public int connect(String ip, ICallBack callBack) {
        // The callback is held weakly, so the caller must keep its own reference or notifications
        // are silently skipped.
        callback = new WeakReference<>(callBack);
        if (isConnected()) {
            ICallBack callBackT = callback.get();
            if (callBackT != null) {
                callBackT.onConnectSuc();
            }
            return 0;
        }

        // Try the ports PORT .. PORT + 4 in turn
        for (int port = PORT; port < PORT + 5; port++) {
            // A fresh random for each port attempt means the value belongs to the connection that
            // finally succeeds.
            clientRandom = (int) (Math.random() * Integer.MAX_VALUE);
            try {
                // Each attempt gets its own event loop group, which the catch shuts down before
                // the next port is tried.
                group = new NioEventLoopGroup();
                Bootstrap b = new Bootstrap();
                // Each attempt waits up to 3000 ms, so trying all five ports can block the caller
                // for about 15 seconds.
                b.option(ChannelOption.SO_KEEPALIVE, true)
                        .option(ChannelOption.CONNECT_TIMEOUT_MILLIS, 3000)
                        .remoteAddress(ip, port)
                        .group(group)
                        .channel(NioSocketChannel.class)
                        .handler(new ChannelInitializer<SocketChannel>() {
                            @Override
                            protected void initChannel(SocketChannel socketChannel) throws Exception {
                                ChannelPipeline pipeline = socketChannel.pipeline();
                                // The decoder splits frames on the same "#end#" bytes that
                                // Package.END appends. It strips the delimiter and allows at most
                                // 1024 bytes per frame.
                                ByteBuf delimiter = Unpooled.buffer();
                                delimiter.writeBytes("#end#".getBytes());
                                pipeline.addLast("encoder", new ByteArrayEncoder());
                                pipeline.addLast(new DelimiterBasedFrameDecoder(1024, true, false, delimiter));
                                pipeline.addLast(new NettyClientHandler());
                            }
                        });
                // sync() blocks until the TCP connect completes and rethrows a failure, so most
                // failed attempts end in the catch block rather than the else branch.
                ChannelFuture future = b.connect().sync();

                if (future.isSuccess()) {
                    // The connection counts as up as soon as TCP connects, before the connect
                    // reply has delivered serverKey.
                    bConnect = true;
                    ICallBack callBackT = callback.get();
                    if (callBackT != null) {
                        callBackT.onConnectSuc();
                    }
                    BDLog.i(TAG, "Connect success");
                    return 0;
                } else {
                    BDLog.w(TAG, "Connect failed");
                }

            } catch (Exception e) {
                e.printStackTrace();
                group.shutdownGracefully();
            }
        }

        // Reached only after all five ports fail. The callback gets onConnectFailed, and
        // disconnect then clears it and shuts down the last group. The method still returns 0.
        notifyConnectFailed();
        return 0;
    }

    private void notifyConnectFailed() {
        ICallBack callBackT = callback.get();
        if (callBackT != null) {
            callBackT.onConnectFailed();
        }
        disconnect();
    }

    @Override
    public int disconnect() {
        BDLog.i(TAG, "disconnect");
        bConnect = false;
        if (callback != null) {
            callback.clear();
        }

        if (null != heartBeatFuture) {
            TimerManager.instance.stopTimer(heartBeatFuture);
            heartBeatFuture = null;
        }

        if (null != channel) {
            channel.disconnect();
        }

        if (null != group) {
            group.shutdownGracefully();
        }

        return 0;
    }

    @Override
    public boolean isConnected() {
        return bConnect;
    }

    @Override
    public int keyEvent(int action) {
        // Returns -1 when not connected. The action number is sent unmapped inside JSON, for
        // example 500 becomes {"action":500}.
        if (!bConnect) {
            return -1;
        }
        sendMsg(Package.TYPE_ACTION, ("{\"action\":" + action + "}").getBytes());
        return 0;
    }

    // Last handler in the pipeline; it runs on the event loop thread and consumes every decoded
    // frame.
    private class NettyClientHandler extends ChannelInboundHandlerAdapter {
        @Override
        public void channelActive(ChannelHandlerContext channelHandlerContext) throws Exception {
            super.channelActive(channelHandlerContext);
            BDLog.i(TAG, "channelActive");
            // sendMsg sends through this captured channel, so nothing can be sent until the
            // channel is active.
            channel = channelHandlerContext.channel();
            sendConnect();
        }

        @Override
        public void channelRead(ChannelHandlerContext channelHandlerContext, Object obj) throws Exception {
            BDLog.i(TAG, "channelRead");
            ByteBuf result = (ByteBuf) obj;
            byte[] data = new byte[result.readableBytes()];
            result.readBytes(data);
            // The frame is copied out and released here because no later handler will release it.
            result.release();
            // A frame needs the 20-byte header at minimum. The length check below keeps
            // Package(byte[]) inside the array: a 30-byte frame allows a length of at most 10.
            if (data.length < 4 + 16) {
                BDLog.i(TAG, "Not a valid packet, too short!");
                return;
            }
            if (DataUtil.bytesToInt2(data, 0) != Package.Header.magic) {
                BDLog.i(TAG, "Not a valid packet, incorrect magic!");
                return;
            }
            int length = DataUtil.bytesToInt2(data, 4);
            if (length < 0 || length > data.length - (4 + 16)) {
                BDLog.i(TAG, "Not a valid packet, incorrect length!");
                return;
            }
            Package pack = new Package(data);
            switch (pack.getType()) {
                case Package.TYPE_CONNECT:
                    // The connect reply carries the server key used for the package codes
                    assert pack.data != null;
                    String message = new String(pack.data, "UTF-8");
                    JSONObject jsonObject = new JSONObject(message);
                    // From here on, calculateCode uses this key instead of 0.
                    serverKey = jsonObject.getInt("key");

                    lastRecvTime = System.currentTimeMillis();
                    // Heartbeats start only after the handshake reply, so a peer that never
                    // answers the connect package never gets heartbeats.
                    heartBeatFuture = TimerManager.instance.setTimer(heartBeatRunnable, 2000L);
                    break;
                case Package.TYPE_HEARTBEAT:
                    BDLog.i(TAG, "recv : heartbeat");
                    lastRecvTime = System.currentTimeMillis();
                    break;
                default:
                    BDLog.w(TAG, "Received unknown package type");
                    break;
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext channelHandlerContext) throws Exception {
            super.channelInactive(channelHandlerContext);
            BDLog.i(TAG, "channelInactive");
            // The timer is stopped before the loss is reported, so no further heartbeat runs
            // against the dead channel.
            if (null != heartBeatFuture) {
                TimerManager.instance.stopTimer(heartBeatFuture);
                heartBeatFuture = null;
            }
            notifyConnectLost();
        }
    }

    // Adds the payload length to serverKey XOR clientRandom, with int overflow wrapping silently.
    // For example, key 6 XOR random 3 is 5, and a 14-byte payload then gives a code of 19.
    private int calculateCode(int len) {
        return (len + (serverKey ^ clientRandom));
    }

    private void sendPackage(Package pack) {
        int len = 0;
        if (null != pack.data) {
            len = pack.data.length;
        }
        // A null payload gives length 0.
        pack.setLength(len);
        pack.setRandom(clientRandom);
        // The connect package uses clientRandom itself as its code, because serverKey is not known
        // until the reply arrives.
        if (pack.getType() == Package.TYPE_CONNECT) {
            pack.setCode(clientRandom);
        } else {
            pack.setCode(calculateCode(len));
        }
        // The byte[] goes through ByteArrayEncoder. channel must already be set, which sendMsg
        // checks before calling.
        channel.writeAndFlush(pack.toBytes());
    }

    private void sendConnect() {
        sendMsg(Package.TYPE_CONNECT, null);
    }

    private void sendHeartBeat() {
        long currentTime = System.currentTimeMillis();
        // A loss is reported only when nothing has been received for more than 6000 ms and the
        // previous tick was less than 3000 ms ago. With the last receive at t=0 and ticks every
        // 2000 ms, the tick at 6000 still sends and the tick at 8000 reports the loss. A tick
        // delayed by 3000 ms or more sends instead.
        if (currentTime - lastRecvTime > 6000L && currentTime - lastSendTime < 3000L) {
            notifyConnectLost();
            BDLog.i(TAG, "timeout");
        } else {
            BDLog.i(TAG, "send : heartbeat");
            sendMsg(Package.TYPE_HEARTBEAT, null);
        }
        lastSendTime = System.currentTimeMillis();
    }

    // Silently drops the message when there is no open channel. Any exception is logged and
    // swallowed, so callers never see a failure.
    private void sendMsg(int type, byte[] data) {
        try {
            if (null == channel || !channel.isOpen()) {
                BDLog.w(TAG, "Channel is null or not open!");
                return;
            }

            switch (type) {
                case Package.TYPE_HEARTBEAT:
                    // Heartbeat and connect packages ignore the data argument and build their own
                    // payloads.
                    sendPackage(Package.newHeartBeatPackage());
                    break;
                case Package.TYPE_CONNECT:
                    sendPackage(Package.newConnectPackage());
                    break;
                case Package.TYPE_ACTION:
                    sendPackage(new Package(Package.TYPE_ACTION, data));
                    break;
                case Package.TYPE_SPEAK:
                    sendPackage(new Package(Package.TYPE_SPEAK, data));
                    break;

                default:
                    BDLog.w(TAG, "Unknown type");
                    break;
            }
            BDLog.i(TAG, "Send success");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Wire format: 20-byte header, payload, then the "#end#" delimiter
    private static class Package {
        /**
         * Must match the delimiter configured on the frame decoder.
         */
        private static final byte[] END = ("#end#").getBytes();
        final Header header;
        final byte[] data;

        static final int TYPE_HEARTBEAT = 0;
        static final int TYPE_CONNECT = 1;
        static final int TYPE_ACTION = 2;
        static final int TYPE_SPEAK = 3;

        static Package newHeartBeatPackage() {
            return new Package(TYPE_HEARTBEAT, null);
        }

        static Package newConnectPackage() {
            String payLoad = "{\"cuid\":\"" + CUIDProxy.getCuid() + "\"}";
            return new Package(TYPE_CONNECT, payLoad.getBytes());
        }

        Package(int type, byte[] data) {
            // Length, random and code start at 0; sendPackage fills them just before encoding.
            this(0, type, 0, 0, data);
        }

        private Package(int length, int type, int random, int code, byte[] data) {
            header = new Header(length, type, random, code);
            if (null == data) {
                this.data = null;
            } else {
                this.data = new byte[data.length];
                System.arraycopy(data, 0, this.data, 0, data.length);
            }
        }

        /**
         * The caller must ensure rawData holds 20 + header length bytes; channelRead checks this.
         * The magic field is not stored.
         */
        Package(byte[] rawData) {
            byte[] headerData = new byte[4 + 16];
            System.arraycopy(rawData, 0, headerData, 0, headerData.length);
            header = new Header(headerData);
            data = new byte[header.length];
            System.arraycopy(rawData, headerData.length, data, 0, header.length);
        }

        byte[] toBytes() {
            byte[] buffer = null;
            if (null != data) {
                // A 12-byte payload gives a 20 + 12 + 5 = 37-byte buffer. Without a payload the
                // buffer is 25 bytes.
                buffer = new byte[4 + 16 + data.length + END.length];
                byte[] headerBytes = header.toBytes();
                System.arraycopy(headerBytes, 0, buffer, 0, headerBytes.length);
                System.arraycopy(data, 0, buffer, headerBytes.length, data.length);
                System.arraycopy(END, 0, buffer, headerBytes.length + data.length, END.length);
            } else {
                buffer = new byte[4 + 16 + END.length];

                byte[] headerBytes = header.toBytes();
                System.arraycopy(headerBytes, 0, buffer, 0, headerBytes.length);
                System.arraycopy(END, 0, buffer, headerBytes.length, END.length);
            }

            return buffer;
        }

        // Header layout: magic, length, type, random, code (4 bytes each)
        static class Header {
            /**
             * Written at offset 0 of every header and compared on receive. Header(byte[]) skips it
             * and starts reading at offset 4.
             */
            static final int magic = 0x21556688;
            private int length;
            private int type;
            private int random;
            private int code;

            Header(int _length, int _type, int _random, int _code) {
                length = _length;
                type = _type;
                random = _random;
                code = _code;
            }

            Header(byte[] rawData) {
                // bytesToInt2 must use the same byte order as intToBytes2 in toBytes, or a round
                // trip would scramble every field.
                length = DataUtil.bytesToInt2(rawData, 4);
                type = DataUtil.bytesToInt2(rawData, 8);
                random = DataUtil.bytesToInt2(rawData, 12);
                code = DataUtil.bytesToInt2(rawData, 16);
            }

            byte[] toBytes() {
                byte[] buffer = new byte[4 + 16];
                System.arraycopy(DataUtil.intToBytes2(magic), 0, buffer, 0, 4);
                System.arraycopy(DataUtil.intToBytes2(length), 0, buffer, 4, 4);
                System.arraycopy(DataUtil.intToBytes2(type), 0, buffer, 4 + 4, 4);
                System.arraycopy(DataUtil.intToBytes2(random), 0, buffer, 4 + 8, 4);
                System.arraycopy(DataUtil.intToBytes2(code), 0, buffer, 4 + 12, 4);

                return buffer;
            }
        }

        int getType() {
            return header.type;
        }

        void setType(int type) {
            header.type = type;
        }

        void setLength(int len) {
            header.length = len;
        }

        void setRandom(int random) {
            header.random = random;
        }

        void setCode(int code) {
            header.code = code;
        }
    }
}
