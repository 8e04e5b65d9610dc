package com.apptimize;

import android.view.View;

/** Tracks bound objects anew each time they are bound to their views. */
class RefreshListener implements ObjectViewListener {
    final ViewTracker tracker;

    RefreshListener(ViewTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onObjectBound(BoundObject obj) {
        ViewTracker.accessUntrackBound(tracker, obj);
    }

    @Override
    public void onViewBound(BoundObject obj, View view) {
        ViewTracker.accessPostBoundView(tracker, obj, view);
    }
}
