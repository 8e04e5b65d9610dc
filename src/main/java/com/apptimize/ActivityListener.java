package com.apptimize;

import android.app.Activity;

public interface ActivityListener {
    void onActivityEvent(Activity activity);

    void onEvent();
}
