package com.apptimize;

/**
 * What a dispatcher does with a task when a resource the task needs cannot be had.
 */
enum DispatchMode {
    /** Go on with the task anyway. */
    RUN_ON_ERROR,
    /** Drop the task. */
    SKIP_ON_ERROR
}
