package com.apptimize;

import android.content.Context;

import java.util.UUID;

/**
 * The id of this installation: a random UUID kept in the shared preferences, so it stays the
 * same across starts. Until {@link #init(Context)} has run, an id for this process only is used.
 */
public final class DeviceId {
    private static final String PREFERENCE_KEY = "device_id";
    private static String id;

    private DeviceId() {
    }

    /** Loads the stored id, or stores a new one. */
    public static synchronized void init(Context context) {
        String stored = KeyValueStore.getInstance().getString(context, PREFERENCE_KEY, null);
        if (stored == null) {
            stored = id != null ? id : UUID.randomUUID().toString();
            KeyValueStore.getInstance().putString(context, PREFERENCE_KEY, stored);
        }
        id = stored;
    }

    public static synchronized String get() {
        if (id == null) {
            id = UUID.randomUUID().toString();
        }
        return id;
    }

    /** Null-safe comparison of two ids. */
    public static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
