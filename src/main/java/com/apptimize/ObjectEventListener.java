package com.apptimize;

import android.app.Activity;
import android.view.View;

class ObjectEventListener implements ObjectStateListener {
    final ActivityMonitor owner;

    ObjectEventListener(ActivityMonitor arg) {
        owner = arg;
    }

    @Override
    public void onActivityChanged(Object object, Activity activity) {
        owner.handleActivityChanged(object, activity);
    }

    @Override
    public void onObjectAdded(Object object) {
    }

    @Override
    public void onObjectRemoved(Object object) {
        owner.handleObjectRemoved(object);
    }

    @Override
    public void onObjectChanged(Object object) {
        owner.handleObjectChanged(object);
    }

    @Override
    public void onViewChanged(Object object, View view) {
        if(view != null) {
            owner.handleViewChanged(object, view, owner.registry.snapshot().lookup(object));
        }
    }

}
