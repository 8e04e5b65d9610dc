package com.apptimize;

/**
 * A task waiting to be run on the main thread; the posting thread waits on it until done.
 */
class PendingTask {
    final Runnable runnable;
    boolean done;

    PendingTask(Runnable runnable) {
        this.runnable = runnable;
    }
}
