// Stand-in for Tray's ItemNotFoundException (net.grandcentrix.tray:tray, not served).
package net.grandcentrix.tray.core;

public class ItemNotFoundException extends Exception {

    public ItemNotFoundException(String message) {
        super(message);
    }
}
