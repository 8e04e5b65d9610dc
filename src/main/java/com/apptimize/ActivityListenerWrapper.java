/*
 * Forwards each foreground change and event to the wrapped listener only when the gate reports the
 * SDK enabled at the moment of the call, so changes made while disabled are dropped, not queued.
 */
package com.apptimize;

import android.app.Activity;

/**
 * Passes foreground changes on to a listener while the SDK is enabled.
 */
class ActivityListenerWrapper implements ActivityListener {
    private final ConfigCache gate;
    private final ActivityListener listener;

    ActivityListenerWrapper(ConfigCache gate, ActivityListener listener) {
        this.gate = gate;
        this.listener = listener;
    }

    @Override
    public void onForeground(Activity activity) {
        if (gate.isEnabled()) {
            listener.onForeground(activity);
        }
    }

    @Override
    public void onEvent() {
        if (gate.isEnabled()) {
            listener.onEvent();
        }
    }
}
