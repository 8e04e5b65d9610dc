/*
 * Wraps a lifecycle listener so that each callback reaches it only while the gate reports enabled.
 * The check runs on every call, so turning the gate on or off takes effect at the next event and
 * needs no new registration.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Passes lifecycle changes on to a listener while the SDK is enabled.
 */
class ListenerEntry implements LifecycleListener {
    private final ConfigCache gate;
    private final LifecycleListener listener;

    ListenerEntry(ConfigCache gate, LifecycleListener listener) {
        this.gate = gate;
        this.listener = listener;
    }

    @Override
    public void onStarted(Activity activity) {
        if (gate.isEnabled()) {
            listener.onStarted(activity);
        }
    }

    @Override
    public void onRestarted(Activity activity) {
        if (gate.isEnabled()) {
            listener.onRestarted(activity);
        }
    }

    @Override
    public void onStopped() {
        if (gate.isEnabled()) {
            listener.onStopped();
        }
    }
}
