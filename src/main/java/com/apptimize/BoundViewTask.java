/*
 * When run, gets the node for a bound object shown over the queue's current activity and has the
 * experiment manager track that object's components. The node is then attached to the object's own
 * view rather than to the activity's window. With no activity, or one tracking is off for, it does
 * nothing.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

/** Tracks the view of a bound object shown over the current activity. */
class BoundViewTask implements Runnable {
    final ViewTracker tracker;
    final BoundObject object;
    final View view;

    BoundViewTask(ViewTracker tracker, BoundObject object, View view) {
        this.tracker = tracker;
        this.object = object;
        this.view = view;
    }

    @Override
    public void run() {
        final Activity activity = tracker.queue.getActivity();
        if (activity == null || !tracker.isEnabledFor(activity)) {
            return;
        }
        final ViewNode node = ViewTracker.accessBoundNode(tracker, activity, object, view);
        tracker.experimentManager.trackKeys(ViewTracker.accessBoundComponents(tracker, activity, object));
        ViewTracker.accessAttachNode(tracker, node, view);
    }
}
