/*
 * Passes each delivered bitmap, together with its URI and id, unchanged to the ImageCache given at
 * construction.
 */
package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

public class ImageCacheCallback {

    final ImageCache cache;

    ImageCacheCallback(final ImageCache cache) {
        this.cache = cache;
    }

    public void deliver(final URI uri, final Bitmap bitmap, final int id) {
        cache.deliverBitmap(uri, bitmap, id);
    }
}
