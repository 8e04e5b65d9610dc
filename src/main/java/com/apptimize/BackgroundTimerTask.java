package com.apptimize;

/**
 * Runs when the delay after the last activity stopped has passed: the app is then in the
 * background.
 */
class BackgroundTimerTask implements Runnable {
    final ActivityLifecycleTracker tracker;

    BackgroundTimerTask(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.notifyForegroundListeners();
    }
}
