package com.apptimize;

/**
 * The body of a thread started by MainThreadRunner.runOnNewThread: runs the task holding the
 * lock, which the thread was given before it started, and releases it afterwards.
 */
class ThreadTask implements Runnable {
    final MainThreadRunner runner;
    final Runnable task;

    ThreadTask(MainThreadRunner runner, Runnable task) {
        this.runner = runner;
        this.task = task;
    }

    @Override
    public void run() {
        runner.runReentrant(task);
    }
}
