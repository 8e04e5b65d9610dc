/*
 * Updates a ViewTracker for one fragment. It tracks the fragment, then, depending on visibility,
 * attaches the fragment's node to the root view, or untracks the fragment and attaches null.
 */
package com.apptimize;

import android.view.View;

class FragmentRunnable implements Runnable {
    final ViewTracker tracker;
    final Object fragment;
    final View root;
    final Integer pageAdapterPosition;

    FragmentRunnable(ViewTracker tracker, Object fragment, View root, Integer pageAdapterPosition) {
        this.tracker = tracker;
        this.fragment = fragment;
        this.root = root;
        this.pageAdapterPosition = pageAdapterPosition;
    }

    @Override
    public void run() {
        ViewTracker.accessTrackObject(tracker, fragment);

        Boolean isVisible = tracker.visibility.get(fragment);

        // With tracking disabled every fragment counts as visible; otherwise a null entry counts
        // as hidden.
        boolean isFragmentVisible = !tracker.enabled || isVisible != null && isVisible;
        if (isFragmentVisible) {
            ViewNode node = tracker.getOrCreateObjectNode(fragment, root, pageAdapterPosition);
            ViewTracker.accessAttachNode(tracker, node, root);
        } else {
            ViewTracker.accessUntrackObject(tracker, fragment);
            ViewTracker.accessAttachNode(tracker, null, root);
        }
    }
}
