// Stands in for Connect SDK's DiscoveryProvider (not served): one way of finding services (SSDP, mDNS).
package com.connectsdk.discovery;

import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.config.ServiceDescription;

public interface DiscoveryProvider {
    /**
     * Name of the setting (a System property) that points discovery at one host, such as
     * 127.0.0.1: M-SEARCH and mDNS queries then go to that host by unicast instead of to the
     * multicast groups.
     */
    String HOST_PROPERTY = "roo.discovery.host";

    void setListener(Listener listener);

    void addDeviceFilter(DiscoveryFilter filter);

    void start();

    void stop();

    interface Listener {
        void onServiceAdded(DiscoveryProvider provider, ServiceDescription description);

        void onServiceRemoved(DiscoveryProvider provider, ServiceDescription description);

        void onServiceDiscoveryFailed(DiscoveryProvider provider, ServiceCommandError error);
    }
}
