package com.apptimize;

import android.app.Activity;

class ActivityForwarder implements ActivityCallback {
    final ActivityWatcher owner;
    ActivityForwarder(ActivityWatcher owner) {
        this.owner = owner;
    }
    @Override
    public void onActivity(Activity activity) {
        ActivityMonitor.handleActivity(this.owner.monitor, activity);
    }
}
