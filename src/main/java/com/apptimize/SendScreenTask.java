/*
 * Runnable that passes an activity, its screenshot bitmap and its view-hierarchy JSON to an
 * ImageListener, always with false as the last argument. Note that the constructor takes the
 * listener first.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;

class SendScreenTask implements Runnable {
    final Activity activity;
    final JSONArray viewHierarchy;
    final Bitmap shotBitmap;
    final ImageListener listener;

    SendScreenTask(ImageListener listener, Activity activity, Bitmap shotBitmap, JSONArray viewHierarchy) {
        this.listener = listener;
        this.activity = activity;
        this.shotBitmap = shotBitmap;
        this.viewHierarchy = viewHierarchy;
    }

    public void run() {
        listener.handleScreenshot(activity, shotBitmap, viewHierarchy, false);
    }
}
