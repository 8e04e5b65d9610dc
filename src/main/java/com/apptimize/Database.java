package com.apptimize;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The open events database: read sessions ({@link EventSnapshot}), write sessions
 * ({@link EventTransaction}) and plain reads.
 */
class Database {
    private static final String TAG = Database.class.getSimpleName();

    final EventStorage storage;
    final SQLiteDatabase db;

    Database(EventStorage storage, SQLiteDatabase db) {
        this.storage = storage;
        this.db = db;
    }

    /** Starts a read session. */
    EventSnapshot readSnapshot() {
        return new EventSnapshot(this);
    }

    /** Starts a write session. */
    EventTransaction openTransaction() {
        return new EventTransaction(this);
    }

    /** Number of stored events. */
    int count() {
        android.database.Cursor rows = db.rawQuery("SELECT COUNT(*) FROM " + EventStorage.TABLE, null);
        try {
            return rows.moveToFirst() ? rows.getInt(0) : 0;
        } finally {
            rows.close();
        }
    }

    /** The newest stored event, or null if there is none. */
    JSONObject readLast() throws JSONException {
        android.database.Cursor rows = db.query(EventStorage.TABLE, new String[] {EventStorage.COLUMN_JSON},
                null, null, null, null, EventStorage.COLUMN_ID + " DESC", "1");
        try {
            return rows.moveToFirst() ? new JSONObject(rows.getString(0)) : null;
        } finally {
            rows.close();
        }
    }

    /** All stored events, oldest first. Rows that are no JSON are skipped. */
    List<JSONObject> readEvents() {
        List<JSONObject> events = new ArrayList<JSONObject>();
        android.database.Cursor rows = db.query(EventStorage.TABLE,
                new String[] {EventStorage.COLUMN_ID, EventStorage.COLUMN_JSON},
                null, null, null, null, EventStorage.COLUMN_ID + " ASC");
        try {
            while (rows.moveToNext()) {
                try {
                    JSONObject event = new JSONObject(rows.getString(1));
                    storage.rowIds.put(event, rows.getLong(0));
                    events.add(event);
                } catch (JSONException ex) {
                    Logger.warningWithThrowable(TAG, "Skipping unreadable stored event", ex);
                }
            }
        } finally {
            rows.close();
        }
        return events;
    }
}
