package com.apptimize;

/**
 * Tells whether the app is in the foreground, and tells listeners when that changes.
 */
public interface ForegroundMonitor {
    void addListener(ActivityListener listener);

    boolean isForeground();
}
