/*
 * Registers a LifecycleListener to be told of foreground and background changes.
 */
package com.apptimize;

public interface LifecycleSource {
    void addListener(LifecycleListener listener);
}
