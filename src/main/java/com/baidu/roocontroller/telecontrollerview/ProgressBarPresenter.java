/*
 * Listens on EventBus while inside its Mortar scope and turns RooTVHelper position and duration
 * events into text and a seek-bar percentage on the attached ProgressBarView. The last duration
 * seen is kept in a field, both to compute the percentage and for the view's seeking. Duration
 * changes, early positions and next-episode events switch the view's loading indicator off or on.
 */
package com.baidu.roocontroller.telecontrollerview;

import com.baidu.roocore.rootv.RooTVHelper;
import com.baidu.roocore.utils.BDLog;

import java.util.Locale;

import mortar.MortarScope;
import mortar.ViewPresenter;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Used to show position and duration in screen.
 */

public class ProgressBarPresenter<T extends ProgressBarView> extends ViewPresenter<T> {
    private static final String TAG = "ProgressBarPresenter";

    /**
     * Duration in milliseconds, since it is divided by 1000 before formatting. It stays 0 until
     * the first DurationEvent.
     */
    private long duration;

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        // The check avoids the exception EventBus throws when the same subscriber is registered
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onExitScope() {
        EventBus.getDefault().unregister(this);
        super.onExitScope();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePositionEvent(RooTVHelper.PositionEvent event) {
        // Updates are dropped while no view is attached or while the TV reports it is not playing.
        if (getView() != null && RooTVHelper.instance.getPlayingState()) {
            BDLog.v(TAG, "Position is " + event.position);
            getView().setTvPositionText(secondToTime(event.position / 1000));
            // The guard avoids dividing by zero before a duration arrives. Example: position 90000
            // ms with duration 3600000 ms gives 9000000/3600000 = 2 percent.
            if (duration != 0) {
                getView().setSeekBarProgress((int) ((event.position * 100) / duration));
            }
            // A position within the first 3 seconds counts as playback having started, so the
            // loading indicator is hidden and the state event is posted.
            if (event.position <= 3000) {
                EventBus.getDefault().post(new DurationStateChangeEvent());
                getView().setNextEpisodeViewChange(false);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDurationEvent(RooTVHelper.DurationEvent event) {
        if (getView() != null && RooTVHelper.instance.getPlayingState()) {
            BDLog.v(TAG, "Duration is " + event.duration);
            // A repeated duration is ignored, so the text and the event fire only when the value
            // changes.
            if (event.duration == duration) {
                return;
            }

            duration = event.duration;
            getView().setTvDurationText(secondToTime(event.duration / 1000));
            EventBus.getDefault().post(new DurationStateChangeEvent());
            getView().setNextEpisodeViewChange(false);
        }
    }

    long getDuration() {
        return duration;
    }

    /**
     * change second to appropriate time layout
     *
     * @param time second
     * @return time string
     */
    private static String secondToTime(long time) {
        // Example: 3725 s gives 1 hour, 125/60 = 2 minutes and 5 seconds, so "01:02:05". Hours are
        // not wrapped at 24.
        int hour = (int) (time / 3600);
        int minute = (int) (time % 3600 / 60);
        int second = (int) (time % 60);
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePlayNextEpisodeViewChange(PlayNextEpisodeViewChangeEvent event) {
        if (getView() != null) {
            // Shows the rotating loading image in place of the duration text after the
            // next-episode button is tapped.
            getView().setNextEpisodeViewChange(true);
        }
    }

    static class PlayNextEpisodeViewChangeEvent { // 播放下一集，切换loading view
    }

    static class DurationStateChangeEvent {
    }
}
