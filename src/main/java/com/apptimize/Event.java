package com.apptimize;

/**
 * A keyed element of a snapshot, handed to {@link SnapshotVisitor#onEvent}.
 */
class Event {

    private final String key;

    Event(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
