// Stands in for Connect SDK's PlaylistControl (not served): playlist control of a renderer.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;

public interface PlaylistControl extends CapabilityMethods {
    PlaylistControl getPlaylistControl();

    CapabilityPriorityLevel getPlaylistControlCapabilityLevel();

    void previous(ResponseListener<Object> listener);

    void next(ResponseListener<Object> listener);

    void jumpToTrack(long index, ResponseListener<Object> listener);

    void setPlayMode(PlayMode playMode, ResponseListener<Object> listener);

    enum PlayMode {
        Normal,
        Shuffle,
        RepeatOne,
        RepeatAll
    }
}
