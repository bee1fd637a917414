/*
 * Builds the id-to-handler table that UdpClient uses to dispatch incoming packets, and exposes the
 * client and context to handlers.
 */
package com.baidu.roocore.utils.udp.command;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class UdpCommandExecutor {

    /**
     * A ConcurrentHashMap, because lookups run on the Netty thread while UdpClient's listener
     * setters read it from other threads.
     */
    private final Map<Integer, UdpCommandBase> commands = new ConcurrentHashMap<Integer, UdpCommandBase>();

    private final Context appCtx;
    private final UdpClient client;


    private UdpCommandExecutor(Context ctx, UdpClient client) {
        this.appCtx = ctx;
        this.client = client;


        // Each id has exactly one handler; if two commands returned the same getId, the later put
        // would replace the earlier one.
        put(new GetInstalledAppsCommand(this));
        put(new HeartbeatCommand(this));
        put(new PlayInfoCommand(this));
        put(new VideoInfoCmmand(this));
        put(new OnCaptureResult(this));
        put(new OnCharacterRecognition(this));
        put(new OnYanValuesCompetition(this));

    }

    public UdpClient getClient() {
        return client;
    }


    public static UdpCommandExecutor newInstance(Context ctx, UdpClient client) {
        return new UdpCommandExecutor(ctx, client);
    }


    /**
     * Keys the command by its own getId, so the mapping always matches what the command reports.
     */
    private void put(UdpCommandBase command) {
        commands.put(command.getId(), command);
    }

    Context getAppCtx() {
        return appCtx;
    }

    public UdpCommandBase getCommand(int id) {
        return commands.get(id);
    }
}
