/*
 * Opens the owner's preferences for the app context, lets the modifier write through one editor
 * and commits synchronously with disk writes allowed on the calling thread; the earlier thread
 * policy is restored even if the modifier throws.
 */
package com.apptimize;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.StrictMode;

class PreferencesWriter implements Runnable {
    final KeyValueStore owner;
    final Context appContext;
    final PreferencesModifier modifier;

    PreferencesWriter(KeyValueStore owner, Context appContext, PreferencesModifier modifier) {
        this.owner = owner;
        this.appContext = appContext;
        this.modifier = modifier;
    }

    @Override
    public void run() {
        SharedPreferences preferences = owner.openPreferences(appContext);
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            SharedPreferences.Editor editor = preferences.edit();
            modifier.apply(preferences, editor);
            editor.commit();
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }
}
