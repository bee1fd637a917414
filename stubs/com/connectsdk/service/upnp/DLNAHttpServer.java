// Stands in for Connect SDK's DLNAHttpServer (not served): the phone-side HTTP server that receives UPnP GENA NOTIFY callbacks and hands each evented value to the subscriptions named after it (LastChange's TransportState to "playState", Volume to "volume", Mute to "mute"; any other variable, such as PlayInfo, to its own name).
package com.connectsdk.service.upnp;

import com.connectsdk.core.Util;
import com.connectsdk.etc.helper.HttpConnection;
import com.connectsdk.service.capability.MediaControl.PlayStateStatus;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.URLServiceSubscription;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

public class DLNAHttpServer {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int PORT = 49291;

    private final List<URLServiceSubscription<?>> subscriptions = new CopyOnWriteArrayList<URLServiceSubscription<?>>();
    private volatile ServerSocket serverSocket;
    private volatile boolean running;

    /**
     * Listens and serves until stop(); callers run it on a background thread.
     */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        try {
            serverSocket = new ServerSocket(PORT);
            while (running) {
                Socket socket = serverSocket.accept();
                try {
                    serve(socket);
                } catch (IOException e) {
                    // one bad callback does not stop the server
                } finally {
                    socket.close();
                }
            }
        } catch (IOException e) {
            // closed by stop(), or the port is taken
        } finally {
            running = false;
            stop();
        }
    }

    public void stop() {
        running = false;
        ServerSocket socket = serverSocket;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    public boolean isRunning() {
        return running;
    }

    public int getPort() {
        return PORT;
    }

    public List<URLServiceSubscription<?>> getSubscriptions() {
        return subscriptions;
    }

    private void serve(Socket socket) throws IOException {
        socket.setSoTimeout(10000);
        InputStream in = socket.getInputStream();
        String requestLine = HttpConnection.readLine(in);
        int length = 0;
        String line;
        while ((line = HttpConnection.readLine(in)) != null && !line.isEmpty()) {
            if (line.toLowerCase(Locale.US).startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        byte[] body = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(body, read, length - read);
            if (n < 0) {
                break;
            }
            read += n;
        }
        OutputStream out = socket.getOutputStream();
        out.write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(UTF8));
        out.flush();
        if (requestLine != null && requestLine.startsWith("NOTIFY")) {
            handleNotify(new String(body, 0, read, UTF8));
        }
    }

    private void handleNotify(String body) {
        try {
            Document doc = parse(body);
            NodeList properties = doc.getElementsByTagNameNS("*", "property");
            for (int i = 0; i < properties.getLength(); i++) {
                for (Node child = properties.item(i).getFirstChild(); child != null; child = child.getNextSibling()) {
                    if (child.getNodeType() != Node.ELEMENT_NODE) {
                        continue;
                    }
                    String name = child.getLocalName() != null ? child.getLocalName() : child.getNodeName();
                    if ("LastChange".equals(name)) {
                        handleLastChange(child.getTextContent());
                    } else {
                        dispatch(name, child.getTextContent());
                    }
                }
            }
        } catch (Exception e) {
            // not a property set: ignored
        }
    }

    private void handleLastChange(String lastChange) throws Exception {
        Document event = parse(lastChange);
        NodeList nodes = event.getElementsByTagNameNS("*", "*");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element element = (Element) nodes.item(i);
            String name = element.getLocalName();
            String value = element.getAttribute("val");
            if ("TransportState".equals(name)) {
                dispatch("playState", PlayStateStatus.convertTransportStateToPlayStateStatus(value));
            } else if ("Volume".equals(name) && isMaster(element)) {
                dispatch("volume", Integer.parseInt(value) / 100f);
            } else if ("Mute".equals(name) && isMaster(element)) {
                dispatch("mute", "1".equals(value) || "true".equalsIgnoreCase(value));
            }
        }
    }

    private static boolean isMaster(Element element) {
        String channel = element.getAttribute("channel");
        return channel.isEmpty() || "Master".equals(channel);
    }

    @SuppressWarnings("unchecked")
    private void dispatch(String target, Object value) {
        for (URLServiceSubscription<?> subscription : subscriptions) {
            if (target.equals(subscription.getTarget())) {
                for (Object listener : subscription.getListeners()) {
                    Util.postSuccess((ResponseListener<Object>) listener, value);
                }
            }
        }
    }

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim())));
    }
}
