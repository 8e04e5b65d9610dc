/*
 * Applies a pending style update when the activity callback fires. The task's styles are written
 * to the owner's store only if the store's version still matches the version recorded in the task.
 * The owner's listeners are then given the updated store.
 */
package com.apptimize;

import android.app.Activity;

import java.util.Iterator;

class StyleApplier implements ActivityCallback {
    final StyleUpdateTask task;
    StyleApplier(StyleUpdateTask task) {
        this.task = task;
    }

    @Override
    public void onActivity(Activity activity) {
        int flag = ViewTaskQueue.flag;
        // A version mismatch means the store has moved on since the task was built, so the stale
        // styles are dropped and no listener is called.
        if (!Equality.objectsEqual(this.task.owner.styleStore.getVersion(), this.task.styleVersion)) {
            return;
        } else {
            this.task.owner.styleStore.setStyles(this.task.styles);
            Iterator<StyleListener> iterator = this.task.owner.getListeners().iterator();
            while(iterator.hasNext()) {
                StyleListener listener = iterator.next();
                listener.onStylesChanged(this.task.owner.styleStore);
                // When ViewTaskQueue.flag is nonzero, only the first listener is notified.
                if (flag != 0) {
                    break;
                }
            }
        }
    }
}
