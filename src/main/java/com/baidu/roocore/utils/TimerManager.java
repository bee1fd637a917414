/*
 * Process-wide scheduled pool of 10 threads, named from "roo_timer", for repeating and one-shot
 * delayed tasks. Each scheduling method returns a Future that the stop and terminate methods
 * cancel.
 */
package com.baidu.roocore.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public enum TimerManager {
    instance;

    private final ScheduledExecutorService executorService;

    TimerManager() {
        executorService = Executors.newScheduledThreadPool(10,
                new NamedThreadFactory("roo_timer"));
    }

    /**
     * Runs the task right away and then every delayMillis. delayMillis must be positive or
     * scheduleAtFixedRate throws. If one run throws, later runs are suppressed.
     */
    public Future<?> setTimer(Runnable task, long delayMillis) {
        return executorService.scheduleAtFixedRate(task, 0, delayMillis, TimeUnit.MILLISECONDS);
    }

    public Future<?> delayTimer(Runnable task, long delayMillis) {
        return executorService.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Leaves a run that is in progress to finish and only prevents future runs. terminateTimer
     * instead interrupts the running task.
     */
    public boolean stopTimer(Future<?> task) {
        return task.cancel(false);
    }

    public boolean terminateTimer(Future<?> task) {
        return task.cancel(true);
    }
}
