package com.apptimize;

import java.util.Arrays;

/**
 * The facts of an event from another process whose state checksum differed from the local one
 * after replaying it, for an error report.
 */
class ReplayMismatchDetails {
    final String key;
    final String eventName;
    final Object[] args;
    final long timestamp;
    final long localTimestamp;

    ReplayMismatchDetails(MessengerSyncChannel channel, String key, String eventName, Object[] args, long timestamp, long localTimestamp) {
        this.key = key;
        this.eventName = eventName;
        this.args = args;
        this.timestamp = timestamp;
        this.localTimestamp = localTimestamp;
    }

    @Override
    public String toString() {
        return key + " " + eventName + " " + Arrays.toString(args) + " " + timestamp + " " + localTimestamp;
    }
}
