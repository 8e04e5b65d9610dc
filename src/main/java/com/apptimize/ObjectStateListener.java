package com.apptimize;

import android.app.Activity;
import android.view.View;

/** Told what happens to objects with views of their own inside an activity (fragments, pages). */
public interface ObjectStateListener {
    void onActivityChanged(Object object, Activity activity);

    void onObjectAdded(Object object);

    void onObjectRemoved(Object object);

    void onObjectChanged(Object object);

    void onViewChanged(Object object, View view);
}
