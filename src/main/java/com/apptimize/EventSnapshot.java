package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A read session on the events database: the newest event and the number of events, read in
 * one transaction. Call {@link #markSuccessful()} when the reads went well, and always
 * {@link #close()} it.
 */
class EventSnapshot {
    private final Database database;

    EventSnapshot(Database database) {
        this.database = database;
        database.db.beginTransaction();
    }

    /** The newest stored event, from which the queue takes up its state; null if none. */
    JSONObject readState() throws JSONException {
        return database.readLast();
    }

    /** Number of stored events. */
    int readCount() {
        return database.count();
    }

    void markSuccessful() {
        database.db.setTransactionSuccessful();
    }

    void close() {
        database.db.endTransaction();
    }
}
