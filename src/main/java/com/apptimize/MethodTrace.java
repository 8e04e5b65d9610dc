/*
 * Sends trace messages to the logger at verbose level, tagged with this class's simple name; the
 * overloads either append a value after a space or build the message with String.format.
 */
package com.apptimize;

/**
 * Writes trace lines at verbose level.
 */
public class MethodTrace {
    private static final String TAG = MethodTrace.class.getSimpleName();

    public static void trace(String message) {
        Logger.verbose(TAG, message);
    }

    public static void trace(String message, Object value) {
        Logger.verbose(TAG, message + " " + value);
    }

    public static void traceFormat(String format, Object... args) {
        Logger.verbose(TAG, String.format(format, args));
    }
}
