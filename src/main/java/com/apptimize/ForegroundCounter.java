package com.apptimize;

import android.app.Activity;

/**
 * Counts the app's foreground phases for the experiment manager: one up when the app starts or
 * restarts, one down when it stops.
 */
final class ForegroundCounter implements LifecycleListener {
    final ExperimentManager manager;

    ForegroundCounter(ExperimentManager manager) {
        this.manager = manager;
    }

    @Override
    public void onStarted(Activity activity) {
        ExperimentManager.runOnRetryCount(manager, Integer.valueOf(1));
    }

    @Override
    public void onRestarted(Activity activity) {
        ExperimentManager.runOnRetryCount(manager, Integer.valueOf(1));
    }

    @Override
    public void onStopped() {
        ExperimentManager.runOnRetryCount(manager, Integer.valueOf(-1));
    }
}
