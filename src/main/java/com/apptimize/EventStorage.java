package com.apptimize;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * The SQLite file that keeps the recorded events until they are uploaded: one row per event,
 * its JSON text, in the order the events were recorded.
 */
class EventStorage extends SQLiteOpenHelper {
    static final String DATABASE_NAME = "events.db";
    static final String TABLE = "events";
    static final String COLUMN_ID = "id";
    static final String COLUMN_JSON = "json";
    private static final int VERSION = 1;

    /** The row of each event read back for upload, so that it can be deleted once sent. */
    final Map<JSONObject, Long> rowIds = Collections.synchronizedMap(new WeakHashMap<JSONObject, Long>());

    EventStorage(Context context) {
        super(context, DATABASE_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_JSON + " TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /** Opens the database. */
    Database open() {
        return new Database(this, getWritableDatabase());
    }
}
