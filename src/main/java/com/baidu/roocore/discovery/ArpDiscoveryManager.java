package com.baidu.roocore.discovery;

import android.content.Context;

import com.baidu.roocore.adblib.AdbConnectionManager;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.LocalIpUtil;
import com.baidu.roocore.utils.NamedThreadFactory;
import com.baidu.roocore.utils.ThreadManager;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Finds hosts of the local /24 network that accept a connection on the ADB port. Each start()
 * runs one sweep (unless one is running); a host found anew is reported with onArpDeviceUpdate,
 * a host that no longer answers with onArpDeviceRemoved.
 * When the system property {@value #HOST_PROPERTY} is set (comma-separated addresses, e.g.
 * 127.0.0.1), only those hosts are probed.
 */
public enum ArpDiscoveryManager {
    instance;

    private static final String TAG = "ArpDiscoveryManager";
    public static final String HOST_PROPERTY = "roo.discovery.host";

    public final CopyOnWriteArrayList<String> adbConnectedIps = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<ArpDiscoveryManagerListener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicBoolean scanning = new AtomicBoolean(false);
    private Context context;

    public void init(Context appCtx) {
        this.context = appCtx;
    }

    public void addListener(ArpDiscoveryManagerListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void start() {
        if (!scanning.compareAndSet(false, true)) {
            return;
        }
        ThreadManager.instance.start(new Runnable() {
            @Override
            public void run() {
                try {
                    scan();
                } catch (InterruptedException e) {
                    BDLog.w(TAG, "scan interrupted");
                } finally {
                    scanning.set(false);
                }
            }
        });
    }

    private void scan() throws InterruptedException {
        List<String> hosts = candidates();
        ExecutorService pool = Executors.newFixedThreadPool(32, new NamedThreadFactory("roo_arp"));
        List<Future<Boolean>> results = new ArrayList<>();
        for (final String host : hosts) {
            results.add(pool.submit(new java.util.concurrent.Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return probe(host);
                }
            }));
        }
        pool.shutdown();
        for (int i = 0; i < hosts.size(); i++) {
            boolean open;
            try {
                open = results.get(i).get();
            } catch (java.util.concurrent.ExecutionException e) {
                open = false;
            }
            String ip = hosts.get(i);
            if (open) {
                if (adbConnectedIps.addIfAbsent(ip)) {
                    for (ArpDiscoveryManagerListener l : listeners) {
                        l.onArpDeviceUpdate(ip);
                    }
                }
            } else if (adbConnectedIps.remove(ip)) {
                for (ArpDiscoveryManagerListener l : listeners) {
                    l.onArpDeviceRemoved(ip);
                }
            }
        }
    }

    private List<String> candidates() {
        List<String> hosts = new ArrayList<>();
        String fixed = System.getProperty(HOST_PROPERTY);
        if (fixed != null) {
            for (String h : fixed.split(",")) {
                if (h.trim().length() > 0) {
                    hosts.add(h.trim());
                }
            }
            return hosts;
        }
        try {
            String self = context == null ? null : LocalIpUtil.getIp();
            if (self != null && InetAddress.getByName(self).isSiteLocalAddress()) {
                String prefix = self.substring(0, self.lastIndexOf('.') + 1);
                for (int i = 1; i < 255; i++) {
                    String ip = prefix + i;
                    if (!ip.equals(self)) {
                        hosts.add(ip);
                    }
                }
            }
        } catch (Exception e) {
            BDLog.w(TAG, "no local network: " + e);
        }
        return hosts;
    }

    private static boolean probe(String ip) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(ip, AdbConnectionManager.ADB_PORT), 500);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }
}
