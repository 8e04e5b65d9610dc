package com.apptimize;

import java.util.Date;

/** A record read from a file: its text (null if not read) and when it was written. */
public final class KeyValueStoreResult {
    private final String content;
    private final Date timestamp;

    KeyValueStoreResult(String content, Date timestamp) {
        this.content = content;
        this.timestamp = timestamp;
    }

    public String getContent() {
        return content;
    }

    public Date getTimestamp() {
        return timestamp;
    }
}
