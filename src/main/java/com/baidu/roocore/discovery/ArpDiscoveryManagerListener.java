package com.baidu.roocore.discovery;

public interface ArpDiscoveryManagerListener {
    void onArpDeviceUpdate(String ip);

    void onArpDeviceRemoved(String ip);
}
