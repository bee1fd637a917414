// Stands in for Connect SDK's DeviceService (not served): base of the services a device offers.
package com.connectsdk.service;

import com.connectsdk.core.Util;
import com.connectsdk.discovery.DiscoveryFilter;
import com.connectsdk.etc.helper.DeviceServiceReachability;
import com.connectsdk.service.capability.CapabilityMethods;
import com.connectsdk.service.capability.CapabilityMethods.CapabilityPriorityLevel;
import com.connectsdk.service.command.ServiceCommand;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.command.URLServiceSubscription;
import com.connectsdk.service.config.ServiceConfig;
import com.connectsdk.service.config.ServiceDescription;
import com.connectsdk.service.sessions.LaunchSession;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class DeviceService implements DeviceServiceReachability.DeviceServiceReachabilityListener, ServiceCommand.ServiceCommandProcessor {
    protected ServiceDescription serviceDescription;
    protected ServiceConfig serviceConfig;
    protected DeviceServiceReachability mServiceReachability;
    protected boolean connected;
    protected DeviceServiceListener listener;
    private List<String> capabilities = new ArrayList<String>();

    public DeviceService(ServiceDescription serviceDescription, ServiceConfig serviceConfig) {
        this.serviceDescription = serviceDescription;
        this.serviceConfig = serviceConfig;
        updateCapabilities();
    }

    /**
     * Subclasses hide this with the filter that discovery searches for them.
     */
    public static DiscoveryFilter discoveryFilter() {
        return null;
    }

    public ServiceDescription getServiceDescription() {
        return serviceDescription;
    }

    public void setServiceDescription(ServiceDescription serviceDescription) {
        this.serviceDescription = serviceDescription;
    }

    public CapabilityPriorityLevel getPriorityLevel(Class<? extends CapabilityMethods> clazz) {
        return CapabilityPriorityLevel.NOT_SUPPORTED;
    }

    protected void updateCapabilities() {
    }

    protected void setCapabilities(List<String> capabilities) {
        this.capabilities = capabilities;
    }

    public LaunchSession decodeLaunchSession(String type, JSONObject value) throws JSONException {
        return null;
    }

    @Override
    public void sendCommand(ServiceCommand<?> command) {
        Util.postError(command.getResponseListener(), ServiceCommandError.notSupported());
    }

    @Override
    public void unsubscribe(URLServiceSubscription<?> subscription) {
    }

    public boolean isConnectable() {
        return false;
    }

    public boolean isConnected() {
        return connected;
    }

    public void connect() {
    }

    public void disconnect() {
    }

    protected void reportConnected(boolean ready) {
        if (listener != null && ready) {
            Util.runOnUI(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onConnectionSuccess(DeviceService.this);
                    }
                }
            });
        }
    }

    @Override
    public void onLoseReachability(DeviceServiceReachability reachability) {
        if (connected) {
            disconnect();
        }
    }

    public interface DeviceServiceListener {
        void onConnectionSuccess(DeviceService service);

        void onDisconnect(DeviceService service, Error error);
    }
}
