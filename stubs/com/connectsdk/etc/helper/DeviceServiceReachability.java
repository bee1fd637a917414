// Stands in for Connect SDK's DeviceServiceReachability (not served); nothing in the app starts a reachability watch, so stop() has nothing to end.
package com.connectsdk.etc.helper;

public class DeviceServiceReachability {

    public void stop() {
    }

    public interface DeviceServiceReachabilityListener {
        void onLoseReachability(DeviceServiceReachability reachability);
    }
}
