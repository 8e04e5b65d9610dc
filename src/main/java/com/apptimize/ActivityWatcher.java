package com.apptimize;

import android.app.Activity;

/**
 * Follows the app to the foreground and back: tracks the activity it comes back with, and lets
 * go of the current one when the app goes to the background.
 */
class ActivityWatcher implements LifecycleListener {
    final ViewTracker monitor;

    ActivityWatcher(ViewTracker monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onStarted(Activity activity) {
        monitor.onActivityAttached(activity);
    }

    @Override
    public void onRestarted(Activity activity) {
        monitor.onActivityAttached(activity);
    }

    @Override
    public void onStopped() {
        monitor.queue.postForActivity(new ActivityForwarder(this));
    }
}
