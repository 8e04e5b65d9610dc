package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PeriodicTask {
    private final Runnable task;
    private final ScheduledExecutorService executor;
    private ScheduledFuture<?> future;
    private boolean paused = true;
    private boolean cancelled;
    private boolean runImmediately;
    private long period;
    long lastRun;

    PeriodicTask(ScheduledExecutorService executor, Runnable task, Long lastRun) {
        this.task = new PeriodicTaskRunnable(this, task);
        this.executor = executor;
        if (lastRun != null) {
            this.lastRun = lastRun;
        }
    }

    /**
     * Stop and cancel the timer
     */
    public synchronized void stop() {
        if (cancelled) {
            return;
        }

        cancelTask();

        cancelled = true;
    }

    /**
     * Start the timer, but only if it is not running yet and was not stopped.
     */
    public synchronized void start() {
        if (cancelled || !paused) {
            return;
        }

        cancelTask();
        schedule();
        paused = false;
    }

    /**
     * Reset the scheduled task's cycle so that the next run happens without delay.
     */
    public synchronized void reset() {
        if (cancelled) {
            return;
        }

        runImmediately = true;
        if (paused) {
            return;
        }

        cancelTask();
        schedule();
    }

    /**
     * Set the period of execution, and reset scheduled task's cycle, but not execute immediately
     *
     * @param period interval in ms
     */
    public synchronized void setPeriod(long period) {
        if (cancelled) {
            return;
        }

        this.period = period;

        if (paused) {
            return;
        }

        cancelTask();
        schedule();
    }

    private void cancelTask() {
        if (future != null) {
            future.cancel(false);
            future = null;
        }
    }

    private void schedule() {
        long initialDelay;
        if (runImmediately) {
            initialDelay = 0;
            runImmediately = false;
            if (!SchedulerFlags.altFlow) {
                future = executor.scheduleWithFixedDelay(task, initialDelay, period, TimeUnit.MILLISECONDS);
                return;
            }
        }
        initialDelay = period - (System.currentTimeMillis() - lastRun);

        if (initialDelay < 0) {
            initialDelay = 0;
        }
        if (initialDelay > period) {
            initialDelay = period;
        }

        future = executor.scheduleWithFixedDelay(task, initialDelay, period, TimeUnit.MILLISECONDS);
    }
}
