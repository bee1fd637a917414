package com.baidu.roocore.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * One connect thread, so connection attempts run one after another in the order they were
 * started.
 */
public enum ConnectThreadManager {
    instance;
    private final ExecutorService executorService = Executors.newSingleThreadExecutor(
            new NamedThreadFactory("roo_connect"));

    public Future<?> start(Runnable r) {
        return executorService.submit(r);
    }
}
