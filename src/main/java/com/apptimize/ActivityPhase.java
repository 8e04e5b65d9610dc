package com.apptimize;

/**
 * The last foreground change the lifecycle tracker told its listeners, replayed to listeners
 * added later.
 */
enum ActivityPhase {
    INITIAL,
    STARTED,
    RESTARTED,
    STOPPED
}
