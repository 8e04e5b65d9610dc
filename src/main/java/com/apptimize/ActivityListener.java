/*
 * Callback pair: one method receives an activity that came to the foreground, the other signals an
 * event with no arguments.
 */
package com.apptimize;

import android.app.Activity;

public interface ActivityListener {
    void onForeground(Activity activity);

    void onEvent();
}
