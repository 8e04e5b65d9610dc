package com.apptimize;

import android.view.View;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/** Links a tracked view to its node, so that the node hears of calls to the view's setters. */
public class ListenerRegistration {
    private final ViewNode node;
    private final WeakReference<View> view;

    public ListenerRegistration(ViewNode node, View view) {
        this.node = node;
        this.view = new WeakReference<>(view);
    }

    /** A setter of the view was called: tells the node which property it changed. */
    public void onSetterCalled(Method setter) {
        final View host = view.get();
        if (host == null) {
            return;
        }
        final ValueKey<?, ?, ?> key = node.configStore.findKey(host, setter);
        if (key != null) {
            node.onValueChanged(key, setter);
        }
    }
}
