package com.apptimize;

import android.content.ContentValues;

import java.util.List;

import org.json.JSONObject;

/**
 * A write session on the events database: add and delete events in one transaction. Nothing
 * is kept unless {@link #markSuccessful()} is called before {@link #close()}.
 */
class EventTransaction {
    private final Database database;

    EventTransaction(Database database) {
        this.database = database;
        database.db.beginTransaction();
    }

    /** Adds an event after the stored ones. */
    void insert(JSONObject event) {
        ContentValues values = new ContentValues();
        values.put(EventStorage.COLUMN_JSON, event.toString());
        database.db.insert(EventStorage.TABLE, null, values);
    }

    /** Deletes events read back with {@link Database#readEvents()}. */
    void delete(List<JSONObject> events) {
        for (JSONObject event : events) {
            Long row = database.storage.rowIds.remove(event);
            if (row != null) {
                database.db.delete(EventStorage.TABLE, EventStorage.COLUMN_ID + " = ?", new String[] {String.valueOf(row)});
            }
        }
    }

    /** Number of stored events, as this session sees them. */
    int count() {
        return database.count();
    }

    void markSuccessful() {
        database.db.setTransactionSuccessful();
    }

    void close() {
        database.db.endTransaction();
    }
}
