package com.apptimize;

/**
 * Runs a periodic task's work and notes when it last ran.
 */
class PeriodicTaskRunnable implements Runnable {
    final PeriodicTask owner;
    final Runnable task;

    PeriodicTaskRunnable(PeriodicTask owner, Runnable task) {
        this.owner = owner;
        this.task = task;
    }

    @Override
    public void run() {
        synchronized (owner) {
            owner.lastRun = System.currentTimeMillis();
        }
        task.run();
    }
}
