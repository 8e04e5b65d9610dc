package com.apptimize;

/**
 * Opaque flag: always false at run time.
 */
class SchedulerFlags {
    static boolean altFlow;
}
