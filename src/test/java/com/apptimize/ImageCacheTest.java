/*
 * Tests ImageCache by feeding it screen configs that hold one image element and checking when each
 * load callback runs and what the cache then serves. The first test delivers bitmaps by hand
 * through an ImageCacheCallback and runs the main looper between steps. The second test runs
 * dispatchMain against a real local HTTP server. It then builds a second cache while offline with
 * the server stopped, and that cache still reports the image as cached. Both caches built by
 * newCache share one Connectivity, so switching it offline affects every cache made afterwards.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The image cache: it resolves the image values of screen configurations, serves the bitmaps it
 * has, gets the others through its Downloader and DiskCache, and runs a request's callback once
 * nothing of that request is pending (an older request is dropped).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageCacheTest {

    /**
     * Shared by every cache that newCache builds; the second test calls setOffline(true) on it
     * before building its second cache, so that cache cannot download.
     */
    private final Connectivity connectivity = new Connectivity(false);

    /**
     * Each call builds a separate cache with its own single-thread executor, so a second cache
     * starts with nothing in memory.
     */
    private ImageCache newCache() {
        return new ImageCache(RuntimeEnvironment.getApplication(), new ViewTaskQueue(),
                Executors.newSingleThreadExecutor(), connectivity, new EvalContextProvider().getResult());
    }

    /**
     * Builds one config with two elements, an image element and a text element, so the cache has
     * to pick out only the image value; the image's type is the URI's scheme, which is "http" for
     * every URI used here.
     */
    private static List<ScreenConfig> imageConfig(URI uri) throws Exception {
        JSONObject image = new JSONObject().put("type", uri.getScheme()).put("property", "image")
                .put("value", new JSONObject().put("uri", uri.toString()));
        JSONObject config = new JSONObject().put("elements", new JSONArray().put(image)
                .put(new JSONObject().put("property", "text").put("value", "not an image")));
        return ScreenConfig.fromJsonArray(new JSONArray().put(config));
    }

    /**
     * A bare Task that carries only the given configs, which is all that dispatchMain is handed
     * here.
     */
    private static Task task(final List<ScreenConfig> configs) {
        return new Task() {
            public int getVersion() { return 1; }
            public List<String> getUploadTargets() { return null; }
            public List<ScreenConfig> getScreenConfigs() { return configs; }
            public JSONObject toJson() { return new JSONObject(); }
        };
    }

    /**
     * Returns a callback that counts its runs, so a test can check whether a request finished once
     * or not at all.
     */
    private static Runnable counting(final AtomicInteger runs) {
        return new Runnable() {
            public void run() {
                runs.incrementAndGet();
            }
        };
    }

    /**
     * Encodes a 4x3 bitmap of a single colour as PNG bytes for the server to send; the class's
     * native graphics mode is what lets the decoded pixel be checked later.
     */
    private static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void aRequestFinishesWhenItsOwnImagesAreInAndAnOlderOneIsDropped() throws Exception {
        ImageCache cache = newCache();
        URI uri = new URI("http://127.0.0.1:9/a.png");
        List<ScreenConfig> configs = imageConfig(uri);
        AtomicInteger noImages = new AtomicInteger(), first = new AtomicInteger(), second = new AtomicInteger();

        // An empty config list has no image to wait for, so the callback has run by the time load
        // returns, with no looper idling.
        cache.load(Collections.<ScreenConfig>emptyList(), counting(noImages));
        assertEquals(1, noImages.get());

        // Both requests wait on the same URI, and the second replaces the first, which is never
        // called.
        cache.load(configs, counting(first));
        cache.load(configs, counting(second));
        ImageCacheCallback downloads = new ImageCacheCallback(cache);
        Bitmap bitmap = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // The delivery tagged 1 finishes neither request, even after the main looper has run.
        downloads.deliver(uri, bitmap, 1);
        // Runs whatever was posted to the main looper, so a callback that was going to fire has
        // fired before the counts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, first.get() + second.get());

        // The delivery tagged 2 finishes only the newer request.
        downloads.deliver(uri, bitmap, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, first.get());
        assertEquals(1, second.get());

        // now cached: served without a request, and the drawable maps back to its URI
        AtomicInteger third = new AtomicInteger();
        cache.load(configs, counting(third));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, third.get());
        assertTrue(cache.isCached(configs));
        DrawableResolver resolver = cache.createDrawableResolver();
        // assertSame shows the drawable wraps the very bitmap object that was delivered.
        assertSame(bitmap, ((BitmapDrawable) resolver.drawableFor(uri)).getBitmap());
        assertEquals(uri, resolver.uriFor(resolver.drawableFor(uri)));
    }

    @Test
    public void imagesComeFromTheServerOnceThenFromTheDiskCache() throws Exception {
        final byte[] body = png(Color.RED);
        final AtomicInteger served = new AtomicInteger();
        // Port 0 lets the system pick a free port, and the chosen port is read back into the URI.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Counts every request, so the final check can show that the second cache did not
            // download.
            served.incrementAndGet();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        URI uri = new URI("http://127.0.0.1:" + server.getAddress().getPort() + "/red.png");
        List<ScreenConfig> configs = imageConfig(uri);
        AtomicInteger done = new AtomicInteger();
        try {
            ImageCache cache = newCache();
            cache.dispatchMain(task(configs), counting(done));
            // The check runs without idling the looper, so dispatchMain has already called the
            // callback by the time it returns.
            assertEquals(1, done.get());
            assertTrue(cache.isCached(configs));
            Bitmap bitmap = ((BitmapDrawable) cache.createDrawableResolver().drawableFor(uri)).getBitmap();
            // Pixel (1, 1) lies inside the 4x3 image that png encoded.
            assertEquals(Color.RED, bitmap.getPixel(1, 1));
        } finally {
            // Stopping in finally frees the port even when an assertion above fails.
            server.stop(0);
        }
        // offline, the server gone: a new cache still has the image from disk
        connectivity.setOffline(true);
        ImageCache again = newCache();
        again.dispatchMain(task(configs), counting(done));
        assertEquals(2, done.get());
        assertTrue(again.isCached(configs));
        // The server answered only once: the first cache's download.
        assertEquals(1, served.get());

        // an image neither on disk nor downloadable offline is not cached, and the dispatch goes on
        List<ScreenConfig> missing = imageConfig(new URI("http://127.0.0.1:9/missing.png"));
        // Port 9 on this machine is not the test server and the cache is offline, yet the callback
        // still runs and the count goes from 2 to 3.
        again.dispatchMain(task(missing), counting(done));
        assertEquals(3, done.get());
        assertFalse(again.isCached(missing));
        assertNull(again.createDrawableResolver().drawableFor(new URI("http://127.0.0.1:9/missing.png")));
    }
}
