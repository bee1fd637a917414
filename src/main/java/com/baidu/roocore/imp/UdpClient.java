/*
 * Sends UTF-8 text datagrams to one host and passes JSON replies to listeners. If the host is
 * unchanged, send writes on the open channel. If the host is new, send closes the old channel and
 * calls start. On a ThreadManager task, start rebuilds the Netty event loop, binds a local port
 * and resends the stored message. Replies with id 1 go to the installed-apps listener and replies
 * with id 3 go to the play-info listener.
 */
package com.baidu.roocore.imp;

import com.baidu.roocore.utils.ThreadManager;
import com.connectsdk.service.RooDLNAService;

import io.netty.bootstrap.Bootstrap;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelOption;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.FixedRecvByteBufAllocator;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.DatagramPacket;
import io.netty.channel.socket.nio.NioDatagramChannel;
import io.netty.util.CharsetUtil;

import java.net.InetSocketAddress;

import org.json.JSONObject;

class UdpClient {

    /**
     * Every datagram is addressed to this remote port, while bind(0) picks the local port.
     */
    private final int port = 51541;
    private String host;
    private Channel channel;
    private EventLoopGroup group;
    private Bootstrap b;
    private RooDLNAService.GetInstalledAppsListener installedAppsListener;
    private RooDLNAService.PlayInfoListener playInfoListener;
    /**
     * Holds the latest message so the background start task can send it once the channel is bound.
     */
    private String msg;

    UdpClient() {}

    void setInstalledAppsListener(RooDLNAService.GetInstalledAppsListener installedAppsListener) {
        this.installedAppsListener = installedAppsListener;
    }

    void setPlayInfoListener(RooDLNAService.PlayInfoListener playInfoListener) {
        this.playInfoListener = playInfoListener;
    }

    private void start() throws Exception {
        ThreadManager.instance.start(new Runnable() {
            @Override
            public void run() {
                // The previous event loop is shut down before a new group replaces it, so its
                // threads are released on each host switch.
                if (group != null) {
                    group.shutdownGracefully();
                }
                group = new NioEventLoopGroup();
                try {
                    b = new Bootstrap();
                    b.group(group).
                            option(ChannelOption.RCVBUF_ALLOCATOR, new FixedRecvByteBufAllocator(8192)).channel(NioDatagramChannel.class)
                            .handler(new ClientHandler());

                    // sync blocks this background thread until the bind finishes, so channel is
                    // set before the send below.
                    channel = b.bind(0).sync().channel();

                    // this.host was already set before start ran, so this call takes the write
                    // branch and sends the pending msg.
                    send(host, msg);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void send(String host, String msg) {
        this.msg = msg;
        // A null host field means nothing has been started yet, and a different host forces a
        // rebuild; an equal host reuses the channel.
        if (this.host == null || (host.compareTo(this.host) != 0)) {
            if (channel != null) {
                channel.close();
            }
            try {
                this.host = host;
                start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // While the first bind is still pending, channel is null and nothing is written here,
            // but msg was stored above and is sent once binding ends.
            if (channel != null) {
                channel.writeAndFlush(new DatagramPacket(Unpooled.copiedBuffer(msg, CharsetUtil.UTF_8), new InetSocketAddress(this.host, this.port)));
            }
        }
    }

    @ChannelHandler.Sharable
    private class ClientHandler extends SimpleChannelInboundHandler<DatagramPacket> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, DatagramPacket msg) throws Exception {
            // The payload is expected to be a JSON object with an integer id and a msg field.
            String response = msg.content().toString(CharsetUtil.UTF_8);

            JSONObject response_json = new JSONObject(response);

            int id = response_json.getInt("id");
            // For id 1, msg is a nested JSON object, which is passed on re-serialized as a string.
            if (id == 1) {
                JSONObject response_msg = (JSONObject) response_json.get("msg");

                installedAppsListener.onGetInstalledAppsListenerSuc(response_msg.toString());

            } else if (id == 3) {

                // For id 3, msg is read as a plain string; replies with any other id are ignored.
                playInfoListener.onSuccess(response_json.getString("msg"));

            }

        }
    }
}
