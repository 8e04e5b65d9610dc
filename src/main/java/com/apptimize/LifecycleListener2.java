package com.apptimize;

import org.json.JSONObject;

public interface LifecycleListener2 {
    void onEvent(JSONObject event);

    void onStop();
    void onStart();
}
