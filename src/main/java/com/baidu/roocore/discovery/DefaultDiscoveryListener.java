package com.baidu.roocore.discovery;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.command.ServiceCommandError;

/**
 * Does nothing on each event; subclasses override the ones they need.
 */
public class DefaultDiscoveryListener implements DiscoveryManagerListener {
    @Override
    public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
    }

    @Override
    public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
    }

    @Override
    public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
    }

    @Override
    public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
    }
}
