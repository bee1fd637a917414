/*
 * Carries one boolean result in a public, non-final field set by the constructor.
 */
package com.baidu.roocore.event;

public class CaptureResultEvent {

    public boolean result;

    public CaptureResultEvent(boolean result) {
        this.result = result;
    }

}
