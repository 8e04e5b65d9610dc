package com.apptimize;

import android.app.Activity;

class ActivityResumeRunnable implements Runnable {
    final ViewTracker owner;
    final ViewTrackerCallbacks wrapper;
    final Activity activity;

    ActivityResumeRunnable(ViewTracker owner, ViewTrackerCallbacks wrapper, Activity activity) {
        this.owner = owner;
        this.wrapper = wrapper;
        this.activity = activity;
    }

    @Override
    public void run() {
        wrapper.onActivityCreated(activity, null);
        wrapper.onActivityResumed(activity);
    }
}
