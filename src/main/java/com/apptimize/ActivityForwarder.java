/*
 * When an activity is reported, stops tracking it in the owner's monitor and then tells that same
 * monitor the activity was detached.
 */
package com.apptimize;

import android.app.Activity;

class ActivityForwarder implements ActivityCallback {
    final ActivityWatcher owner;
    ActivityForwarder(ActivityWatcher owner) {
        this.owner = owner;
    }
    @Override
    public void onActivity(Activity activity) {
        ViewTracker.accessUntrackActivity(this.owner.monitor, activity);
        this.owner.monitor.onActivityDetached(activity);
    }
}
