package com.apptimize;

/**
 * Posted to the main looper: runs the tasks waiting for the main thread.
 */
class PendingTasksDrainer implements Runnable {
    final MainThreadRunner runner;

    PendingTasksDrainer(MainThreadRunner runner) {
        this.runner = runner;
    }

    @Override
    public void run() {
        runner.drainPendingTasks();
    }
}
