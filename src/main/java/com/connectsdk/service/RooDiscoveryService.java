package com.connectsdk.service;

import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

/**
 * Devices that advertise the Roo discovery device type over SSDP. Only used to learn that a device
 * is there.
 */
public class RooDiscoveryService extends DeviceService {
    public static final String ID = "RooDiscovery";

    public RooDiscoveryService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
    }

    public static DiscoveryFilter discoveryFilter() {
        return new DiscoveryFilter(ID, "urn:schemas-upnp-org:device:RooDiscovery:1");
    }
}
