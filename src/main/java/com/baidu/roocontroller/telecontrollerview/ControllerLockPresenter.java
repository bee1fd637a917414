/*
 * A presenter for the lock-screen controller. On entering its scope it starts a TimerManager timer
 * that reads the clock, formats a time such as "09:05" and a month/day/weekday date, and posts
 * them as a TimeEvent on the default EventBus. The main-thread subscriber then writes that time
 * and date into the view. Other subscribers forward lock-player button clicks, reset and show or
 * hide the next-episode button, and refresh play/progress visibility. The timer is stopped on
 * scope exit and in onDestroy, which also unregisters from EventBus.
 */
package com.baidu.roocontroller.telecontrollerview;

import com.baidu.roocontroller.customerview.LockPlayerControllerView;
import com.baidu.roocontroller.customerview.PlayerControllerView;
import com.baidu.roocontroller.utils.report.ReportHelper;
import com.baidu.roocore.rootv.RooTVHelper;
import com.baidu.roocore.utils.TimerManager;

import java.util.Calendar;
import java.util.concurrent.Future;

import mortar.MortarScope;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ControllerLockPresenter extends ControllerBasePresenter<ControllerLockView> {

    /**
     * Index 0 is unused because Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the
     * value indexes this array directly.
     */
    private final String[] weekDay = new String[]{"", "日", "一", "二", "三", "四", "五", "六"};
    private Future updateTimeFuture;

    public ControllerLockPresenter(ICallBack callBack) {

        super(callBack);
    }

    @Override
    protected void onEnterScope(MortarScope scope) {
        super.onEnterScope(scope);
        initUpdateTime();
        // The reporting flag is reset each time this presenter enters a scope.
        ReportHelper.USED_LOCK_CONTROLLER = false;
    }

    @Override
    protected void onExitScope() {
        super.onExitScope();
        if (updateTimeFuture != null) {
            TimerManager.instance.stopTimer(updateTimeFuture);
        }
    }

    public void onDestroy() {
        if (updateTimeFuture != null) {
           TimerManager.instance.stopTimer(updateTimeFuture);
        }
        EventBus.getDefault().unregister(this);
    }

    private void initUpdateTime() {
        // The timer task only posts an event; the view is changed in handleUpdateTimeEvent on the
        // main thread, whatever thread the timer runs on.
        updateTimeFuture = TimerManager.instance.setTimer(new Runnable() {
            @Override
            public void run() {
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                String time = toTime(hour, minute);

                // Calendar.MONTH is zero-based, so January, 0, becomes 1.
                int month = calendar.get(Calendar.MONTH) + 1;
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int week = calendar.get(Calendar.DAY_OF_WEEK);
                String date = toDate(month, day, week);
                EventBus.getDefault().post(new TimeEvent(time, date));
            }
        }, 1000);
    }

    /**
     * Pads each part below 10 with a leading zero: (9, 5) gives "09:05", and (14, 30) gives
     * "14:30".
     */
    private String toTime(int hour, int minute) {
        StringBuilder builder = new StringBuilder();
        if (hour < 10) {
            builder.append("0");
        }
        builder.append(hour + ":");

        if (minute < 10) {
            builder.append("0");
        }
        builder.append(minute);
        return builder.toString();
    }

    /**
     * Example: month 3, day 8, week 1 (Sunday) gives "3月8日 星期日", with a space before the weekday.
     */
    private String toDate(int month, int day, int week) {
        String monthStr = month + "月";
        String dayStr = day + "日 ";
        String weekStr = "星期" + weekDay[week];
        return monthStr + dayStr + weekStr;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdateTimeEvent(TimeEvent event) {
        // Events that arrive while no view is attached are dropped; the next tick refreshes the
        // text.
        if (getView() != null) {
            getView().setTimeText(event.time);
            getView().setDateText(event.date);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLockPlayerClickEventEvent(LockPlayerControllerView.LockPlayerClickEvent event) {
        // An id of 0 is ignored and is not forwarded as a click.
        if (event.getId() != 0) {
            onControlBtnClick(event.getId(), event.isFirst());
        }
    }



    /**
     * Overridden with an empty body, so normal-player click events do nothing in the lock
     * presenter.
     */
    @Override
    public void handlePlayerClickEvent(PlayerControllerView.PlayerClickEvent event){

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleUpdateDistinctAndEpisodeEvent(ProgressBarPresenter.DurationStateChangeEvent distinctEvent) {
        // On a duration-state change the helper is asked about the next-episode button, and the
        // view's button is returned to its unpressed, clickable state.
        RooTVHelper.instance.getNextEpisodePlayBtnVisible();
        if (getView() != null) {
            getView().recoverNextEpisode();
        }
    }

    private static class TimeEvent {
        TimeEvent(String time, String date) {
            this.time = time;
            this.date = date;
        }

        String time;
        String date;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePlayBtnVisibleEvent(RooTVHelper.NextEpisodePlayBtnVisibleEvent event) {
        if (getView() != null) {
            getView().setNextEpisodeVisible(event.visible);
        }
    }

    public boolean getNextEpisodePressedState() {
        // False when no view is attached.
        return getView() != null && getView().getNextEpisodePressedState();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePlayStateEvent(RooTVHelper.PlayStateChangeEvent event) {
        if (getView() != null) {
            getView().progressAndPlayVisibleChange();
        }
    }


}
