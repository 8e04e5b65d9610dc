/*
 * Shared wrapper around one private SharedPreferences file. Getters read the file directly.
 * Putters wrap each change in a PreferencesModifier, which edit runs at once through a
 * PreferencesWriter under the store's lock. register attaches this process's EvalContext to the
 * single instance.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own shared preferences file. Reads are direct; every change goes through a
 * {@link PreferencesModifier} applied by a {@link PreferencesWriter}.
 */
public class KeyValueStore {
    private static final String PREFERENCES_NAME = "com.apptimize.preferences";
    /**
     * Created lazily by getInstance; the synchronized getter keeps a single instance across
     * threads.
     */
    private static KeyValueStore instance;

    private EvalContext environment;

    private KeyValueStore() {
    }

    public static synchronized KeyValueStore getInstance() {
        if (instance == null) {
            instance = new KeyValueStore();
        }
        return instance;
    }

    /** Links the store to the environment of this process. */
    public static void register(EvalContext environment) {
        // Creates the instance if none exists yet; calling again replaces the earlier environment.
        getInstance().environment = environment;
    }

    SharedPreferences openPreferences(Context context) {
        // Goes through the application context, so every caller's context opens the same file.
        return context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key, String defaultValue) {
        return openPreferences(context).getString(key, defaultValue);
    }

    public boolean getBoolean(Context context, String key, boolean defaultValue) {
        return openPreferences(context).getBoolean(key, defaultValue);
    }

    public void putString(Context context, final String key, final String value) {
        edit(context, new PreferencesModifier() {
            @Override
            public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
                editor.putString(key, value);
            }
        });
    }

    public void putBoolean(Context context, final String key, final boolean value) {
        edit(context, new PreferencesModifier() {
            @Override
            public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
                editor.putBoolean(key, value);
            }
        });
    }

    /** Applies the change and writes it to disk before returning. */
    public synchronized void edit(Context context, PreferencesModifier modifier) {
        // Runs on the calling thread while this lock is held, so two edits never interleave.
        new PreferencesWriter(this, context, modifier).run();
    }
}
