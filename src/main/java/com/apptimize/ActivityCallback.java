package com.apptimize;

import android.app.Activity;

/** Work that needs the activity that is current when it runs. */
public interface ActivityCallback {
    void onActivity(Activity activity);
}
