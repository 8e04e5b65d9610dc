package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Passes the resumes and pauses of the app's activities to the LifecycleTracker.
 */
class LifecycleTrackerCallbacks implements Application.ActivityLifecycleCallbacks {
    final LifecycleTracker tracker;

    LifecycleTrackerCallbacks(LifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LifecycleTracker.accessClearStoppedActivity(tracker, activity);
        tracker.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        boolean lastPaused;
        synchronized (tracker) {
            tracker.resumedActivities.remove(activity);
            lastPaused = tracker.resumedActivities.isEmpty();
        }
        if (lastPaused) {
            // Paused from the call the tracker looks for on the stack: go to the background
            // at once rather than after the delay.
            LifecycleTracker.accessScheduleStop(tracker, tracker.wasInvokedFromStack());
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        tracker.markActivityStopped(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LifecycleTracker.accessClearStoppedActivity(tracker, activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LifecycleTracker.accessClearStoppedActivity(tracker, activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only resumes and pauses change the foreground state.
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Only resumes and pauses change the foreground state.
    }
}
