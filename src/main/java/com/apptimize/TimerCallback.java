package com.apptimize;

/**
 * Runs when the delay after the last activity went away has passed: the app is then in the
 * background.
 */
class TimerCallback implements Runnable {
    final LifecycleTracker tracker;

    TimerCallback(LifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.enterBackground();
    }
}
