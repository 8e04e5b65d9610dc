/*
 * Maps URIs to drawables and drawables to URIs using the image cache's two maps, locking on the
 * cache object around each access.
 */
package com.apptimize;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.net.URI;
import java.net.URISyntaxException;

/** Resolves image URIs to the drawables the {@link ImageCache} has loaded, and back. */
class CacheDrawableResolver implements DrawableResolver {
    final ImageCache cache;

    CacheDrawableResolver(ImageCache cache) {
        this.cache = cache;
    }

    @Override
    public Drawable drawableFor(URI imageUri) {
        synchronized (cache) {
            return cache.drawablesByUri.get(imageUri);
        }
    }

    @Override
    public URI uriFor(Drawable drawable) throws URISyntaxException {
        synchronized (cache) {
            URI uri = cache.uriByDrawable.get(drawable);
            if (uri == null) {
                // A drawable the cache didn't load, or one already released, has no URI and raises
                // URISyntaxException instead of returning null.
                throw new URISyntaxException(String.valueOf(drawable), "not a cached image");
            }
            return uri;
        }
    }

    @Override
    public void release(Drawable drawable) {
        synchronized (cache) {
            // Only the drawable-to-URI entry is dropped, so drawableFor still finds the drawable
            // by its URI afterwards.
            cache.uriByDrawable.remove(drawable);
        }
    }

    @Override
    public Resources getResources() {
        return cache.getResources();
    }
}
