/*
 * Process-wide cached thread pool, with threads named from "roo_core", for one-off background
 * tasks. start returns a Future that stop can cancel.
 */
package com.baidu.roocore.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public enum ThreadManager {
    instance;
    private final ExecutorService executorService;

    ThreadManager() {
        // A cached pool creates threads as needed and reuses idle ones, so the number of
        // concurrent tasks is not bounded.
        executorService = Executors.newCachedThreadPool(
                new NamedThreadFactory("roo_core"));
    }

    public Future<?> start(Runnable r) {
        return executorService.submit(r);
    }

    /**
     * Passes true to cancel, so a task that is already running is interrupted.
     */
    public boolean stop(Future<?> task) {
        return task.cancel(true);
    }
}
