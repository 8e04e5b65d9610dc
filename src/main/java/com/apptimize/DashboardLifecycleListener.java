package com.apptimize;

import android.app.Activity;

/**
 * Keeps the dashboard channel connected while the app is in the foreground only.
 */
class DashboardLifecycleListener implements LifecycleListener {
    private final ApptimizeMessageChannel channel;

    DashboardLifecycleListener(ApptimizeMessageChannel channel) {
        this.channel = channel;
    }

    @Override
    public void onStarted(Activity activity) {
        channel.setInBackground(false);
    }

    @Override
    public void onRestarted(Activity activity) {
        channel.setInBackground(false);
    }

    @Override
    public void onStopped() {
        channel.setInBackground(true);
    }
}
