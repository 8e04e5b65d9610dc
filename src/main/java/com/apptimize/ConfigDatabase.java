package com.apptimize;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * String values by key, kept in one JSON file. Reads see the state at the time they began;
 * one write session at a time may change it, and its changes are kept only when committed.
 */
public class ConfigDatabase implements TransactionalStore {
    private final File file;
    private final ReentrantLock writeLock = new ReentrantLock();

    ConfigDatabase(File file) {
        this.file = file;
    }

    /** Starts a read session over the values stored now. */
    @Override
    public Snapshot getSnapshot() {
        synchronized (this) {
            return new ConfigReader(load());
        }
    }

    /** Starts a write session; others wait until it is closed. */
    @Override
    public Metadata getMetadata() {
        writeLock.lock();
        return new Metadata(this, load());
    }

    synchronized Map<String, String> load() {
        Map<String, String> values = new HashMap<String, String>();
        String text = ConfigSource.readFile(file);
        if (text == null) {
            return values;
        }
        try {
            JSONObject json = new JSONObject(text);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                values.put(key, json.getString(key));
            }
        } catch (JSONException e) {
            Logger.warningWithThrowable(ConfigDatabase.class.getSimpleName(), file.getPath(), e);
        }
        return values;
    }

    synchronized boolean store(Map<String, String> values) {
        return ConfigSource.writeFile(file, new JSONObject(values).toString());
    }

    /** Deletes all stored values. */
    @Override
    public void reset() {
        Metadata metadata = getMetadata();
        try {
            synchronized (this) {
                if (file.exists() && !file.delete()) {
                    Logger.warning(ConfigDatabase.class.getSimpleName(), file.getPath());
                }
            }
        } finally {
            metadata.close();
        }
    }

    void endWrite() {
        writeLock.unlock();
    }
}
