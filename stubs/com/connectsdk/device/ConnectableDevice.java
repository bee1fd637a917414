// Stands in for Connect SDK's ConnectableDevice (not served): one device (one IP address) with the services found on it, one per service class.
package com.connectsdk.device;

import com.connectsdk.service.DeviceService;
import com.connectsdk.service.config.ServiceDescription;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectableDevice {
    private final String ipAddress;
    private String friendlyName;
    private String modelName;
    private String serverName;
    private long lastDetection;
    private final Map<Class<? extends DeviceService>, DeviceService> services =
            new ConcurrentHashMap<Class<? extends DeviceService>, DeviceService>();

    public ConnectableDevice(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    /**
     * Takes the names from the latest description; empty values do not overwrite known ones.
     */
    public void update(ServiceDescription description) {
        if (notEmpty(description.getFriendlyName())) {
            friendlyName = description.getFriendlyName();
        }
        if (notEmpty(description.getModelName()) || modelName == null) {
            modelName = description.getModelName();
        }
        if (notEmpty(description.getServerName())) {
            serverName = description.getServerName();
        }
        lastDetection = System.currentTimeMillis();
    }

    private static boolean notEmpty(String s) {
        return s != null && s.length() > 0;
    }

    public void addService(DeviceService service) {
        services.put(service.getClass(), service);
    }

    public DeviceService removeService(Class<? extends DeviceService> clazz) {
        return services.remove(clazz);
    }

    /**
     * The service of exactly this class, or null.
     */
    public DeviceService getServiceByClass(Class<? extends DeviceService> clazz) {
        return services.get(clazz);
    }

    public Collection<DeviceService> getServices() {
        return services.values();
    }

    /**
     * Connects every connectable service that is not connected yet.
     */
    public void connect() {
        for (DeviceService service : services.values()) {
            if (service.isConnectable() && !service.isConnected()) {
                service.connect();
            }
        }
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public String getModelName() {
        return modelName;
    }

    /**
     * The SSDP SERVER header, or the mDNS host name.
     */
    public String getServerName() {
        return serverName;
    }

    public long getLastDetection() {
        return lastDetection;
    }

    @Override
    public String toString() {
        return "ConnectableDevice{" + ipAddress + ", " + friendlyName + ", " + modelName + ", " + services.keySet() + "}";
    }
}
