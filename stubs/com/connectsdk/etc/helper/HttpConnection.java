// Stands in for Connect SDK's HttpConnection (not served): one HTTP/1.1 exchange over a plain socket, so that the UPnP verbs SUBSCRIBE and UNSUBSCRIBE can be sent as well as GET and POST.
package com.connectsdk.etc.helper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class HttpConnection {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final int TIMEOUT = 10000;

    public enum Method {
        GET,
        POST,
        SUBSCRIBE,
        UNSUBSCRIBE
    }

    private final URI uri;
    private Method method = Method.GET;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private byte[] payload;
    private int responseCode;
    private final Map<String, String> responseHeaders = new LinkedHashMap<String, String>();
    private String responseString;

    private HttpConnection(URI uri) {
        this.uri = uri;
    }

    public static HttpConnection newInstance(URI uri) throws IOException {
        return new HttpConnection(uri);
    }

    public static HttpConnection newSubscriptionInstance(URI uri) throws IOException {
        return new HttpConnection(uri);
    }

    public void setMethod(Method method) {
        this.method = method;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setPayload(String payload) {
        this.payload = payload.getBytes(UTF8);
    }

    public void execute() throws IOException {
        int port = uri.getPort() > 0 ? uri.getPort() : 80;
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        if (uri.getRawQuery() != null && !uri.getRawQuery().isEmpty()) {
            path += "?" + uri.getRawQuery();
        }
        StringBuilder request = new StringBuilder();
        request.append(method.name()).append(' ').append(path).append(" HTTP/1.1\r\n");
        request.append("Host: ").append(uri.getHost()).append(':').append(port).append("\r\n");
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        if (!hasHeader("Connection")) {
            request.append("Connection: close\r\n");
        }
        if (!hasHeader("Content-Length") && (payload != null || method == Method.POST)) {
            request.append("Content-Length: ").append(payload == null ? 0 : payload.length).append("\r\n");
        }
        request.append("\r\n");

        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(uri.getHost(), port), TIMEOUT);
            socket.setSoTimeout(TIMEOUT);
            OutputStream out = socket.getOutputStream();
            out.write(request.toString().getBytes(UTF8));
            if (payload != null) {
                out.write(payload);
            }
            out.flush();
            readResponse(socket.getInputStream());
        } finally {
            socket.close();
        }
    }

    private boolean hasHeader(String name) {
        for (String key : headers.keySet()) {
            if (key.equalsIgnoreCase(name)) {
                return true;
            }
        }
        return false;
    }

    private void readResponse(InputStream in) throws IOException {
        String status = readLine(in);
        if (status == null || !status.startsWith("HTTP/")) {
            throw new IOException("bad HTTP response: " + status);
        }
        String[] parts = status.split(" ");
        responseCode = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
        String line;
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                responseHeaders.put(line.substring(0, colon).trim().toUpperCase(Locale.US), line.substring(colon + 1).trim());
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String length = responseHeaders.get("CONTENT-LENGTH");
        if ("chunked".equalsIgnoreCase(responseHeaders.get("TRANSFER-ENCODING"))) {
            int size;
            while ((size = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0) {
                copy(in, body, size);
                readLine(in);
            }
        } else if (length != null) {
            copy(in, body, Integer.parseInt(length));
        } else {
            copy(in, body, Integer.MAX_VALUE);
        }
        responseString = new String(body.toByteArray(), UTF8);
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int count) throws IOException {
        byte[] buffer = new byte[4096];
        while (count > 0) {
            int n = in.read(buffer, 0, Math.min(buffer.length, count));
            if (n < 0) {
                break;
            }
            out.write(buffer, 0, n);
            count -= n;
        }
    }

    /** One CRLF- or LF-ended line, or null at the end of the stream. */
    public static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), UTF8);
    }

    public int getResponseCode() throws IOException {
        return responseCode;
    }

    public String getResponseString() throws IOException {
        return responseString;
    }

    public String getResponseHeader(String name) {
        return responseHeaders.get(name.toUpperCase(Locale.US));
    }
}
