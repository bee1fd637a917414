// Stands in for Connect SDK's ssdp.Service (not served): one <service> entry of a UPnP device description.
package com.connectsdk.discovery.provider.ssdp;

public class Service {
    public String baseURL;
    public String serviceType;
    public String serviceId;
    public String controlURL;
    public String eventSubURL;
}
