package com.apptimize;

/** Opaque flag read by {@link SdkSession}; always false at run time. */
final class SessionFlags {
    static boolean altFlow;

    private SessionFlags() {
    }
}
