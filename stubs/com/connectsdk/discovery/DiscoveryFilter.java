// Stands in for Connect SDK's DiscoveryFilter (not served): the search target (SSDP ST or mDNS type) of a service class.
package com.connectsdk.discovery;

public class DiscoveryFilter {
    private final String serviceId;
    private final String serviceFilter;

    public DiscoveryFilter(String serviceId, String serviceFilter) {
        this.serviceId = serviceId;
        this.serviceFilter = serviceFilter;
    }

    public String getServiceId() {
        return serviceId;
    }

    public String getServiceFilter() {
        return serviceFilter;
    }
}
