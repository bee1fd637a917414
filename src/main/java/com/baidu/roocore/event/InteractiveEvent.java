/*
 * Wraps one IInteractive reference in a final field, so it travels as a single event object.
 */
package com.baidu.roocore.event;

import com.baidu.roocore.pusher.IInteractive;

public class InteractiveEvent {
    public final IInteractive iInteractive;

    public InteractiveEvent(IInteractive iInteractive) {
        this.iInteractive = iInteractive;
    }
}
