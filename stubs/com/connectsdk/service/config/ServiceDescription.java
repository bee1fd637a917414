// Stands in for Connect SDK's ServiceDescription (not served): what discovery learnt about one service of a device.
package com.connectsdk.service.config;

import com.connectsdk.discovery.provider.ssdp.Service;

import java.util.List;

public class ServiceDescription {
    private String serviceFilter;
    private String serviceID;
    private String UUID;
    private String ipAddress;
    private int port;
    private String friendlyName;
    private String modelName;
    private String serverName;
    private List<Service> serviceList;

    public ServiceDescription(String serviceFilter, String serviceID, String UUID, String ipAddress) {
        this.serviceFilter = serviceFilter;
        this.serviceID = serviceID;
        this.UUID = UUID;
        this.ipAddress = ipAddress;
    }

    public String getServiceFilter() {
        return serviceFilter;
    }

    public String getServiceID() {
        return serviceID;
    }

    public String getUUID() {
        return UUID;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public void setFriendlyName(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public List<Service> getServiceList() {
        return serviceList;
    }

    public void setServiceList(List<Service> serviceList) {
        this.serviceList = serviceList;
    }
}
