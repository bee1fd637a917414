// Stands in for Connect SDK's MediaControl (not served): playback control of a renderer.
package com.connectsdk.service.capability;

import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceSubscription;

public interface MediaControl extends CapabilityMethods {
    MediaControl getMediaControl();

    CapabilityPriorityLevel getMediaControlCapabilityLevel();

    void play(ResponseListener<Object> listener);

    void pause(ResponseListener<Object> listener);

    void stop(ResponseListener<Object> listener);

    void rewind(ResponseListener<Object> listener);

    void fastForward(ResponseListener<Object> listener);

    void previous(ResponseListener<Object> listener);

    void next(ResponseListener<Object> listener);

    void seek(long position, ResponseListener<Object> listener);

    void getDuration(DurationListener listener);

    void getPosition(PositionListener listener);

    void getPlayState(PlayStateListener listener);

    ServiceSubscription<PlayStateListener> subscribePlayState(PlayStateListener listener);

    interface DurationListener extends ResponseListener<Long> {
    }

    interface PositionListener extends ResponseListener<Long> {
    }

    interface PlayStateListener extends ResponseListener<PlayStateStatus> {
    }

    enum PlayStateStatus {
        Unknown,
        Playing,
        Paused,
        Buffering,
        Finished;

        /**
         * Maps a UPnP AVTransport TransportState.
         */
        public static PlayStateStatus convertTransportStateToPlayStateStatus(String transportState) {
            if ("STOPPED".equals(transportState)) {
                return Finished;
            } else if ("PLAYING".equals(transportState)) {
                return Playing;
            } else if ("TRANSITIONING".equals(transportState)) {
                return Buffering;
            } else if ("PAUSED_PLAYBACK".equals(transportState)) {
                return Paused;
            }
            return Unknown;
        }
    }
}
