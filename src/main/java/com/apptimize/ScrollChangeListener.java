package com.apptimize;

import android.view.ViewTreeObserver;

class ScrollChangeListener implements ViewTreeObserver.OnScrollChangedListener {
    final ViewTracker activityMonitor;

    ScrollChangeListener(ViewTracker activityMonitor) {
        this.activityMonitor = activityMonitor;
    }

    public void onScrollChanged() {
        activityMonitor.changeTracker.onChange();
    }
}
