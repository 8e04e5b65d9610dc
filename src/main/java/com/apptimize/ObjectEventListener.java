/*
 * Forwards object state callbacks to a ViewTracker through its static access methods. An activity
 * change updates visibility, removal untracks the object, a change tracks it again and additions
 * are ignored. A new view is posted together with the object's entry in a fresh registry snapshot.
 */
package com.apptimize;

import android.app.Activity;
import android.view.View;

class ObjectEventListener implements ObjectStateListener {
    final ViewTracker owner;

    ObjectEventListener(ViewTracker tracker) {
        owner = tracker;
    }

    @Override
    public void onActivityChanged(Object object, Activity activity) {
        ViewTracker.accessPutVisibility(owner, object, activity);
    }

    @Override
    public void onObjectAdded(Object object) {
    }

    @Override
    public void onObjectRemoved(Object object) {
        ViewTracker.accessUntrackObject(owner, object);
    }

    @Override
    public void onObjectChanged(Object object) {
        ViewTracker.accessTrackObject(owner, object);
    }

    @Override
    public void onViewChanged(Object object, View view) {
        // A null view is dropped without reaching the tracker.
        if(view != null) {
            ViewTracker.accessPostObjectView(owner, object, view, owner.registry.snapshot().lookup(object));
        }
    }

}
