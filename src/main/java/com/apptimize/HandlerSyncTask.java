package com.apptimize;

import java.util.concurrent.CountDownLatch;

/** Posted to the event queue's looper thread: releases the latch once the thread runs it. */
class HandlerSyncTask implements Runnable {
    private final CountDownLatch latch;

    HandlerSyncTask(EventQueue queue, CountDownLatch latch) {
        this.latch = latch;
    }

    @Override
    public void run() {
        latch.countDown();
    }
}
