/*
 * Immutable holder pairing a message string with a duration and an exclusive flag; all three are
 * final and set only by the constructor.
 */
package com.baidu.roocore.event;

public class ShowToastEvent {
    public final String str;
    public final int duration;
    public final boolean exclusive;

    public ShowToastEvent(String str, int duration, boolean exclusive) {
        this.str = str;
        this.duration = duration;
        this.exclusive = exclusive;
    }
}
