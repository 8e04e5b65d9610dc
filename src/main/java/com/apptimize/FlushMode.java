package com.apptimize;

/**
 * When the event queue writes a new event to storage: at once, or with the next batch of
 * writes (the event store saves on its own once it holds enough events, and after an upload).
 */
public enum FlushMode {
    /** Write the event, and all held before it, to storage now. */
    FLUSH_NOW,
    /** Keep the event in memory until the next write. */
    LATER
}
