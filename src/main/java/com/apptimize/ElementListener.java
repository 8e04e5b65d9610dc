package com.apptimize;

import android.view.View;

import java.lang.reflect.Method;

/** Passes the setter calls on tracked views to the node registered for each view. */
class ElementListener {
    final ViewTracker tracker;

    ElementListener(ViewTracker tracker) {
        this.tracker = tracker;
    }

    void onSetterCalled(View view, Method setter) {
        final ListenerRegistration registration = tracker.queue.getRegistration(view);
        if (registration != null) {
            registration.onSetterCalled(setter);
        }
    }
}
