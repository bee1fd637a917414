// Stands in for Connect SDK's DLNAService (not served): a plain UPnP MediaRenderer, driven by the same AVTransport/RenderingControl SOAP as the app's RooDLNAService, found under the standard device type.
package com.connectsdk.service;

import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;

public class DLNAService extends RooDLNAService {
    public static final String ID = "DLNA";

    public DLNAService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        super(serviceDescription, serviceConfig);
    }

    public static DiscoveryFilter discoveryFilter() {
        return new DiscoveryFilter(ID, "urn:schemas-upnp-org:device:MediaRenderer:1");
    }
}
