// Stand-in for a TV on 127.0.0.1: the TV helper app (SSDP answer, UPnP description, SOAP AVTransport/RenderingControl/ConnectionManager/Cooperation, GENA, /rooapi/* on 51536, UDP JSON on 51542/51541) and the brands' key channels, logging what arrives.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TvServer {
    public static final int HTTP_PORT = 51536;
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String AVT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String RC = "urn:schemas-upnp-org:service:RenderingControl:1";
    private static final String CM = "urn:schemas-upnp-org:service:ConnectionManager:1";
    private static final String COOP = "urn:schemas-upnp-org:service:Cooperation:1";

    /** What the TV received, in order: "ssdp <ST>", "soap <Action> <body>", "http <path>", "udp <json>", "key <brand> <key>", "got <brand> <other message>". */
    public static final List<String> received = new CopyOnWriteArrayList<String>();
    private static final List<Closeable> open = new ArrayList<Closeable>();
    private static final List<HttpServer> https = new ArrayList<HttpServer>();
    private static volatile String model;
    private static volatile boolean helper;
    /** The helper's version in getRooTvInfo; start() sets it back to 1.4.0. */
    public static volatile String helperVersion = "1.4.0";
    private static volatile boolean installed;
    private static volatile boolean running;
    /** The helper's answer (UDP id 8 or 9) to an AI command the phone shows as started; start() sets it back to success. */
    public static volatile String aiResult = "{\"isSuc\":true}";
    /** The state a third-party player reports after a cooperation message: 0 started, 1-3 failed, 5 downloaded. */
    public static volatile int coopState;

    // Play state, as the SOAP calls set it.
    private static String uri = "";
    private static String metadata = "";
    private static String state = "NO_MEDIA_PRESENT";
    private static long positionMs;
    private static long playingSince;
    private static int volume = 50;
    private static boolean mute;

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? args[0] : "RooMediaRender");
        System.out.println("TV " + model + " on 127.0.0.1");
        Thread.sleep(Long.MAX_VALUE);
    }

    public static void start(String modelName) throws IOException {
        start(modelName, true);
    }

    /** withHelper false: only a plain MediaRenderer answers, the helper's channels stay closed. */
    public static void start(String modelName, boolean withHelper) throws IOException {
        stop();
        begin(modelName, withHelper);
    }

    private static synchronized void begin(String modelName, boolean withHelper) throws IOException {
        model = modelName;
        helper = withHelper;
        helperVersion = "1.4.0";
        aiResult = "{\"isSuc\":true}";
        received.clear();
        coopState = 0;
        uri = "";
        metadata = "";
        state = "NO_MEDIA_PRESENT";
        positionMs = 0;
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        final DatagramSocket ssdp = udp(1900);
        loop(new Body() {
            public void run() throws IOException {
                DatagramPacket p = receive(ssdp);
                String text = new String(p.getData(), 0, p.getLength(), UTF8);
                Matcher m = Pattern.compile("(?im)^ST:\\s*(\\S+)").matcher(text);
                if (!text.startsWith("M-SEARCH") || !m.find()) {
                    return;
                }
                String st = m.group(1);
                if (!st.endsWith("device:MediaRenderer:1") && !(helper && st.endsWith("device:RooMediaRender:1"))) {
                    return;
                }
                received.add("ssdp " + st);
                reply(ssdp, p, "HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nST: " + st
                        + "\r\nUSN: uuid:standin-tv::" + st + "\r\nLOCATION: http://127.0.0.1:" + HTTP_PORT
                        + "/description.xml\r\nSERVER: Linux UPnP/1.0 standin\r\n\r\n");
            }
        });
        http(HTTP_PORT, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                helperHttp(ex);
            }
        });
        installed = withHelper;
        running = false;
        if (withHelper) {
            helperUp();
        }
        keyChannels();
    }

    /** The helper app starts: its UDP channels open and /rooapi answers. */
    private static synchronized void helperUp() throws IOException {
        if (!running) {
            running = true;
            helper = true;
            for (final int port : new int[]{51542, 51541}) {
                final DatagramSocket s = udp(port);
                loop(new Body() {
                    public void run() throws IOException {
                        DatagramPacket p = receive(s);
                        String text = new String(p.getData(), 0, p.getLength(), UTF8);
                        received.add("udp " + text);
                        JsonObject msg = new JsonParser().parse(text).getAsJsonObject();
                        int id = msg.get("id").getAsInt();
                        String answer = id == 0 ? "null"
                                : id == 1 ? "{\"apps\":[\"com.qiyi.video\",\"com.baidu.rootv\",\"cn.beevideo\"],"
                                        + "\"appVersions\":[{\"com.qiyi.video\":\"8.0\"},{\"com.baidu.rootv\":\"1.4.0\"},{\"cn.beevideo\":\"3.0\"}]}"
                                : id == 2 ? "\"standin:100\""
                                : id == 6 ? "{\"isSuc\":true,\"path\":\"/capture.jpg\"}" : null;
                        if (answer == null && id == 4 && msg.get("msg").getAsJsonObject().has("title")) {
                            String title = msg.get("msg").getAsJsonObject().get("title").getAsString();
                            id = title.equals("正在尝试识别中") ? 8 : title.equals("大众评审正在投票中") ? 9 : 4;
                            answer = id == 4 ? null : aiResult;
                        }
                        if (answer != null) {
                            reply(s, p, "{\"id\":" + id + ",\"msg\":" + answer + "}");
                        }
                        if (id == 2) {
                            // The third-party player's state follows, as a JSON string.
                            String player = msg.getAsJsonObject("msg").getAsJsonObject("info").get("partner").getAsString();
                            reply(s, p, "{\"id\":3,\"msg\":\"{\\\"state\\\":" + coopState + ",\\\"playerName\\\":\\\"" + player + "\\\"}\"}");
                        }
                    }
                });
            }
        }
    }

    /** Not synchronized: HttpServer.stop joins its dispatcher, which may be waiting for this class's lock. */
    public static void stop() {
        List<HttpServer> servers;
        synchronized (TvServer.class) {
            for (Closeable c : open) {
                try {
                    c.close();
                } catch (IOException ignored) {
                }
            }
            open.clear();
            servers = new ArrayList<HttpServer>(https);
            https.clear();
        }
        for (HttpServer h : servers) {
            h.stop(0);
        }
    }

    /** Sends a TV→phone UDP JSON message (e.g. id 3 play info) to the phone's port. */
    public static void sendToPhone(int phonePort, int id, String msgJson) throws IOException {
        DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        byte[] data = ("{\"id\":" + id + ",\"msg\":" + msgJson + "}").getBytes(UTF8);
        s.send(new DatagramPacket(data, data.length, InetAddress.getByName("127.0.0.1"), phonePort));
        s.close();
    }

    /** As if the TV's user started a video: playing uri from the given position. */
    public static synchronized void play(String playUri, long fromMs) {
        uri = playUri;
        state = "PLAYING";
        positionMs = fromMs;
        playingSince = System.currentTimeMillis();
    }

    /** As if the TV's own player (e.g. a third-party one) started a video whose DIDL description is this JSON. */
    public static synchronized void play(String playUri, long fromMs, String description) {
        play(playUri, fromMs);
        metadata = escape("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<item><dc:title>standin</dc:title><dc:description>" + escape(description) + "</dc:description>"
                + "<res protocolInfo=\"http-get:*:video/mp4:*\">" + escape(playUri) + "</res></item></DIDL-Lite>");
    }

    /** Keys logged for a brand, in order. */
    public static List<String> keys(String brand) {
        List<String> out = new ArrayList<String>();
        for (String line : received) {
            if (line.startsWith("key " + brand + " ")) {
                out.add(line.substring(5 + brand.length()));
            }
        }
        return out;
    }

    // ---- the helper's HTTP: description, SOAP, GENA, /rooapi ----

    private static void helperHttp(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        String body = new String(readAll(ex.getRequestBody()), UTF8);
        if (path.equals("/description.xml")) {
            answer(ex, 200, description(), "text/xml");
        } else if (method.equals("SUBSCRIBE") || method.equals("UNSUBSCRIBE")) {
            received.add("gena " + method + " " + path);
            ex.getResponseHeaders().add("SID", "uuid:standin-sub");
            ex.getResponseHeaders().add("TIMEOUT", "Second-300");
            answer(ex, 200, "", "text/plain");
        } else if (method.equals("POST") && path.startsWith("/upnp/")) {
            String action = ex.getRequestHeaders().getFirst("SOAPAction");
            action = action == null ? "" : action.replace("\"", "");
            String urn = action.contains("#") ? action.substring(0, action.indexOf('#')) : "";
            String name = action.substring(action.indexOf('#') + 1);
            received.add("soap " + name + " " + body);
            answer(ex, 200, "<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                    + "s:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\"><s:Body><u:" + name + "Response xmlns:u=\""
                    + urn + "\">" + soap(name, body) + "</u:" + name + "Response></s:Body></s:Envelope>", "text/xml; charset=\"utf-8\"");
        } else if (helper && path.startsWith("/rooapi/")) {
            received.add("http " + path);
            String reply = path.equals("/rooapi/getRooTvInfo")
                    ? "{\"guid\":\"standin\",\"m\":\"" + model + "\",\"sv\":\"7.1\",\"v\":\"" + helperVersion + "\"}"
                    : path.equals("/rooapi/getRooTvFirstStart") ? "{\"start_count\":1}" : "ok";
            answer(ex, 200, reply, "application/json");
        } else if (helper && path.equals("/capture.jpg")) {
            received.add("http " + path);
            ByteArrayOutputStream jpg = new ByteArrayOutputStream();
            java.awt.image.BufferedImage screen = new java.awt.image.BufferedImage(640, 360, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = screen.createGraphics();
            g.setColor(java.awt.Color.BLUE);
            g.fillRect(0, 0, 640, 360);
            g.dispose();
            javax.imageio.ImageIO.write(screen, "jpg", jpg);
            ex.getResponseHeaders().add("Content-Type", "image/jpeg");
            ex.sendResponseHeaders(200, jpg.size());
            ex.getResponseBody().write(jpg.toByteArray());
            ex.getResponseBody().close();
        } else {
            answer(ex, 404, "", "text/plain");
        }
    }

    private static String description() {
        StringBuilder services = new StringBuilder();
        for (String urn : helper ? new String[]{AVT, RC, CM, COOP} : new String[]{AVT, RC, CM}) {
            String name = urn.split(":")[3];
            services.append("<service><serviceType>").append(urn).append("</serviceType><serviceId>urn:upnp-org:serviceId:")
                    .append(name).append("</serviceId><controlURL>/upnp/").append(name).append("/control</controlURL><eventSubURL>/upnp/")
                    .append(name).append("/event</eventSubURL><SCPDURL>/upnp/").append(name).append(".xml</SCPDURL></service>");
        }
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><specVersion><major>1</major><minor>0</minor></specVersion>"
                + "<device><deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType><friendlyName>Standin TV</friendlyName>"
                + "<manufacturer>standin</manufacturer><modelName>" + model + "</modelName><UDN>uuid:standin-tv</UDN><serviceList>"
                + services + "</serviceList></device></root>";
    }

    private static synchronized String soap(String action, String body) {
        long pos = position();
        if (action.equals("SetAVTransportURI")) {
            uri = unescape(field(body, "CurrentURI"));
            metadata = field(body, "CurrentURIMetaData");
            state = "STOPPED";
            positionMs = 0;
        } else if (action.equals("Play")) {
            state = "PLAYING";
            playingSince = System.currentTimeMillis();
            positionMs = pos;
        } else if (action.equals("Pause")) {
            positionMs = pos;
            state = "PAUSED_PLAYBACK";
        } else if (action.equals("Stop")) {
            state = "STOPPED";
            positionMs = 0;
        } else if (action.equals("Seek")) {
            String target = field(body, "Target");
            if (target.contains(":")) {
                positionMs = millis(target);
                playingSince = System.currentTimeMillis();
            }
        } else if (action.equals("SetVolume")) {
            volume = Integer.parseInt(field(body, "DesiredVolume"));
        } else if (action.equals("SetMute")) {
            mute = "1".equals(field(body, "DesiredMute")) || "true".equals(field(body, "DesiredMute"));
        } else if (action.equals("GetPositionInfo")) {
            return "<Track>1</Track><TrackDuration>" + (uri.length() > 0 ? "1:00:00" : "0:00:00") + "</TrackDuration><TrackURI>"
                    + escape(uri) + "</TrackURI><RelTime>" + time(pos) + "</RelTime><AbsTime>" + time(pos) + "</AbsTime>";
        } else if (action.equals("GetTransportInfo")) {
            return "<CurrentTransportState>" + state + "</CurrentTransportState><CurrentTransportStatus>OK</CurrentTransportStatus><CurrentSpeed>1</CurrentSpeed>";
        } else if (action.equals("GetMediaInfo")) {
            return "<NrTracks>1</NrTracks><MediaDuration>1:00:00</MediaDuration><CurrentURI>" + escape(uri)
                    + "</CurrentURI><CurrentURIMetaData>" + metadata + "</CurrentURIMetaData>";
        } else if (action.equals("GetVolume")) {
            return "<CurrentVolume>" + volume + "</CurrentVolume>";
        } else if (action.equals("GetMute")) {
            return "<CurrentMute>" + (mute ? 1 : 0) + "</CurrentMute>";
        } else if (action.equals("GetProtocolInfo")) {
            return "<Source></Source><Sink>http-get:*:video/mp4:*,http-get:*:audio/mpeg:*,http-get:*:image/jpeg:*</Sink>";
        } else if (action.equals("GetInstalledApps")) {
            return "<CurrentAppsJson>" + escape("{\"apps\":[\"com.qiyi.video\"]}") + "</CurrentAppsJson>";
        }
        return "";
    }

    private static long position() {
        long pos = positionMs + (state.equals("PLAYING") ? System.currentTimeMillis() - playingSince : 0);
        return Math.min(pos, 3600000L);
    }

    private static String field(String xml, String tag) {
        Matcher m = Pattern.compile("<(?:\\w+:)?" + tag + "(?:\\s[^>]*)?>(.*?)</(?:\\w+:)?" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    private static long millis(String hms) {
        String[] p = hms.split("[:.]");
        return (Long.parseLong(p[0]) * 3600 + Long.parseLong(p[1]) * 60 + Long.parseLong(p[2])) * 1000;
    }

    private static String time(long ms) {
        long s = ms / 1000;
        return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    // ---- brand key channels ----

    private static void keyChannels() throws IOException {
        // RooMediaRender (Dumi) / Pengboshi: framed TCP on 10605.
        tcp(10605, new Conn() {
            public void run(Socket s, DataInputStream in, OutputStream out) throws IOException {
                int serverKey = 7;
                while (true) {
                    if (in.readInt() != 0x21556688) {
                        return;
                    }
                    int length = in.readInt();
                    int type = in.readInt();
                    in.readInt();
                    in.readInt();
                    byte[] data = new byte[length];
                    in.readFully(data);
                    in.readFully(new byte[5]);
                    String text = new String(data, UTF8);
                    if (type == 1) {
                        received.add("got dumi connect " + text);
                        out.write(frame(1, "{\"key\":" + serverKey + "}"));
                    } else if (type == 0) {
                        out.write(frame(0, null));
                    } else if (type == 2) {
                        received.add("key dumi " + new JsonParser().parse(text).getAsJsonObject().get("action").getAsInt());
                    } else if (type == 3) {
                        received.add("got dumi speak " + text);
                    } else if (type == 5) {
                        out.write(frame(5, "{\"info\":{}}"));
                    }
                    out.flush();
                }
            }
        });
        // Xiaomi: 68-byte frames, Android key code at bytes 21-24.
        tcp(6091, new Conn() {
            public void run(Socket s, DataInputStream in, OutputStream out) throws IOException {
                byte[] f = new byte[68];
                while (true) {
                    in.readFully(f);
                    received.add("key mi " + ByteBuffer.wrap(f, 21, 4).getInt());
                    out.write(1);
                }
            }
        });
        // TCL: [int length] ASCII; answers the hello with a version.
        tcp(6553, new Conn() {
            public void run(Socket s, DataInputStream in, OutputStream out) throws IOException {
                while (true) {
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    String text = new String(data, UTF8);
                    if (text.startsWith("149>>")) {
                        received.add("key tcl " + text.substring(5));
                    } else if (text.startsWith("223>>OPEN>>")) {
                        launch(text.substring(11));
                    } else if (text.startsWith("223>>INSTALL>>")) {
                        received.add("got tcl " + text);
                        installed = true;
                    } else {
                        received.add("got tcl " + text);
                        out.write(new byte[]{0, 0, 0, 1});
                    }
                }
            }
        });
        // Konka: 6 bytes, Linux key code last.
        tcp(8001, new Conn() {
            public void run(Socket s, DataInputStream in, OutputStream out) throws IOException {
                byte[] f = new byte[6];
                while (true) {
                    in.readFully(f);
                    received.add("key konka " + (f[5] & 0xff));
                }
            }
        });
        // Letv: UDP JSON on 9900.
        final DatagramSocket letv = udp(9900);
        loop(new Body() {
            public void run() throws IOException {
                DatagramPacket p = receive(letv);
                JsonElement e = new JsonParser().parse(new String(p.getData(), 0, p.getLength(), UTF8));
                received.add("key letv " + (e.getAsJsonObject().has("CONTROL_ACTION")
                        ? e.getAsJsonObject().get("CONTROL_ACTION").getAsString() : e.toString()));
            }
        });
        // Skyworth TV: UDP JSON on 1980, answers connect.
        final DatagramSocket sky = udp(1980);
        loop(new Body() {
            public void run() throws IOException {
                DatagramPacket p = receive(sky);
                JsonObject o = new JsonParser().parse(new String(p.getData(), 0, p.getLength(), UTF8)).getAsJsonObject();
                String cmd = o.get("cmd").getAsString();
                if (cmd.equals("CONNECTSP")) {
                    received.add("got skyworthtv connect");
                    reply(sky, p, "{\"cmd\":\"CONNECTSP\",\"param\":\"ok\",\"type\":\"connect\"}");
                } else {
                    received.add("key skyworthtv " + o.get("param").getAsString());
                }
            }
        });
        // Himedia HTTP 8899 /send?key=, Huawei HTTP 7766 /remote?key=.
        final Pattern key = Pattern.compile("key=(\\d+)");
        http(8899, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                Matcher m = key.matcher(String.valueOf(ex.getRequestURI().getQuery()));
                received.add("key himedia " + (m.find() ? m.group(1) : ex.getRequestURI()));
                answer(ex, 200, "ok", "text/plain");
            }
        });
        http(7766, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                Matcher m = key.matcher(String.valueOf(ex.getRequestURI().getQuery()));
                received.add("key huawei " + (m.find() ? m.group(1) : ex.getRequestURI()));
                answer(ex, 200, "ok", "text/plain");
            }
        });
        launcherChannels();
        moreBrandChannels();
    }

    /** The launchers' and pushers' channels: Skyworth box (39641, HTTP 8080), Xunfei HTTP 8087, Xiaomi HTTP 6095. */
    private static void launcherChannels() throws IOException {
        // Skyworth box: "ca46-a22a-75db-edda#<ms>#" + 2 key bytes; 110a is the keep-alive.
        tcp(39641, new Conn() {
            public void run(Socket s, DataInputStream in, OutputStream out) throws IOException {
                while (true) {
                    for (int hashes = 0; hashes < 2; ) {
                        hashes += in.readByte() == '#' ? 1 : 0;
                    }
                    String code = String.format("%02x%02x", in.readByte(), in.readByte());
                    if (!code.equals("110a")) {
                        received.add("key skybox " + code);
                    }
                }
            }
        });
        // Skyworth box's HTTP service: /control_op?op=<key>, op= probes, op=install&url= installs.
        http(8080, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String q = String.valueOf(ex.getRequestURI().getQuery());
                Matcher op = Pattern.compile("op=([^&]*)").matcher(q);
                String key = op.find() ? op.group(1) : "";
                boolean ok = true;
                if (key.equals("install")) {
                    Matcher url = Pattern.compile("url=([^&]*)").matcher(q);
                    ok = url.find() && install(url.group(1));
                } else if (key.length() > 0) {
                    received.add("key skybox " + key);
                }
                answer(ex, ok ? 200 : 500, "roocontroller({})", "text/javascript");
            }
        });
        // Xunfei assistant: GET /{"packagename":..,"cmd":"open_app"} or {"url":..,"cmd":"install_app"}.
        http(8087, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                JsonObject cmd = new JsonParser().parse(ex.getRequestURI().getPath().substring(1)).getAsJsonObject();
                boolean ok = cmd.get("cmd").getAsString().equals("open_app")
                        ? launch(cmd.get("packagename").getAsString()) : install(cmd.get("url").getAsString());
                answer(ex, ok ? 200 : 404, "", "text/plain");
            }
        });
        // Xiaomi: /controller?action=startapp&&type=packagename&packagename=.. or action=install&&type=url&url=..
        http(6095, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                String q = String.valueOf(ex.getRequestURI().getQuery());
                Matcher m = Pattern.compile("(packagename|url)=(.*)$").matcher(q);
                boolean ok = m.find() && (m.group(1).equals("url") ? install(m.group(2)) : launch(m.group(2)));
                answer(ex, 200, "{\"msg\":\"" + (ok ? "success" : "fail") + "\"}", "application/json");
            }
        });
    }

    /** Tmall TCP 3988 and its launcher's 13510, the Baidu stick's SOAP KeyEvent channel (49152), ADB on 5555. */
    private static void moreBrandChannels() throws IOException {
        // Tmall: header magic 0x11228899, length, subid, phoneCode, tvCode, then the payload.
        tcp(3988, new Conn() {
            public void run(Socket s, DataInputStream in, OutputStream out) throws IOException {
                while (in.readInt() == 0x11228899) {
                    byte[] data = new byte[in.readInt()];
                    int subid = in.readInt();
                    in.readInt();
                    in.readInt();
                    in.readFully(data);
                    String text = new String(data, UTF8);
                    if (subid == 1) {
                        received.add("got tmall connect");
                        out.write(tmall(0x10000001, "{\"ver\":\"3.20\",\"sid\":\"5\"}"));
                    } else if (subid == 280) {
                        out.write(tmall(274, ""));
                    } else if (subid == 0) {
                        out.write(tmall(0x10000000, ""));
                    } else if (subid == 263 && text.endsWith(",1]")) {
                        received.add("key tmall " + text.split(",")[1]);
                    }
                    out.flush();
                }
            }
        });
        // Tmall launcher: header magic 130311, salt, msgId, len (header included), reserve.
        tcp(13510, new Conn() {
            public void run(Socket s, DataInputStream in, OutputStream out) throws IOException {
                while (in.readInt() == 130311) {
                    in.readInt();
                    int msgId = in.readInt();
                    byte[] data = new byte[in.readInt() - 20];
                    int reserve = in.readInt();
                    in.readFully(data);
                    String text = new String(data, UTF8);
                    if (msgId == 10000) {
                        received.add("got tmall launcher connect");
                        out.write(tmallLauncher(20000, 0, "{\"packageName\":\"com.yunos.idc.appstore\",\"m_id\":3}"));
                    } else if (msgId == 10200) {
                        out.write(tmallLauncher(10200, reserve, ""));
                    } else if (msgId == 20100) {
                        Matcher m = Pattern.compile("\"packageName\":\"([^\"]*)\"").matcher(text);
                        boolean ok = m.find() && launch(m.group(1));
                        out.write(tmallLauncher(20100, 0, "{\"result\":" + (ok ? 1 : 0) + "}"));
                    }
                    out.flush();
                }
            }
        });
        // Baidu stick: HTTP-like POST /AVTransport KeyEvent requests on one kept-open socket, with " " keep-alives between.
        tcp(49152, new Conn() {
            public void run(Socket s, DataInputStream in, OutputStream out) throws IOException {
                while (true) {
                    String line = line(in).trim();
                    if (line.isEmpty()) {
                        continue;
                    }
                    int length = 0;
                    boolean chunked = false;
                    boolean close = false;
                    for (String h = line(in); !h.isEmpty(); h = line(in)) {
                        String lower = h.toLowerCase();
                        length = lower.startsWith("content-length:") ? Integer.parseInt(h.substring(15).trim()) : length;
                        chunked |= lower.startsWith("transfer-encoding:") && lower.contains("chunked");
                        close |= lower.startsWith("connection:") && lower.contains("close");
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    for (int n = chunked ? Integer.parseInt(line(in).trim(), 16) : length; n > 0;
                         n = chunked ? Integer.parseInt(line(in).trim(), 16) : 0) {
                        byte[] b = new byte[n];
                        in.readFully(b);
                        body.write(b);
                        if (chunked) {
                            line(in);
                        }
                    }
                    if (chunked) {
                        line(in);
                    }
                    String xml = body.toString("UTF-8");
                    if (field(xml, "keyAction").equals("down")) {
                        received.add("key baidu " + field(xml, "keyCode"));
                    } else {
                        received.add("got baidu " + line + " " + field(xml, "keyCode") + " " + field(xml, "keyAction"));
                    }
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes(UTF8));
                    out.flush();
                    if (close) {
                        return;
                    }
                }
            }
        });
        // ADB: answers CNXN (and AUTH, accepting any key) with CNXN; an OPEN gets OKAY then CLSE.
        tcp(5555, new Conn() {
            public void run(Socket s, DataInputStream in, OutputStream out) throws IOException {
                int streams = 0;
                while (true) {
                    byte[] header = new byte[24];
                    in.readFully(header);
                    ByteBuffer h = ByteBuffer.wrap(header).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                    int command = h.getInt();
                    int arg0 = h.getInt();
                    h.getInt();
                    byte[] data = new byte[h.getInt()];
                    in.readFully(data);
                    if (command == 0x4e584e43 || command == 0x48545541) {
                        received.add(command == 0x4e584e43 ? "got adb connect" : "got adb auth");
                        out.write(adb(0x4e584e43, 0x01000000, 4096, "device::\0".getBytes(UTF8)));
                    } else if (command == 0x4e45504f) {
                        String service = new String(data, UTF8).replace("\0", "");
                        int local = ++streams;
                        out.write(adb(0x59414b4f, local, arg0, new byte[0]));
                        received.add(service.startsWith("shell:input keyevent ")
                                ? "key adb " + service.substring(21) : "got adb " + service);
                        out.write(adb(0x45534c43, local, arg0, new byte[0]));
                    } else if (command == 0x45545257) {
                        out.write(adb(0x59414b4f, h.getInt(8), arg0, new byte[0]));
                    }
                    out.flush();
                }
            }
        });
    }

    private static byte[] tmall(int subid, String payload) {
        byte[] data = payload.getBytes(UTF8);
        return ByteBuffer.allocate(20 + data.length).putInt(0x11228899).putInt(data.length).putInt(subid).putInt(0).putInt(0)
                .put(data).array();
    }

    private static byte[] tmallLauncher(int msgId, int reserve, String payload) {
        byte[] data = payload.getBytes(UTF8);
        return ByteBuffer.allocate(20 + data.length).putInt(130311).putInt(9).putInt(msgId).putInt(20 + data.length)
                .putInt(reserve).put(data).array();
    }

    private static byte[] adb(int command, int arg0, int arg1, byte[] data) {
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xff;
        }
        return ByteBuffer.allocate(24 + data.length).order(java.nio.ByteOrder.LITTLE_ENDIAN).putInt(command).putInt(arg0)
                .putInt(arg1).putInt(data.length).putInt(sum).putInt(~command).put(data).array();
    }

    /** One CRLF- or LF-ended ASCII line, without its end. */
    private static String line(DataInputStream in) throws IOException {
        StringBuilder b = new StringBuilder();
        for (int c = in.readByte(); c != '\n'; c = in.readByte()) {
            if (c != '\r') {
                b.append((char) c);
            }
        }
        return b.toString();
    }

    /** Starts a package; only the helper app is known, once installed. */
    private static boolean launch(String pkg) throws IOException {
        received.add("got launch " + pkg + (installed ? "" : " (not installed)"));
        if (installed && pkg.equals("com.baidu.rootv")) {
            helperUp();
        }
        return installed;
    }

    /** Fetches a package from the phone (127.0.0.1 only) and installs it if it came whole. */
    private static boolean install(String url) {
        long size = 0;
        try {
            if (new java.net.URL(url).getHost().equals("127.0.0.1")) {
                size = readAll(new java.net.URL(url).openStream()).length;
            }
        } catch (IOException e) {
            size = -1;
        }
        received.add("got install " + url + " " + size + " bytes");
        installed |= size > 0;
        return size > 0;
    }

    private static byte[] frame(int type, String payload) {
        byte[] data = payload == null ? new byte[0] : payload.getBytes(UTF8);
        ByteBuffer b = ByteBuffer.allocate(20 + data.length + 5);
        b.putInt(0x21556688).putInt(data.length).putInt(type).putInt(0).putInt(0).put(data).put("#end#".getBytes(UTF8));
        return b.array();
    }

    // ---- plumbing ----

    private interface Body {
        void run() throws IOException;
    }

    private interface Conn {
        void run(Socket s, DataInputStream in, OutputStream out) throws IOException;
    }

    private static DatagramSocket udp(int port) throws IOException {
        DatagramSocket s = new DatagramSocket(null);
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress("127.0.0.1", port));
        open.add(s);
        return s;
    }

    private static DatagramPacket receive(DatagramSocket s) throws IOException {
        DatagramPacket p = new DatagramPacket(new byte[8192], 8192);
        s.receive(p);
        return p;
    }

    private static void reply(DatagramSocket s, DatagramPacket to, String text) throws IOException {
        byte[] data = text.getBytes(UTF8);
        s.send(new DatagramPacket(data, data.length, to.getSocketAddress()));
    }

    /** Runs body until its socket is closed; a bad message is logged and skipped. */
    private static void loop(final Body body) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (true) {
                    try {
                        body.run();
                    } catch (java.net.SocketException e) {
                        return;
                    } catch (Exception e) {
                        received.add("error " + e);
                    }
                }
            }
        }, "standin-tv");
        t.setDaemon(true);
        t.start();
    }

    private static void tcp(final int port, final Conn conn) throws IOException {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        bind(new Body() {
            public void run() throws IOException {
                server.bind(new InetSocketAddress("127.0.0.1", port));
            }
        });
        open.add(server);
        loop(new Body() {
            public void run() throws IOException {
                final Socket s = server.accept();
                synchronized (TvServer.class) {
                    open.add(s);
                }
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            conn.run(s, new DataInputStream(s.getInputStream()), s.getOutputStream());
                        } catch (IOException ignored) {
                        } finally {
                            try {
                                s.close();
                            } catch (IOException ignored) {
                            }
                        }
                    }
                }, "standin-tv-conn");
                t.setDaemon(true);
                t.start();
            }
        });
    }

    /**
     * A listener closed by stop() while its thread waits in accept keeps its port until that thread
     * wakes, so a restart right after it waits for the port, up to 5 s.
     */
    private static void bind(Body bind) throws IOException {
        for (int i = 0; ; i++) {
            try {
                bind.run();
                return;
            } catch (java.net.BindException e) {
                if (i == 50) {
                    throw e;
                }
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    private static void http(final int port, HttpHandler handler) throws IOException {
        final HttpServer h = HttpServer.create();
        bind(new Body() {
            public void run() throws IOException {
                h.bind(new InetSocketAddress("127.0.0.1", port), 0);
            }
        });
        h.createContext("/", handler);
        h.start();
        https.add(h);
    }

    private static void answer(HttpExchange ex, int code, String body, String type) throws IOException {
        byte[] data = body.getBytes(UTF8);
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        OutputStream out = ex.getResponseBody();
        out.write(data);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
