/*
 * When run, takes the queue's current activity and, if tracking is enabled for it, gets its node,
 * has the experiment manager track the activity's components and attaches the node to the window's
 * decor view.
 */
package com.apptimize;

import android.app.Activity;

/** Tracks the activity that became current: its node, its components and its window. */
class AttachTask implements Runnable {
    final ViewTracker tracker;

    AttachTask(ViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void run() {
        final Activity activity = tracker.queue.getActivity();
        // Without a current activity, or with one tracking is off for, nothing is tracked.
        if (activity == null || !tracker.isEnabledFor(activity)) {
            return;
        }
        final ViewNode node = ViewTracker.accessActivityNode(tracker, activity);
        tracker.experimentManager.trackKeys(tracker.getComponents(activity));
        ViewTracker.accessAttachNode(tracker, node, activity.getWindow().getDecorView());
    }
}
