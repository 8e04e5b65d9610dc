package com.apptimize;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Runs tasks one after the other, in the order given, on one background thread.
 */
class WorkerQueue {
    private static final String TAG = WorkerQueue.class.getSimpleName();

    private final ExecutorService executor;
    private volatile Thread thread;

    WorkerQueue(final String name) {
        this.executor = Executors.newSingleThreadExecutor(task -> {
            Thread worker = new Thread(task, name);
            worker.setDaemon(true);
            thread = worker;
            return worker;
        });
    }

    /** Queues a task; a task that fails is logged and the next one runs. */
    void enqueue(final Runnable task) {
        try {
            executor.execute(() -> {
                try {
                    task.run();
                } catch (RuntimeException ex) {
                    Logger.errorAlwaysWithThrowable(TAG, "Task failed", ex);
                }
            });
        } catch (RejectedExecutionException ex) {
            Logger.warningWithThrowable(TAG, "Queue is shut down, task dropped", ex);
        }
    }

    /** Whether the queue still takes tasks. */
    boolean isAvailable() {
        return !executor.isShutdown();
    }

    /** Takes no more tasks; those queued still run. */
    void shutdown() {
        executor.shutdown();
    }

    /** Throws unless called on the queue's thread. */
    void checkThread() {
        if (Thread.currentThread() != thread) {
            throw new IllegalStateException("Must run on the " + thread + " thread, not " + Thread.currentThread());
        }
    }
}
