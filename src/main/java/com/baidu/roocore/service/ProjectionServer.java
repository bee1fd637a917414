package com.baidu.roocore.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.MimeTypeUtil;
import com.baidu.roocore.utils.ThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's media server: while bound, serves the files of the app's files folder (the live
 * playlist, the TV helper's package) and of the shared storage volumes (local media) over HTTP on
 * port 51535 as http://PHONE:51535/ABSOLUTE/PATH, with GET, HEAD and single byte ranges, so the
 * TV can fetch and seek in what the phone projects.
 */
public class ProjectionServer extends Service {
    private static final String TAG = "ProjectionServer";
    public static final int PORT = 51535;

    private final IBinder binder = new Binder();
    private volatile ServerSocket serverSocket;
    private volatile boolean destroyed;
    private final List<File> roots = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        roots.add(getFilesDir());
        roots.add(Environment.getExternalStorageDirectory());
        for (File dir : ContextCompat.getExternalFilesDirs(this, null)) {
            int app = dir == null ? -1 : dir.getPath().indexOf("/Android/data/");
            if (app > 0) {
                roots.add(new File(dir.getPath().substring(0, app)));
            }
        }
        ThreadManager.instance.start(new Runnable() {
            @Override
            public void run() {
                ServerSocket server = null;
                try {
                    server = new ServerSocket();
                    serverSocket = server;
                    if (destroyed) {
                        server.close();
                    }
                    server.setReuseAddress(true);
                    server.bind(new InetSocketAddress(PORT));
                    while (!server.isClosed()) {
                        final Socket socket = server.accept();
                        ThreadManager.instance.start(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        });
                    }
                } catch (IOException e) {
                    BDLog.w(TAG, "server stopped: " + e);
                    if (server != null) {
                        try {
                            server.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        ServerSocket server = serverSocket;
        if (server != null) {
            try {
                server.close();
            } catch (IOException ignored) {
            }
        }
        super.onDestroy();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : line.toString("UTF-8");
    }

    private boolean served(File file) throws IOException {
        String path = file.getCanonicalPath();
        for (File root : roots) {
            if (path.startsWith(root.getCanonicalPath() + File.separator)) {
                return true;
            }
        }
        return false;
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String request = readLine(in);
            if (request == null) {
                return;
            }
            String range = null;
            String header;
            while ((header = readLine(in)) != null && header.length() > 0) {
                int colon = header.indexOf(':');
                if (colon > 0 && header.substring(0, colon).trim().equalsIgnoreCase("Range")) {
                    range = header.substring(colon + 1).trim();
                }
            }
            String[] parts = request.split(" ");
            if (parts.length < 2 || !(parts[0].equals("GET") || parts[0].equals("HEAD"))) {
                respond(out, "405 Method Not Allowed", null);
                return;
            }
            String path = parts[1];
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            File file = new File(Uri.decode(path));
            if (!file.isFile() || !file.canRead() || !served(file)) {
                respond(out, "404 Not Found", null);
                return;
            }
            long length = file.length();
            long start = 0;
            long end = length - 1;
            boolean partial = false;
            if (range != null && range.startsWith("bytes=") && range.indexOf(',') < 0) {
                String[] se = range.substring(6).split("-", 2);
                try {
                    if (se[0].trim().length() == 0) {
                        start = Math.max(0, length - Long.parseLong(se[1].trim()));
                    } else {
                        start = Long.parseLong(se[0].trim());
                        if (se.length > 1 && se[1].trim().length() > 0) {
                            end = Math.min(end, Long.parseLong(se[1].trim()));
                        }
                    }
                    partial = true;
                } catch (NumberFormatException e) {
                    start = 0;
                }
                if (partial && (start >= length || start > end)) {
                    respond(out, "416 Range Not Satisfiable", "Content-Range: bytes */" + length + "\r\n");
                    return;
                }
            }
            String mime = MimeTypeUtil.autoGetMimeType(file.getName(), file.getName(), "application/octet-stream");
            StringBuilder head = new StringBuilder();
            head.append("HTTP/1.1 ").append(partial ? "206 Partial Content" : "200 OK").append("\r\n")
                    .append("Content-Type: ").append(mime).append("\r\n")
                    .append("Accept-Ranges: bytes\r\n")
                    .append("Content-Length: ").append(end - start + 1).append("\r\n");
            if (partial) {
                head.append("Content-Range: bytes ").append(start).append('-').append(end).append('/').append(length).append("\r\n");
            }
            head.append("Connection: close\r\n\r\n");
            out.write(head.toString().getBytes("UTF-8"));
            if (parts[0].equals("GET")) {
                RandomAccessFile raf = new RandomAccessFile(file, "r");
                try {
                    raf.seek(start);
                    byte[] buf = new byte[64 * 1024];
                    long left = end - start + 1;
                    int n;
                    while (left > 0 && (n = raf.read(buf, 0, (int) Math.min(buf.length, left))) > 0) {
                        out.write(buf, 0, n);
                        left -= n;
                    }
                } finally {
                    raf.close();
                }
            }
            out.flush();
        } catch (IOException e) {
            BDLog.v(TAG, "client closed: " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void respond(OutputStream out, String status, String extraHeaders) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\n" + (extraHeaders == null ? "" : extraHeaders)
                + "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
        out.flush();
    }
}
