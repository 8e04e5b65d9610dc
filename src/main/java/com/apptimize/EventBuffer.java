package com.apptimize;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The events recorded but not yet written to the events database. They are written within a
 * write session ({@link #attach(EventTransaction)}) and dropped from memory once that session was
 * committed ({@link #onSaved()}).
 */
class EventBuffer {
    private static final String TAG = EventBuffer.class.getSimpleName();

    private final EventStorage storage;
    private final List<BaseEvent> events = new ArrayList<BaseEvent>();
    /** Number of events written in the current write session. */
    private int attached;

    EventBuffer(EventStorage storage) {
        this.storage = storage;
    }

    synchronized void add(BaseEvent event) {
        events.add(event);
    }

    synchronized int size() {
        return events.size();
    }

    /** Drops the events held in memory. */
    synchronized void clear() {
        events.clear();
        attached = 0;
    }

    /** Writes the held events in the write session. */
    synchronized void attach(EventTransaction cursor) {
        attached = 0;
        for (BaseEvent event : events) {
            try {
                cursor.insert(event.toJson());
            } catch (JSONException ex) {
                Logger.errorWithThrowable(TAG, "Dropping an event that can't be written", ex);
            }
            attached++;
        }
    }

    /** The write session was committed: the events written in it leave memory. */
    synchronized void onSaved() {
        events.subList(0, Math.min(attached, events.size())).clear();
        attached = 0;
    }

    /**
     * Writes the held events to the database now. Like the event queue, it opens the write
     * session before it locks this store, so the two never wait on each other.
     */
    void flushNow() {
        if (size() == 0) {
            return;
        }
        EventTransaction cursor = storage.open().openTransaction();
        synchronized (this) {
            boolean saved = false;
            try {
                attach(cursor);
                cursor.markSuccessful();
                saved = true;
            } finally {
                cursor.close();
                if (saved) {
                    onSaved();
                }
            }
        }
    }
}
