package com.apptimize;

import java.util.Collections;

/** Forgets a bound object that went away, putting back what its views had. */
class BoundRemoveTask implements Runnable {
    final ViewTracker tracker;
    final BoundObject object;

    BoundRemoveTask(ViewTracker tracker, BoundObject object) {
        this.tracker = tracker;
        this.object = object;
    }

    @Override
    public void run() {
        final ViewNode node = tracker.boundStore.remove(object);
        if (node != null) {
            node.updateIfChanged(true, Collections.<Bindable>emptySet());
        }
    }
}
