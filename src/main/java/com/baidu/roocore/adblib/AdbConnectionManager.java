package com.baidu.roocore.adblib;

import android.content.Context;
import android.util.Base64;

import com.baidu.roocore.utils.BDLog;
import com.tananaev.adblib.AdbBase64;
import com.tananaev.adblib.AdbConnection;
import com.tananaev.adblib.AdbCrypto;
import com.tananaev.adblib.AdbStream;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * One authenticated ADB-over-TCP connection per TV address (adbd port 5555), made on demand with
 * an RSA key pair kept in the app's files directory, and reused afterwards.
 */
public enum AdbConnectionManager {
    instance;

    private static final String TAG = "AdbConnectionManager";
    public static final int ADB_PORT = 5555;
    private static final AdbBase64 BASE64 = new AdbBase64() {
        @Override
        public String encodeToString(byte[] data) {
            return Base64.encodeToString(data, Base64.NO_WRAP);
        }
    };

    private final ConcurrentHashMap<String, AdbConnection> connections = new ConcurrentHashMap<>();
    private AdbCrypto crypto;

    /**
     * Returns the open connection to ip, connecting first if there is none. Null when no
     * connection can be made (refused, not authorised within 10 s, or any error).
     */
    public synchronized AdbConnection getAdbConnection(String ip, Context ctx) {
        AdbConnection connection = connections.get(ip);
        if (connection != null) {
            try {
                // Throws once the TV has closed the connection (e.g. its adbd restarted); then connect again.
                connection.getMaxData();
                return connection;
            } catch (Exception closed) {
                connections.remove(ip, connection);
            }
        }
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(ip, ADB_PORT), 3000);
            connection = AdbConnection.create(socket, getCrypto(ctx));
            if (connection.connect(10, TimeUnit.SECONDS, false)) {
                connections.put(ip, connection);
                return connection;
            }
            connection.close();
        } catch (Exception e) {
            BDLog.w(TAG, "adb connect to " + ip + " failed: " + e);
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * The cached connection to ip, or null. Never connects.
     */
    public AdbConnection getExistingAdbConnection(String ip) {
        return ip == null ? null : connections.get(ip);
    }

    /**
     * Runs a service such as "shell:CMD" on the device and returns everything it printed, or null
     * when there is no connection. A connection that fails here is dropped from the cache.
     */
    public String shell(String ip, Context ctx, String service) throws InterruptedException {
        AdbConnection connection = getAdbConnection(ip, ctx);
        if (connection == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        try {
            AdbStream stream = connection.open(service);
            while (!stream.isClosed()) {
                try {
                    out.append(new String(stream.read(), "UTF-8"));
                } catch (java.io.IOException closed) {
                    break;
                }
            }
        } catch (java.io.IOException e) {
            BDLog.w(TAG, "adb " + service + " failed: " + e);
            connections.remove(ip, connection);
            return null;
        }
        return out.toString();
    }

    private AdbCrypto getCrypto(Context ctx) throws Exception {
        if (crypto == null) {
            File priv = new File(ctx.getFilesDir(), "adbkey");
            File pub = new File(ctx.getFilesDir(), "adbkey.pub");
            if (priv.exists() && pub.exists()) {
                crypto = AdbCrypto.loadAdbKeyPair(BASE64, priv, pub);
            } else {
                crypto = AdbCrypto.generateAdbKeyPair(BASE64);
                crypto.saveAdbKeyPair(priv, pub);
            }
        }
        return crypto;
    }
}
