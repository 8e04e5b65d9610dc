package com.apptimize;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A named place on disk for stored SDK state: one document (read/write whole) and a
 * key-value database beside it (see {@link #getDatabase()}).
 */
public class ConfigSource {
    private final File document;
    private final ConfigDatabase database;

    /** Files in the given directory; the directory is created when needed. */
    public ConfigSource(File directory) {
        this.document = new File(directory, "document.json");
        this.database = new ConfigDatabase(new File(directory, "values.json"));
    }

    /** Files in the app's private storage, under {@code name}. */
    public ConfigSource(Context context, String name) {
        this(context.getApplicationContext().getDir(name, Context.MODE_PRIVATE));
    }

    /** The stored document, or null if there is none or it cannot be read. */
    public synchronized String read() {
        return readFile(document);
    }

    /** Replaces the stored document; null deletes it. Returns false if it could not be written. */
    public synchronized boolean write(String content) {
        if (content == null) {
            return !document.exists() || document.delete();
        }
        return writeFile(document, content);
    }

    public ConfigDatabase getDatabase() {
        return database;
    }

    static String readFile(File file) {
        if (!file.exists()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return new String(Crypto.readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            Logger.warningWithThrowable(ConfigSource.class.getSimpleName(), file.getPath(), e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                    // nothing more to do with a file that was read
                }
            }
        }
    }

    /** Writes to a temporary file first, then renames it, so a reader never sees half a file. */
    static boolean writeFile(File file, String content) {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        File temp = new File(file.getPath() + ".tmp");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(temp);
            out.write(content.getBytes(StandardCharsets.UTF_8));
            out.getFD().sync();
            out.close();
            out = null;
            return temp.renameTo(file);
        } catch (IOException e) {
            Logger.warningWithThrowable(ConfigSource.class.getSimpleName(), file.getPath(), e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // the write already failed
                }
            }
        }
    }
}
