package com.apptimize;

import android.graphics.Bitmap;

import java.net.URI;

public class ImageCacheCallback {

    final ImageCache cache;

    private ImageCacheCallback(final ImageCache cache) {
        this.cache = cache;
    }

    public void deliver(final URI uri, final Bitmap bitmap, final int id) {
        cache.deliverBitmap(uri, bitmap, id);
    }

    ImageCacheCallback(final ImageCache cache, final ImageCacheMarker marker) {
        this(cache);
    }
}
