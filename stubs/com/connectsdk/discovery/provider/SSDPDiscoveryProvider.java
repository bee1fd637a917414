// Stands in for Connect SDK's SSDPDiscoveryProvider (not served): SSDP M-SEARCH for each filter's search target, then the UPnP device description at the answer's LOCATION. With the System property "roo.discovery.host" set, the M-SEARCH goes by unicast to that host's port 1900 instead of to 239.255.255.250.
package com.connectsdk.discovery.provider;

import android.content.Context;

import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.discovery.provider.ssdp.Service;
import com.connectsdk.etc.helper.HttpConnection;
import com.connectsdk.service.config.ServiceDescription;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.IOException;
import java.io.StringReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilderFactory;

public class SSDPDiscoveryProvider extends PollingDiscoveryProvider {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String MULTICAST_GROUP = "239.255.255.250";
    private static final int SSDP_PORT = 1900;

    public SSDPDiscoveryProvider(Context context) {
    }

    @Override
    protected String multicastGroup() {
        return MULTICAST_GROUP;
    }

    @Override
    protected void search(DatagramSocket socket, InetAddress target) throws IOException {
        for (DiscoveryFilter filter : filters) {
            String message = "M-SEARCH * HTTP/1.1\r\n"
                    + "HOST: " + target.getHostAddress() + ":" + SSDP_PORT + "\r\n"
                    + "MAN: \"ssdp:discover\"\r\n"
                    + "MX: 5\r\n"
                    + "ST: " + filter.getServiceFilter() + "\r\n"
                    + "USER-AGENT: Android UPnP/1.1 ConnectSDK\r\n\r\n";
            byte[] data = message.getBytes(UTF8);
            socket.send(new DatagramPacket(data, data.length, target, SSDP_PORT));
        }
    }

    @Override
    protected void handle(DatagramPacket packet) {
        String[] lines = new String(packet.getData(), 0, packet.getLength(), UTF8).split("\r?\n");
        if (lines.length == 0 || !lines[0].startsWith("HTTP/1.1 200")) {
            return;
        }
        final Map<String, String> headers = new HashMap<String, String>();
        for (String line : lines) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toUpperCase(Locale.US), line.substring(colon + 1).trim());
            }
        }
        final String st = headers.get("ST");
        final String location = headers.get("LOCATION");
        if (st == null || location == null) {
            return;
        }
        for (final DiscoveryFilter filter : filters) {
            if (filter.getServiceFilter().equals(st)) {
                seen(st + "|" + location, new Callable<ServiceDescription>() {
                    @Override
                    public ServiceDescription call() throws Exception {
                        return describe(filter, location, headers);
                    }
                });
            }
        }
    }

    private ServiceDescription describe(DiscoveryFilter filter, String location, Map<String, String> headers) throws Exception {
        URI uri = URI.create(location);
        HttpConnection connection = HttpConnection.newInstance(uri);
        connection.execute();
        if (connection.getResponseCode() != 200) {
            return null;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(connection.getResponseString())));

        int port = uri.getPort() > 0 ? uri.getPort() : 80;
        String baseURL = text(doc.getDocumentElement(), "URLBase");
        if (baseURL == null || baseURL.length() == 0) {
            baseURL = "http://" + uri.getHost() + ":" + port;
        }
        List<Service> serviceList = new ArrayList<Service>();
        NodeList services = doc.getElementsByTagName("service");
        for (int i = 0; i < services.getLength(); i++) {
            Element element = (Element) services.item(i);
            Service service = new Service();
            service.baseURL = baseURL;
            service.serviceType = text(element, "serviceType");
            service.serviceId = text(element, "serviceId");
            service.controlURL = text(element, "controlURL");
            service.eventSubURL = text(element, "eventSubURL");
            serviceList.add(service);
        }

        ServiceDescription description = new ServiceDescription(filter.getServiceFilter(), filter.getServiceId(), headers.get("USN"), uri.getHost());
        description.setPort(port);
        description.setFriendlyName(text(doc.getDocumentElement(), "friendlyName"));
        description.setModelName(text(doc.getDocumentElement(), "modelName"));
        description.setServerName(headers.get("SERVER"));
        description.setServiceList(serviceList);
        return description;
    }

    /**
     * Text of the first element named tag under parent, or null.
     */
    private static String text(Element parent, String tag) {
        NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() > 0 ? nodes.item(0).getTextContent().trim() : null;
    }
}
