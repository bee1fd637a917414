// Stands in for Connect SDK's ZeroconfDiscoveryProvider (not served): one-shot mDNS/DNS-SD queries (PTR for each filter's service type) from an ordinary port, so responders answer by unicast; the PTR, SRV and A records of the answer give the instance, host name, port and address. With the System property "roo.discovery.host" set, the query goes by unicast to that host's port 5353 instead of to 224.0.0.251.
package com.connectsdk.discovery.provider;

import android.content.Context;

import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.service.config.ServiceDescription;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class ZeroconfDiscoveryProvider extends PollingDiscoveryProvider {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String MULTICAST_GROUP = "224.0.0.251";
    private static final int MDNS_PORT = 5353;
    private static final int TYPE_A = 1;
    private static final int TYPE_PTR = 12;
    private static final int TYPE_SRV = 33;

    public ZeroconfDiscoveryProvider(Context context) {
    }

    @Override
    protected String multicastGroup() {
        return MULTICAST_GROUP;
    }

    @Override
    protected void search(DatagramSocket socket, InetAddress target) throws IOException {
        for (DiscoveryFilter filter : filters) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[] {0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0});
            for (String label : filter.getServiceFilter().split("\\.")) {
                if (label.length() > 0) {
                    byte[] bytes = label.getBytes(UTF8);
                    out.write(bytes.length);
                    out.write(bytes);
                }
            }
            out.write(new byte[] {0, 0, TYPE_PTR, 0, 1});
            byte[] data = out.toByteArray();
            socket.send(new DatagramPacket(data, data.length, target, MDNS_PORT));
        }
    }

    @Override
    protected void handle(DatagramPacket packet) {
        Map<String, String> pointers = new HashMap<String, String>();
        Map<String, Object[]> targets = new HashMap<String, Object[]>();
        Map<String, InetAddress> addresses = new HashMap<String, InetAddress>();
        try {
            ByteBuffer buffer = ByteBuffer.wrap(packet.getData(), 0, packet.getLength());
            buffer.position(4);
            int questions = buffer.getShort() & 0xffff;
            int records = (buffer.getShort() & 0xffff) + (buffer.getShort() & 0xffff) + (buffer.getShort() & 0xffff);
            for (int i = 0; i < questions; i++) {
                readName(buffer);
                buffer.position(buffer.position() + 4);
            }
            for (int i = 0; i < records; i++) {
                String name = readName(buffer).toLowerCase();
                int type = buffer.getShort() & 0xffff;
                buffer.position(buffer.position() + 6);
                int length = buffer.getShort() & 0xffff;
                int end = buffer.position() + length;
                if (type == TYPE_PTR) {
                    pointers.put(readName(buffer), name);
                } else if (type == TYPE_SRV) {
                    buffer.position(buffer.position() + 4);
                    int port = buffer.getShort() & 0xffff;
                    targets.put(name, new Object[] {readName(buffer), port});
                } else if (type == TYPE_A && length == 4) {
                    byte[] ip = new byte[4];
                    buffer.get(ip);
                    addresses.put(name, InetAddress.getByAddress(ip));
                }
                buffer.position(end);
            }
        } catch (RuntimeException | IOException e) {
            return;
        }
        for (Map.Entry<String, String> pointer : pointers.entrySet()) {
            final String instance = pointer.getKey();
            Object[] target = targets.get(instance.toLowerCase());
            for (final DiscoveryFilter filter : filters) {
                if (target == null || !filter.getServiceFilter().equalsIgnoreCase(pointer.getValue())) {
                    continue;
                }
                final String host = (String) target[0];
                final int port = (Integer) target[1];
                InetAddress address = addresses.get(host.toLowerCase());
                final String ip = (address != null ? address : packet.getAddress()).getHostAddress();
                seen(filter.getServiceFilter() + "|" + instance, new Callable<ServiceDescription>() {
                    @Override
                    public ServiceDescription call() {
                        ServiceDescription description = new ServiceDescription(filter.getServiceFilter(), filter.getServiceId(), instance, ip);
                        description.setPort(port);
                        String type = filter.getServiceFilter();
                        description.setFriendlyName(instance.length() > type.length() ? instance.substring(0, instance.length() - type.length() - 1) : instance);
                        description.setModelName("");
                        description.setServerName(host);
                        return description;
                    }
                });
            }
        }
    }

    /**
     * A DNS name, following compression pointers, written with a trailing dot.
     */
    private static String readName(ByteBuffer buffer) {
        StringBuilder name = new StringBuilder();
        int resume = -1;
        int length;
        while ((length = buffer.get() & 0xff) != 0) {
            if ((length & 0xc0) == 0xc0) {
                int offset = ((length & 0x3f) << 8) | (buffer.get() & 0xff);
                if (resume < 0) {
                    resume = buffer.position();
                }
                buffer.position(offset);
                continue;
            }
            byte[] label = new byte[length];
            buffer.get(label);
            name.append(new String(label, UTF8)).append('.');
        }
        if (resume >= 0) {
            buffer.position(resume);
        }
        return name.toString();
    }
}
