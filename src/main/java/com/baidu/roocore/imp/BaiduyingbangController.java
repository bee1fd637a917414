/*
 * Drives one device by sending SOAP KeyEvent requests to its AVTransport endpoint. connect probes
 * a list of ports over HTTP and, on the first 200 reply, starts a send thread that opens a
 * persistent socket to the device address on that port. keyEvent maps codes to key names and
 * queues them. The send thread drains the queue and writes each key as a down request followed by
 * an up request, while a scheduled task adds a heartbeat every five seconds. disconnect queues a
 * stop marker that ends the thread and closes the socket; a socket or write failure reports a lost
 * connection through the stored callback.
 */
package com.baidu.roocore.imp;

import com.baidu.roocore.controller.IConnectable;
import com.baidu.roocore.controller.IKeyController;
import com.baidu.roocore.data.PublicDefine;
import com.baidu.roocore.discovery.DiscoveryHelper;
import com.baidu.roocore.launcher.AdbLauncher;
import com.baidu.roocore.projector.DLNAProjector;
import com.baidu.roocore.pusher.AdbPusher;
import com.baidu.roocore.utils.BDLog;
import com.baidu.roocore.utils.ThreadManager;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * In the factory's first pass a brand prefix match selects this class; the model entry is compared
 * exactly in the second pass.
 */
@Controller(brandModules = "Baidu", modules = "rootv_百度影棒")
final class BaiduyingbangController extends BaseController implements IConnectable, IKeyController {

    private static final String TAG = "BaiduyingbangController";
    /**
     * Queue sentinels: the send thread writes a keep-alive for HEARTBEAT_MSG and stops on FIN_MSG;
     * neither is a key name in keyMap.
     */
    private static final String HEARTBEAT_MSG = "heartbeat";
    private static final String FIN_MSG = "fin";
    /**
     * Written by connect while probing ports and read by the send thread when it opens its socket,
     * hence volatile.
     */
    private volatile int port;
    /**
     * Taken from the device in the constructor; the send thread dials this address, not the ip
     * argument passed to connect.
     */
    private String ip;
    /**
     * Created, used and closed only by the send thread; it is null before that thread connects and
     * after it ends.
     */
    private Socket socket;
    /**
     * Shared by callers, the heartbeat task and the send thread; take blocks the sender until an
     * item arrives.
     */
    private BlockingDeque<String> packages = new LinkedBlockingDeque<>();
    /**
     * Codes 500–506 and 509–511 map to key names; 507, 508 and every other code have no entry.
     */
    private HashMap<Integer, String> keyMap = new HashMap<Integer, String>() {{
        put(500, "DPAD_UP");
        put(501, "DPAD_DOWN");
        put(502, "DPAD_LEFT");
        put(503, "DPAD_RIGHT");
        put(504, "DPAD_CENTER");
        put(505, "BACK");
        put(506, "WASU_HOME");
        put(509, "VOLUME_UP");
        put(510, "VOLUME_DOWN");
        put(511, "SETTINGS");
    }};

    private volatile boolean isConnected = false;
    /**
     * One Thread instance per controller, started by connect after a successful probe.
     */
    private Thread sendThread = new Thread(new Runnable() {
        @Override
        public void run() {

            socket = new Socket();
            try {
                // Waits at most 5000 ms; on failure the thread reports a lost connection and ends
                // before any heartbeat task exists.
                socket.connect(new InetSocketAddress(ip, port), 5000);
            } catch (IOException e) {
                e.printStackTrace();
                socket = null;
                notifyConnectLost();
                return;
            }

            // With an initial delay of 0, a heartbeat is queued at once and then every 5 seconds,
            // so the first write exercises the new socket.
            ScheduledExecutorService heartThread = new ScheduledThreadPoolExecutor(1);
            //每5秒发送一次心跳，保持socket
            heartThread.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    packages.add(HEARTBEAT_MSG);
                }
            }, 0, 5, TimeUnit.SECONDS);

            while (true) {
                try {
                    // Items are handled strictly in queue order, so a key queued before FIN_MSG is
                    // still sent.
                    String keyCode = packages.take();
                    BDLog.i(TAG, "got " + keyCode);
                    if (keyCode.compareTo(FIN_MSG) == 0) {
                        break;
                    }
                    if (keyCode.compareTo(HEARTBEAT_MSG) == 0) {
                        sendHeartbeat();
                    } else {
                        sendKeyEvent(keyCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception here, including a failed socket write or an interrupt during
                    // take, reports the lost connection and ends the loop.
                    notifyConnectLost();
                    break;
                }
            }

            // Stops the heartbeat task so it no longer feeds the queue; heartbeats already queued
            // stay until the next connect clears them.
            heartThread.shutdownNow();
            try {
                socket.close();
            }catch (IOException e) {
                //ignore
                BDLog.w(TAG, "IOException while closing socket, ignore.");
            }
            socket = null;
        }
    }, TAG + " sendThread");

    private BaiduyingbangController(DiscoveryHelper.DeviceItem device) {

        super(device, DLNAProjector.newInstance(device),
                AdbPusher.newInstance(),
                AdbLauncher.newInstance());

        ip = device.getIpAddress();
    }

    public static BaiduyingbangController newInstance(DiscoveryHelper.DeviceItem device) {
        return new BaiduyingbangController(device);
    }

    /**
     * Example: 503 queues "DPAD_RIGHT" and returns 0, 507 returns UNSUPPORT, and any code before a
     * successful connect returns UNREADY. The write happens later on the send thread, so 0 does
     * not mean the device received the key.
     */
    @Override
    public int keyEvent(int keyCode) {
        if(!isConnected) {
            return ControllerManager.UNREADY;
        }
        // Unmapped codes return UNSUPPORT; the queue takes no null.
        String key = keyMap.get(keyCode);
        if (key == null) {
            return ControllerManager.UNSUPPORT;
        }
        send(key);
        return 0;
    }

    private void send(String keyCode) {
        packages.add(keyCode);
    }

    @Override
    public int connect(String ip, ICallBack call) {
        // A call made while already connected skips probing and only re-notifies the stored
        // callback.
        if(!isConnected) {
            // Drops keys or heartbeats left over from an earlier session; a pending stop marker
            // is kept for the old send thread.
            boolean stopPending = packages.contains(FIN_MSG);
            packages.clear();
            if (stopPending) {
                packages.add(FIN_MSG);
            }
            // Ports are tried in list order, and the loop stops at the first one that answers HTTP
            // 200; a port that throws is logged and skipped. With two ports where the first
            // refuses and the second answers 200, port ends as the second. If none answers, port
            // holds the last one tried and isConnected stays false.
            for(int p:PublicDefine.BAIDU_CONTROLLER_PORTS) {
                try {
                    port = p;
                    String url = "http://" + ip + ":" + port + "/AVTransport";
                    URL mURL = new URL(url);
                    HttpURLConnection con = (HttpURLConnection)mURL.openConnection();
                    try {
                        con.setRequestMethod("POST");
                        con.setDoOutput(true);
                        // A chunk length of 0 asks HttpURLConnection for its default chunk size,
                        // so no Content-Length header is needed.
                        con.setChunkedStreamingMode(0);
                        con.setRequestProperty("SOAPACTION","urn:schemas-upnp-org:service:AVTransport:1#KeyEvent");
                        con.setRequestProperty("Content-type", "text/xml;charset=\"utf-8\"");
                        con.setRequestProperty("Connection", "close");

                        OutputStream os = con.getOutputStream();
                        BufferedWriter wr = new BufferedWriter(new OutputStreamWriter(os));

                        // The probe is itself a real key action: a DPAD_UP "up" event.
                        wr.write(getContent("DPAD_UP", "up"));
                        wr.flush();
                        wr.close();
                        os.close();
                        // Sends the request and blocks until the status arrives; only 200 counts
                        // as connected.
                        int code = con.getResponseCode();
                        isConnected = code == 200;
                    } finally {
                        // Releases the connection whether the exchange succeeded or threw.
                        con.disconnect();
                    }
                    if( isConnected) break;
                }catch (IOException e) {
                    BDLog.w(TAG, "port " + port + " is not available");
                }
            }

            // The callback is stored only on success, so a failed caller is told once and never
            // receives onConnectLost.
            if(call != null) {
                if(isConnected) {
                    call.onConnectSuc();
                    callback = new WeakReference<>(call);
                }else{
                    call.onConnectFailed();
                }
            }
            // The send thread starts only after a port answered, so until then keyEvent keeps
            // returning UNREADY.
            if(isConnected) {
                ThreadManager.instance.start(sendThread);
            }
        }else{
            BDLog.i(TAG, "had connected");
            // The call passed this time is ignored; only the callback stored by the successful
            // connect is notified.
            ICallBack c = callback != null ? callback.get() : null;
            if(c != null) {
                c.onConnectSuc();
            }
        }

        // Always 0; the outcome is reported through the callback and isConnected.
        return 0;
    }

    /**
     * Builds a UPnP AVTransport KeyEvent SOAP envelope; both values are inserted as given, and
     * callers pass only keyMap names with "down" or "up".
     */
    private static String getContent(String keyCode, String keyAction) {
        String content = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
                "<s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
                "   <s:Body>\n" +
                "      <u:KeyEvent xmlns:u=\"urn:schemas-upnp-org:service:AVTransport:1\">\n" +
                "         <keyCode>" + keyCode + "</keyCode>\n" +
                "         <keyAction>" + keyAction + "</keyAction>\n" +
                "      </u:KeyEvent>\n" +
                "   </s:Body>\n" +
                "</s:Envelope>\n";

        return content;

    }

    /**
     * One key press becomes two requests on the same socket: down, then up.
     */
    private void sendKeyEvent(String keyCode) throws IOException {
        sendKeyEventInternal(keyCode, "down");
        sendKeyEventInternal(keyCode, "up");
    }

    private void sendKeyEventInternal(String keyCode, String keyAction) throws IOException {
        String content = getContent(keyCode, keyAction);
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
        writer.write("POST /AVTransport HTTP/1.1" + "\r\n");
        writer.write("SOAPACTION: urn:schemas-upnp-org:service:AVTransport:1#KeyEvent" + "\r\n");
        writer.write("Content-type: text/xml;charset=\"utf-8\"" + "\r\n");
        writer.write("Connection: Keep-Alive" + "\r\n");
        // content.length() counts characters, which matches the byte count here because the
        // envelope and the key names are ASCII.
        writer.write("Content-Length: " + content.length() + "\r\n");
        writer.write("\r\n");
        writer.write(content);
        // Flushed but not closed: closing the writer would close the socket's output stream, and
        // with it the socket.
        writer.flush();
    }

    private void sendHeartbeat() throws IOException {
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
        // A single space keeps traffic on the connection; a failed write surfaces as an
        // IOException in the send loop.
        writer.write(" ");
        writer.flush();
    }

    /**
     * Runs on the send thread; it clears the flag so that keyEvent returns UNREADY, then notifies
     * the stored callback if it is still reachable.
     */
    private void notifyConnectLost() {
        isConnected = false;
        ICallBack c = callback != null ? callback.get() : null;
        if(c != null) {
            c.onConnectLost();
        }
    }

    /**
     * FIN_MSG is queued only while connected, so the send thread drains earlier items, stops and
     * closes the socket. The flag drops at once, before that finishes, which is why connect keeps
     * a pending FIN_MSG.
     */
    @Override
    public int disconnect() {
        if (isConnected) {
            send(FIN_MSG);
        }
        isConnected = false;
        return 0;
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }

}
