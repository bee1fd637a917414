package com.baidu.roocore.rootv;

/**
 * Remembers whether the TV helper app has answered since the last (re)connection.
 */
public enum TVConnectionManager {
    INSTANCE;

    private volatile boolean everConnected = false;

    public void receivedRooTV() {
        everConnected = true;
    }

    public boolean hasEverConnected() {
        return everConnected;
    }

    public void resetState() {
        everConnected = false;
    }
}
