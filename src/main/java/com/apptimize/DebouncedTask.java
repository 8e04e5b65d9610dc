package com.apptimize;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Runs a single task, with protections to ensure that only one is ever queued at a time.
 */
public class DebouncedTask {

    private final ScheduledExecutorService executor;
    final Runnable task;
    final Object lock = new Object();
    boolean triggered;
    private ScheduledFuture<?> pending;
    private boolean cancelled;

    DebouncedTask(ScheduledExecutorService executor, Runnable task) {
        this.executor = executor;
        this.task = task;
    }

    public void triggerNow() {
        scheduleAfter(0L);
    }

    /**
     * Schedule the task to run after delayMillis, unless a pending run that has not started
     * yet is already due within that time.
     */
    public void scheduleAfter(long delayMillis) {
        synchronized (lock) {
            if(cancelled) {
                return;
            }

            // If there's a pending task ...
            if (pending != null) {
                // ... that is due no later than requested
                if (pending.getDelay(TimeUnit.MILLISECONDS) <= delayMillis) {
                    // A pending run that has not started yet already covers this request
                    if(!triggered) {
                        return;
                    }
                } else {
                    pending.cancel(false);
                }
            }

            scheduleDelayed(delayMillis);
        }
    }

    /**
     * Schedule the task to run after delayMillis, pushing back a pending run that is due
     * sooner than that.
     */
    public void scheduleSooner(long delayMillis) {
        synchronized (lock) {
            if(cancelled) {
                return;
            }

            // If there's a pending task ...
            if (pending != null) {
                // ... that is due sooner than requested
                if (pending.getDelay(TimeUnit.MILLISECONDS) < delayMillis) {
                    pending.cancel(false);
                    if (!RuntimeFlags.flag) {
                        scheduleDelayed(delayMillis);
                        return;
                    }
                }
                // A pending run that has not started yet already covers this request
                if (!triggered) {
                    return;
                }
            }

            scheduleDelayed(delayMillis);
        }
    }

    /**
     * Cancel pending runs. The object may not be used again after this.
     */
    public void cancel() {
        synchronized (lock) {
            cancelled = true;
            if(pending != null) {
                pending.cancel(false);
                pending = null;
            }
        }
    }

    private void scheduleDelayed(long delayMillis) {
        triggered = false;
        pending = executor.schedule(new FlagSetterRunnable(this), delayMillis, TimeUnit.MILLISECONDS);
    }
}
