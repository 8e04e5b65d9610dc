package com.apptimize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.HashSet;
import java.util.Set;

/**
 * The image files of the {@link ImageCache} in the app's cache directory, one per URI. The
 * images used since the last {@link #update()} are retained; update deletes the others.
 */
public class DiskCache {
    private static final String TAG = DiskCache.class.getSimpleName();
    private static final String DIRECTORY = "image_cache";

    private final ImageCache cache;
    private final Set<String> retained = new HashSet<>();
    private File directory;

    public DiskCache(ImageCache cache) {
        this.cache = cache;
    }

    private synchronized File getDirectory() {
        if (directory == null) {
            directory = new File(cache.getContext().getCacheDir(), DIRECTORY);
            if (!directory.isDirectory() && !directory.mkdirs()) {
                Logger.warningAlways(TAG, "can't create " + directory);
            }
        }
        return directory;
    }

    private static String fileName(URI uri) {
        return Integer.toHexString(uri.toString().hashCode()) + "_" + uri.toString().length();
    }

    private File fileFor(URI uri) {
        return new File(getDirectory(), fileName(uri));
    }

    /** Keeps the image of the URI at the next update. */
    public synchronized void retain(URI uri) {
        retained.add(fileName(uri));
    }

    public void store(URI uri, byte[] bytes) {
        retain(uri);
        File file = fileFor(uri);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        } catch (IOException e) {
            Logger.warningAlwaysWithThrowable(TAG, file.toString(), e);
        }
    }

    /** The stored bytes of the URI's image, or null. */
    public byte[] load(URI uri) {
        File file = fileFor(uri);
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = Crypto.readAll(in);
            retain(uri);
            return data;
        } catch (IOException e) {
            Logger.warningAlwaysWithThrowable(TAG, file.toString(), e);
            return null;
        }
    }

    /** Deletes the images not retained since the last update. */
    public synchronized void update() {
        File[] files = getDirectory().listFiles();
        if (files != null) {
            for (File file : files) {
                if (!retained.contains(file.getName()) && !file.delete()) {
                    Logger.warningAlways(TAG, "can't delete " + file);
                }
            }
        }
        retained.clear();
    }
}
