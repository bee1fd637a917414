/*
 * Immutable holder for a message string, a duration and an exclusive flag, all final and set once
 * by the constructor.
 */
package com.baidu.roocore.event;

public class ShowAiErrorEvent {

    public ShowAiErrorEvent(String str, int duration, boolean exclusive) {
        this.str = str;
        this.duration = duration;
        this.exclusive = exclusive;
    }

    public final String str;
    public final int duration;
    public final boolean exclusive;

}
