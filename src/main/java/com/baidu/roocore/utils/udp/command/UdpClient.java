/*
 * Owns the single UDP socket of this package, built with Netty. init creates the
 * UdpCommandExecutor and then binds an ephemeral local port on a background thread. Each received
 * datagram is parsed as JSON and dispatched by its "id" to a registered command, while send writes
 * UTF-8 text to a given address. channel stays null until the background bind completes, so sends
 * issued before then are silently skipped.
 */
package com.baidu.roocore.utils.udp.command;

import android.content.Context;

import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.ThreadManager;
import com.connectsdk.service.RooDLNAService;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOption;
import io.netty.channel.DefaultMaxBytesRecvByteBufAllocator;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.DatagramPacket;
import io.netty.channel.socket.nio.NioDatagramChannel;
import io.netty.util.CharsetUtil;

import java.net.InetSocketAddress;

import org.json.JSONObject;

public class UdpClient {
    private final static String TAG = "UdpClient";
    /**
     * Port constant for callers of send; this class binds port 0 and never uses it itself.
     */
    public final static int UDP_SERVER_PORT = 51542;
    @Deprecated
    public final static int COOPERATION_PORT = 51541;
    /**
     * Records the target of the last send that was issued.
     */
    private volatile String host;

    /**
     * Written by the start thread and read by callers of send, hence volatile.
     */
    private volatile Channel channel;
    private EventLoopGroup group;

    private Bootstrap b;

    private UdpCommandExecutor executor;

    public static UdpClient newInstance() {
        return new UdpClient();
    }

    private UdpClient() {
    }

    /**
     * The executor must exist before start runs, because ClientHandler looks up commands through
     * it as soon as packets arrive.
     */
    public void init(Context ctx) {
        executor = UdpCommandExecutor.newInstance(ctx, this);
        try {
            // With a null IP, start only binds and sends nothing.
            start(null,0,null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setInstalledAppsListener(RooDLNAService.GetInstalledAppsListener listener){
        ((GetInstalledAppsCommand) executor.getCommand(InnerMsg.MSG_GETINSTALLED_APPS)).setInstalledAppsListener(listener);
    }

    public void setPlayInfoListener(RooDLNAService.PlayInfoListener listener){
        ((PlayInfoCommand)executor.getCommand(InnerMsg.MSG_SET_PLAY_INFO)).setPlayInfoListener(listener);
    }

    /**
     * Runs on a ThreadManager thread so the blocking bind().sync() stays off the caller's thread;
     * if ip is given, the message is sent right after the bind.
     */
    private void start(final String ip, final int port, final String msg) throws Exception {
        ThreadManager.instance.start(new Runnable() {
            @Override
            public void run() {

                group = new NioEventLoopGroup();

                try {
                    b = new Bootstrap();
                    b.group(group)
                            .option(ChannelOption.RCVBUF_ALLOCATOR, new DefaultMaxBytesRecvByteBufAllocator())
                            .channel(NioDatagramChannel.class)
                            .handler(new ClientHandler());
                    // Port 0 lets the OS pick a free local port, and replies come back to that
                    // port.
                    channel = b.bind(0).sync().channel();

                    if (ip != null) {
                        send(ip, port, msg);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Marked sharable so Netty accepts a single instance.
     */
    @ChannelHandler.Sharable
    private class ClientHandler extends SimpleChannelInboundHandler<DatagramPacket> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, DatagramPacket packet) throws Exception {
            // Each datagram must be one complete JSON object with an integer "id", for example
            // {"id":0,"msg":null}; malformed text throws out of channelRead0, and Netty then
            // passes the exception along the pipeline.
            String result = packet.content().toString(CharsetUtil.UTF_8);

            JSONObject json = new JSONObject(result);
            int id = json.getInt("id");
            // Ids with no registered command are only logged.
            UdpCommandBase command = executor.getCommand(id);
            if (command != null) {
                command.execute(json);
            }else {
                BDLog.w(TAG,"command is null !, id is "+id);
            }
        }

    }

    /**
     * Silently does nothing if ip is null or empty or the channel is not yet bound; the text is
     * encoded as UTF-8 into a new buffer per call.
     */
    public void send(String ip, int port, String message) {
        if (ip == null || ip.length() == 0) {
            return;
        }

        if (channel != null) {
            host = ip;
            channel.writeAndFlush(new DatagramPacket(Unpooled.copiedBuffer(message, CharsetUtil.UTF_8),
                    new InetSocketAddress(host, port)));
        }
    }


}
