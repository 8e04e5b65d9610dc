package com.apptimize;

/**
 * Opaque flag: always false at run time.
 */
public class DebugFlags {
    static boolean debugBuild;
}
