package com.apptimize;

import java.util.concurrent.ExecutorService;

/**
 * The SDK's shared thread pools: one for background work and one that runs the callbacks to the app.
 */
final class ThreadPools {
    static final ExecutorService background = new ThreadPoolFactory().getResult();
    static final ExecutorService callbackExecutor = new ThreadPoolFactory().getResult();

    private ThreadPools() {
    }
}
