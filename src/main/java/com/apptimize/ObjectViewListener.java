/*
 * Callback pair for when an object is bound and when a view is bound to it.
 */
package com.apptimize;

import android.view.View;

public interface ObjectViewListener {
    void onObjectBound(BoundObject obj);
    void onViewBound(BoundObject obj, View view);
}
