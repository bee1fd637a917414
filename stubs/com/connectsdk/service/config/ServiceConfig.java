// Stands in for Connect SDK's ServiceConfig (not served): per-service settings, here only its UUID.
package com.connectsdk.service.config;

public class ServiceConfig {
    private final String serviceUUID;

    public ServiceConfig(ServiceDescription description) {
        serviceUUID = description.getUUID();
    }

    public String getServiceUUID() {
        return serviceUUID;
    }
}
