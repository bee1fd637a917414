// Stands in for Connect SDK's Util (not served): threads, result delivery on the UI thread, local IP.
package com.connectsdk.core;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.connectsdk.service.capability.listeners.ErrorListener;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class Util {
    public static final String T = "Connect SDK";

    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "connectsdk");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static Handler handler;

    private Util() {
    }

    public static void runOnUI(Runnable runnable) {
        synchronized (Util.class) {
            if (handler == null) {
                handler = new Handler(Looper.getMainLooper());
            }
        }
        handler.post(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        runInBackground(runnable, false);
    }

    public static void runInBackground(Runnable runnable, boolean forceNewThread) {
        if (forceNewThread) {
            Thread thread = new Thread(runnable, "connectsdk");
            thread.setDaemon(true);
            thread.start();
        } else {
            executor.execute(runnable);
        }
    }

    public static <T> void postSuccess(final ResponseListener<T> listener, final T object) {
        if (listener == null) {
            return;
        }
        runOnUI(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(object);
            }
        });
    }

    public static void postError(final ErrorListener listener, final ServiceCommandError error) {
        if (listener == null) {
            return;
        }
        runOnUI(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    /**
     * The phone's Wi-Fi address, which the TV calls back on.
     */
    public static InetAddress getIpAddress(Context context) throws UnknownHostException {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            throw new UnknownHostException("no Wi-Fi address");
        }
        byte[] bytes = {(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)};
        return InetAddress.getByAddress(bytes);
    }
}
