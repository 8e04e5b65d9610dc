package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Passes the starts and stops of the app's activities to the ActivityLifecycleTracker.
 */
class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {
    final ActivityLifecycleTracker tracker;

    ActivityCallbacks(ActivityLifecycleTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        tracker.onActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        tracker.onActivityStopped(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only starts and stops change the foreground state.
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only starts and stops change the foreground state.
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only starts and stops change the foreground state.
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Only starts and stops change the foreground state.
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only starts and stops change the foreground state.
    }
}
