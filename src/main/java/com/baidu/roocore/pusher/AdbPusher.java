package com.baidu.roocore.pusher;

import android.content.Context;

import com.baidu.roocore.adblib.AdbConnectionManager;
import com.baidu.roocore.utils.BDLog;
import com.tananaev.adblib.AdbConnection;
import com.tananaev.adblib.AdbStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Copies the APK to /data/local/tmp over ADB's sync service, then installs it with pm.
 */
public class AdbPusher implements IApkPusher {
    private static final String TAG = "AdbPusher";

    private AdbPusher() {
    }

    public static AdbPusher newInstance() {
        return new AdbPusher();
    }

    @Override
    public int pushApk(String ip, String apkPath, Context context, ICallBack callBack) throws InterruptedException {
        String remote = "/data/local/tmp/" + new File(apkPath).getName();
        boolean ok = false;
        AdbConnection connection = AdbConnectionManager.instance.getAdbConnection(ip, context);
        if (connection != null) {
            try {
                if (sync(connection, apkPath, remote)) {
                    String out = AdbConnectionManager.instance.shell(ip, context, "shell:pm install -r " + remote);
                    BDLog.i(TAG, "pm install : " + out);
                    ok = out != null && out.contains("Success");
                }
            } catch (IOException e) {
                BDLog.w(TAG, "push failed: " + e);
            }
        }
        if (callBack != null) {
            callBack.onPushed(ok);
        }
        return 0;
    }

    /**
     * Sync protocol: SEND "path,mode", DATA chunks of at most 64 KiB, DONE mtime; the device
     * answers OKAY or FAIL. Each request is a 4-byte id and a little-endian 32-bit length/value.
     */
    private static boolean sync(AdbConnection connection, String local, String remote)
            throws IOException, InterruptedException {
        int max = connection.getMaxData();
        AdbStream stream = connection.open("sync:");
        try {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] pathMode = (remote + ",33188").getBytes("UTF-8");
        request(out, "SEND", pathMode.length);
        out.write(pathMode);
        InputStream in = new FileInputStream(local);
        try {
            byte[] buf = new byte[64 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                request(out, "DATA", n);
                out.write(buf, 0, n);
                if (out.size() >= max) {
                    flush(stream, out, max);
                }
            }
        } finally {
            in.close();
        }
        request(out, "DONE", (int) (System.currentTimeMillis() / 1000));
        flush(stream, out, max);
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        while (reply.size() < 8) {
            reply.write(stream.read());
        }
        boolean ok = new String(reply.toByteArray(), 0, 4, "US-ASCII").equals("OKAY");
        if (!ok) {
            BDLog.w(TAG, "sync failed: " + new String(reply.toByteArray(), "UTF-8"));
        }
        ByteArrayOutputStream quit = new ByteArrayOutputStream();
        request(quit, "QUIT", 0);
        stream.write(quit.toByteArray());
        return ok;
        } finally {
            stream.close();
        }
    }

    private static void request(ByteArrayOutputStream out, String id, int value) throws IOException {
        out.write(id.getBytes("US-ASCII"));
        out.write(new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)});
    }

    /**
     * Sends the buffered bytes as WRTE payloads of at most max bytes each.
     */
    private static void flush(AdbStream stream, ByteArrayOutputStream out, int max)
            throws IOException, InterruptedException {
        byte[] data = out.toByteArray();
        for (int off = 0; off < data.length; off += max) {
            byte[] part = new byte[Math.min(max, data.length - off)];
            System.arraycopy(data, off, part, 0, part.length);
            stream.write(part);
        }
        out.reset();
    }
}
