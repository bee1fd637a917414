// Part of the Connect SDK stand-in (not served): the search loop that the SSDP and Zeroconf providers share. It sends a search every SEARCH_INTERVAL to the multicast group, or by unicast to the host named by the System property DiscoveryProvider.HOST_PROPERTY ("roo.discovery.host"), reads the answers, and drops what stops answering.
package com.connectsdk.discovery.provider;

import com.connectsdk.core.Util;
import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.discovery.DiscoveryProvider;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceDescription;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

abstract class PollingDiscoveryProvider implements DiscoveryProvider {
    static final int SEARCH_INTERVAL = 10000;
    private static final int EXPIRY = 3 * SEARCH_INTERVAL;

    protected final List<DiscoveryFilter> filters = new CopyOnWriteArrayList<DiscoveryFilter>();
    private final Map<String, Found> found = new ConcurrentHashMap<String, Found>();
    private Listener listener;
    private DatagramSocket socket;

    private static class Found {
        ServiceDescription description;
        long lastSeen;
    }

    /**
     * Sends one search for every filter to target.
     */
    protected abstract void search(DatagramSocket socket, InetAddress target) throws IOException;

    /**
     * Reads one answer and calls seen() for each service in it.
     */
    protected abstract void handle(DatagramPacket packet);

    protected abstract String multicastGroup();

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void addDeviceFilter(DiscoveryFilter filter) {
        filters.add(filter);
    }

    @Override
    public synchronized void start() {
        if (socket != null) {
            return;
        }
        final InetAddress target;
        try {
            String host = System.getProperty(HOST_PROPERTY);
            target = InetAddress.getByName(host != null && host.length() > 0 ? host : multicastGroup());
            socket = new DatagramSocket();
        } catch (IOException e) {
            if (listener != null) {
                listener.onServiceDiscoveryFailed(this, new ServiceCommandError(0, e.getMessage(), null));
            }
            return;
        }
        long now = System.currentTimeMillis();
        for (Found item : found.values()) {
            item.lastSeen = now;
        }
        final DatagramSocket current = socket;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop(current, target);
            }
        }, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public synchronized void stop() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    private void loop(DatagramSocket socket, InetAddress target) {
        byte[] buffer = new byte[9000];
        long nextSearch = 0;
        while (!socket.isClosed()) {
            try {
                long now = System.currentTimeMillis();
                if (now >= nextSearch) {
                    expire(now);
                    search(socket, target);
                    nextSearch = now + SEARCH_INTERVAL;
                }
                socket.setSoTimeout((int) Math.max(1, nextSearch - now));
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                socket.receive(packet);
                handle(packet);
            } catch (SocketTimeoutException e) {
                // time for the next search
            } catch (IOException e) {
                if (!socket.isClosed() && listener != null) {
                    listener.onServiceDiscoveryFailed(this, new ServiceCommandError(0, e.getMessage(), null));
                }
                return;
            }
        }
    }

    private void expire(long now) {
        for (Map.Entry<String, Found> entry : found.entrySet()) {
            Found item = entry.getValue();
            if (item.description != null && item.lastSeen < now - EXPIRY) {
                found.remove(entry.getKey());
                if (listener != null) {
                    listener.onServiceRemoved(this, item.description);
                }
            }
        }
    }

    /**
     * Marks the service under key as answering. A new one is described in the background (this
     * may fetch over HTTP) and then reported; if describing fails, the next answer tries again.
     */
    protected void seen(final String key, final Callable<ServiceDescription> describe) {
        Found item = found.get(key);
        if (item != null) {
            item.lastSeen = System.currentTimeMillis();
            return;
        }
        final Found fresh = new Found();
        fresh.lastSeen = System.currentTimeMillis();
        found.put(key, fresh);
        Util.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    fresh.description = describe.call();
                } catch (Exception e) {
                    fresh.description = null;
                }
                if (fresh.description == null) {
                    found.remove(key);
                } else if (listener != null) {
                    listener.onServiceAdded(PollingDiscoveryProvider.this, fresh.description);
                }
            }
        });
    }
}
