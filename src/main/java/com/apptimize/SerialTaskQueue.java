/*
 * Queues posted tasks under the queue's own lock and runs them in the order they were posted. A
 * post that finds the queue idle starts one draining job on the executor.
 */
package com.apptimize;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs the posted tasks one after another, in the order they were posted, on an executor.
 */
class SerialTaskQueue {
    private static final String TAG = SerialTaskQueue.class.getSimpleName();
    private final Executor executor;
    private final ArrayDeque<Runnable> tasks = new ArrayDeque<Runnable>();
    private boolean running = false;

    SerialTaskQueue(Executor executor) {
        this.executor = executor;
    }

    public synchronized void post(Runnable task) {
        tasks.add(task);
        // Later posts only add to the queue, and the drain that is already running picks them up.
        if (!running) {
            running = true;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    drain();
                }
            });
        }
    }

    private void drain() {
        while (true) {
            Runnable task;
            synchronized (this) {
                // Polling and clearing running under the same lock means a post that races with
                // this step is either polled here or starts a new drain.
                task = tasks.poll();
                if (task == null) {
                    running = false;
                    return;
                }
            }
            // The task runs outside the lock, so it can post more tasks. A RuntimeException is
            // logged and the loop moves on to the next task.
            try {
                task.run();
            } catch (RuntimeException e) {
                Logger.errorWithThrowable(TAG, e.toString(), e);
            }
        }
    }
}
