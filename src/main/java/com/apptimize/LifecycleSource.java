package com.apptimize;

public interface ResultCallback {
    void addListener(LifecycleListener listener);
}
