package com.apptimize;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts down the resources a task still waits for, and runs the task when the last one is loaded. A failed
 * resource counts as loaded under {@link DispatchMode#RUN_ON_ERROR}; under {@link DispatchMode#SKIP_ON_ERROR}
 * it stops the count so the task never runs.
 */
final class PendingLoadCallback implements LoadCallback {
    final ExperimentDispatcher dispatcher;
    final AtomicInteger remaining;
    final Runnable runnable;
    final DispatchMode policy;

    PendingLoadCallback(ExperimentDispatcher dispatcher, AtomicInteger remaining, Runnable runnable, DispatchMode policy) {
        this.dispatcher = dispatcher;
        this.remaining = remaining;
        this.runnable = runnable;
        this.policy = policy;
    }

    @Override
    public void onLoaded(String name) {
        if (remaining.decrementAndGet() == 0) {
            runnable.run();
        }
    }

    @Override
    public void onFailed(String name, Exception error) {
        Logger.warningAlwaysWithThrowable(ResourceLoader.logTag, name, error);
        if (policy == DispatchMode.RUN_ON_ERROR) {
            onLoaded(name);
        } else {
            // A negative count never comes back to zero.
            remaining.set(-1);
        }
    }
}
