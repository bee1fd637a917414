// Stands in for Connect SDK's CapabilityMethods (not served): base of the capability interfaces.
package com.connectsdk.service.capability;

public interface CapabilityMethods {
    enum CapabilityPriorityLevel {
        NOT_SUPPORTED,
        NORMAL,
        HIGH
    }
}
