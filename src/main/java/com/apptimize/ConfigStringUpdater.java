/*
 * Puts the fixed value under the key in the supplied editor without reading the current
 * preferences, so any existing value is replaced when the edit is applied.
 */
package com.apptimize;

import android.content.SharedPreferences;

/**
 * Stores a new config string.
 */
class ConfigStringUpdater implements PreferencesModifier {
    private final String key;
    private final String value;

    ConfigStringUpdater(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        editor.putString(key, value);
    }
}
