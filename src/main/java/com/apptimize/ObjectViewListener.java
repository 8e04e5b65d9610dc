package com.apptimize;

import android.view.View;

public interface ObjectViewListener {
    void onObjectBound(TrackedObject obj);
    void onViewBound(TrackedObject obj, View view);
}
