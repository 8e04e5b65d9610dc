/*
 * Runnable that calls the created callback and then the resumed callback for one stored activity
 * on the given callbacks object, passing null for the saved-instance bundle.
 */
package com.apptimize;

import android.app.Activity;

class ActivityResumeRunnable implements Runnable {
    final ViewTracker owner;
    final ViewTrackerCallbacks callbacks;
    final Activity activity;

    ActivityResumeRunnable(ViewTracker owner, ViewTrackerCallbacks callbacks, Activity activity) {
        this.owner = owner;
        this.callbacks = callbacks;
        this.activity = activity;
    }

    @Override
    public void run() {
        callbacks.onActivityCreated(activity, null);
        callbacks.onActivityResumed(activity);
    }
}
