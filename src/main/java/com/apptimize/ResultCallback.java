package com.apptimize;

public interface ResultCallback {
    void onResult(LifecycleListener listener);
}
