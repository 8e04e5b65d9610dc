package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The activity callbacks of the application, for the tracker: each resumed activity is tracked
 * until it pauses, and forgotten when it is destroyed.
 */
public class ViewTrackerCallbacks implements Application.ActivityLifecycleCallbacks {
    final ViewTracker tracker;

    public ViewTrackerCallbacks(ViewTracker tracker) {
        this.tracker = tracker;
    }

    /** Registers with the application and replays the resume of the activity already shown, if any. */
    public void register(Application application, Activity current) {
        application.registerActivityLifecycleCallbacks(this);
        if (current != null) {
            tracker.queue.post(new ActivityResumeRunnable(tracker, this, current));
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // the tracker follows resumed activities only
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // the tracker follows resumed activities only
    }

    @Override
    public void onActivityResumed(Activity activity) {
        tracker.onActivityAttached(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        tracker.onActivityDetached(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // the tracker follows resumed activities only
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // the tracker follows resumed activities only
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        ViewTracker.accessUntrackActivity(tracker, activity);
    }
}
