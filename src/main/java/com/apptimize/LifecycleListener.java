package com.apptimize;

import android.app.Activity;

/**
 * Told when the app comes to the foreground (first activity started, or restarted after it went
 * to the background) and when it goes to the background.
 */
public interface LifecycleListener {
    void onStarted(Activity activity);

    void onRestarted(Activity activity);

    void onStopped();
}
