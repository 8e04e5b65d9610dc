package com.apptimize;

import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Makes the stored config string when there is none yet: a new random identifier, kept from then
 * on. A value another process stored first is kept instead.
 */
class ConfigStringInitializer implements PreferencesModifier {
    private final String key;
    private final AtomicReference<String> result;

    ConfigStringInitializer(String key, AtomicReference<String> result) {
        this.key = key;
        this.result = result;
    }

    @Override
    public void apply(SharedPreferences preferences, SharedPreferences.Editor editor) {
        String value = preferences.getString(key, null);
        if (value == null) {
            value = UUID.randomUUID().toString();
            editor.putString(key, value);
        }
        result.set(value);
    }
}
