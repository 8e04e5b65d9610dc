package com.apptimize;

import java.util.Date;

/** A record read from a file: its text (null if not read) and when it was written. */
public final class FileRecord {
    private final String content;
    private final Date timestamp;

    FileRecord(String content, Date timestamp) {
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
