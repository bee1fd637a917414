// Stands in for Connect SDK's LaunchSession.LaunchSessionType (not served), top-level so RooDLNAService sees it unqualified.
package com.connectsdk.service;

public enum LaunchSessionType {
    Unknown,
    App,
    Media
}
