/*
 * Callback that makes changes through an editor of the given preferences.
 */
package com.apptimize;

import android.content.SharedPreferences;

public interface PreferencesModifier {
    void apply(SharedPreferences preferences, SharedPreferences.Editor editor);
}
