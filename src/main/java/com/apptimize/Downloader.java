/*
 * Turns a URI into a bitmap and hands it to the image cache callback. download queues loadBitmap
 * on the executor; loadBitmap tries the disk cache first, and only on a miss checks connectivity,
 * fetches over HTTP and stores the bytes before decoding. Failures at any step are logged and
 * yield null, and a null result means the callback is never called for that request. Both cache
 * reads and stores mark the URI as retained in the disk cache.
 */
package com.apptimize;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.concurrent.ExecutorService;

/**
 * Gets the images of http(s) URIs: from the disk cache if there, else downloaded (unless
 * offline) and stored there.
 */
public class Downloader {
    private static final String TAG = Downloader.class.getSimpleName();
    /**
     * Used for both the connect and the read timeout, so one request may wait up to about 30
     * seconds for each.
     */
    private static final int TIMEOUT_MILLIS = 30000;

    private final ImageCacheCallback callback;
    private final ExecutorService executor;
    private final Connectivity connectivity;
    private final DiskCache diskCache;

    public Downloader(ImageCacheCallback callback, Context context, ExecutorService executor,
                      Connectivity connectivity, DiskCache diskCache) {
        this.callback = callback;
        this.executor = executor;
        this.connectivity = connectivity;
        this.diskCache = diskCache;
    }

    /** Gets the image in the background and delivers it to the cache for the request. */
    public void download(final URI uri, final int requestId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = loadBitmap(uri);
                // A failed load leaves the request without any delivery.
                if (bitmap != null) {
                    callback.deliver(uri, bitmap, requestId);
                }
            }
        });
    }

    /** The image, from the disk cache or the network; null if it can't be had. */
    public Bitmap loadBitmap(URI uri) {
        // A hit skips the network entirely, even when the device is offline.
        byte[] bytes = diskCache.load(uri);
        if (bytes == null) {
            // A null connectivity is treated as online.
            if (connectivity != null && connectivity.isOffline()) {
                Logger.infoAlways(TAG, "offline, not downloading " + uri);
                return null;
            }
            try {
                bytes = fetch(uri);
            } catch (IOException e) {
                Logger.warningAlwaysWithThrowable(TAG, uri.toString(), e);
                return null;
            }
            // Stored only after a successful fetch; bytes that then fail to decode stay stored.
            diskCache.store(uri, bytes);
        }
        // Cached and fetched bytes take the same decode path, so a stored file that isn't an image
        // also yields null.
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        if (bitmap == null) {
            Logger.warningAlways(TAG, "not an image: " + uri);
        }
        return bitmap;
    }

    private byte[] fetch(URI uri) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            int code = connection.getResponseCode();
            // Any status other than 200, including redirects and 204, is thrown as an IOException
            // and so becomes a null bitmap.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + uri);
            }
            return Crypto.readAll(connection.getInputStream());
        } finally {
            // Runs even when reading the body throws, so the connection is always released.
            connection.disconnect();
        }
    }
}
