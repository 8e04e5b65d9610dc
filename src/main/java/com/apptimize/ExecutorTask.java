package com.apptimize;

/**
 * Runs a deferred runnable's task on the executor it was handed to.
 */
class ExecutorTask implements Runnable {
    final DeferredRunnable deferred;

    ExecutorTask(DeferredRunnable deferred) {
        this.deferred = deferred;
    }

    @Override
    public void run() {
        deferred.runnable.run();
    }
}
