package com.apptimize;

/**
 * Where the app stands between foreground and background.
 */
enum LifecycleState {
    CREATED,
    STARTED,
    ACTIVE,
    STOPPING,
    STOPPED
}
