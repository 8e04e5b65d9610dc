/*
 * Holds one key and one long value, and when applied puts them into the SharedPreferences editor
 * it is given, leaving commit or apply of that editor to the caller.
 */
package com.apptimize;

import android.content.SharedPreferences;

class LongPreferenceWriter implements PreferencesModifier {

    final String key;
    final long value;
    final KeyValueStore store;

    LongPreferenceWriter(final KeyValueStore store, final String key, final long value) {
        this.store = store;
        this.key = key;
        this.value = value;
    }

    @Override
    public void apply(final SharedPreferences prefs, final SharedPreferences.Editor editor) {
        editor.putLong(this.key, this.value);
    }
}
