package com.apptimize;

/**
 * Thread helpers.
 */
class ThreadHelper {
    /** Orders threads by name, then by id. */
    static String sortKey(Thread thread) {
        return thread.getName() + "#" + String.format("%020d", thread.getId());
    }
}
