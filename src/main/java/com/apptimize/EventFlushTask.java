package com.apptimize;

import java.util.concurrent.CountDownLatch;

/**
 * Writes the held events to storage, then holds the event queue until the latch is released
 * ({@link EventQueue#start()}).
 */
class EventFlushTask implements Runnable {
    final EventQueue queue;
    private final CountDownLatch latch;

    EventFlushTask(EventQueue queue, CountDownLatch latch) {
        this.queue = queue;
        this.latch = latch;
    }

    @Override
    public void run() {
        queue.tracker.eventStore.flushNow();
        try {
            latch.await();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
