package com.apptimize;

/** Opaque counter read by {@link RequestContext}; always 0 at run time. */
final class ContextCounter {
    static int value;

    private ContextCounter() {
    }
}
