package com.connectsdk.service;

import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

/**
 * AirPlay receivers (such as Xiaomi boxes) found by Zeroconf. Only used to learn that a device is
 * there and its mDNS host name, which stands in for a model name.
 */
public class MiAirPlayService extends DeviceService {
    public static final String ID = "AirPlay";

    public MiAirPlayService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
    }

    public static DiscoveryFilter discoveryFilter() {
        return new DiscoveryFilter(ID, "_airplay._tcp.local.");
    }
}
