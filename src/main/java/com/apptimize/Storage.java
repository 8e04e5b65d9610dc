/*
 * Persists registered values to a key-value database and loads them back. Each registration pairs
 * a Resolver, which turns a stored string into a typed value, with a ValueSource that supplies the
 * cache key, the current value and a cleared flag. loadAll reads every key from one snapshot
 * before resolving, and saveAll gathers string forms under the shared lock before writing or
 * removing keys in one metadata commit. scheduleSave and flushSoon defer a save through a
 * debounced SaveTask, and close stops later loads and saves. Disk work relaxes the StrictMode
 * thread policy and restores it afterwards.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class for managing storage of typed machine data.
 * <p/>
 * Relies on provided resolvers to deserialize stored data.
 */
public class Storage {
    private final String TAG = Storage.class.getSimpleName();
    private static final String[] STRINGS;

    private final ConfigSource storage;
    private EvalContext env;
    private final SyncedComponent lock;
    /**
     * Registration order is the order loadAll and saveAll walk the entries.
     */
    private List<LazyHolder<?>> entries = new ArrayList<LazyHolder<?>>();
    private final DebouncedTask scheduler;
    /**
     * Shared resolvers for JSON objects, JSON arrays and longs, built once in the static block and
     * used by callers of register.
     */
    public static Resolver<JSONObject> jsonStore;
    public static Resolver<JSONArray> jsonArrayStore;
    public static Resolver<Long> longStore;
    private boolean closed = false;

    static {
        final String[] encoded = { "", "", "" };
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
        Storage.jsonStore = new JsonObjectResolver();
        Storage.jsonArrayStore = new JsonArrayResolver();
        Storage.longStore = new LongResolver();
    }

    public Storage(final SyncedComponent lock, final ConfigSource storage, final EvalContext env) {
        this.lock = lock;
        this.storage = storage;
        this.env = env;
        this.scheduler = env.getTaskRunner().createTask(new SaveTask(this));
    }

    // Decodes a string stored XOR-encoded with a five-step rotating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 85;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 78;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Register an object to be saved periodically.
     */
    public <T> void register(final Resolver<T> resolver, final ValueSource<T> entry) {
        // No duplicate check is made. Two holders with the same cache key both load the same
        // stored string, and on save the later one's value overwrites the earlier in the map.
        LazyHolder<T> holder = new LazyHolder<T>();
        holder.resolver = resolver;
        holder.storedEntry = entry;
        entries.add(holder);
    }

    /**
     * Load previously saved values.
     */
    public void loadAll() {
        boolean flag = BaseEvent.flag;
        // After close, loading does nothing and every registered value keeps what it had.
        if (closed) {
            return;
        }
        final Map<String, String> values = new HashMap<String, String>();

        //permit this storage access during strict mode
        StrictMode.ThreadPolicy diskPolicy = StrictMode.allowThreadDiskWrites();
        try {
            // All reads happen inside one snapshot, and resolving is deferred until the snapshot
            // is closed and the thread policy restored, so resolver work runs under the normal
            // policy.
            final Snapshot snapshot = this.storage.getDatabase().getSnapshot();
            try {
                for (final LazyHolder<?> entry : entries) {
                    final String snapshotValue = snapshot.get(entry.storedEntry.getCacheKey());
                    values.put(entry.storedEntry.getCacheKey(), snapshotValue);
                    if (flag) {
                        break;
                    }
                }
                // complete runs only after every read succeeds, while close in the finally block
                // runs even if a read throws.
                snapshot.complete();
            } finally {
                snapshot.close();
            }
        } finally {
            StrictMode.setThreadPolicy(diskPolicy);
        }

        for (final LazyHolder<?> entry : entries) {
            loadEntry(values.get(entry.storedEntry.getCacheKey()), entry);
            if (flag) {
                break;
            }
        }
    }

    private <T> void loadEntry(final String value, final LazyHolder<T> entry) {
        try {
            T newValue = null;
            // A null stored string sets a null result without calling the resolver. A resolve
            // failure is logged and skips setResult, leaving the old value in place.
            if (value != null) newValue = entry.resolver.resolve(value);
            entry.storedEntry.setResult(newValue);
        } catch (JSONException e) {
            Logger.warningWithThrowable(this.TAG, STRINGS[0] + entry.storedEntry.getCacheKey(), e);
        } catch (NumberFormatException e) {
            Logger.warningWithThrowable(this.TAG, STRINGS[1] + entry.storedEntry.getCacheKey(), e);
        }
    }

    /**
     * Helper method for saving all pending data.
     */
    final void saveAll() {
        final boolean flag = BaseEvent.flag;
        if (closed) {
            return;
        }
        // With storage disabled, nothing is read from the entries, so pending changes are lost
        // rather than queued.
        if (!this.env.getOptions().isStorageEnabled()) {
            // only save data when storage is enabled
            // otherwise, this data is dropped entirely
            return;
        }
        final Map<String, String> newValues = new HashMap<String, String>();
        // Values are captured under the shared lock so they are consistent with writers holding
        // the same lock; the slower disk I/O happens after it is released.
        synchronized (this.lock) {
            for (final LazyHolder<?> entry : entries) {
                // A cleared entry is recorded as null, which later removes its key, without asking
                // for its current value.
                if (entry.storedEntry.isCleared()) {
                    newValues.put(entry.storedEntry.getCacheKey(), null);
                    if (!flag) {
                        continue;
                    }
                }

                try {
                    final Object value = entry.storedEntry.fetchCurrent();
                    // A null current value is also turned into a key removal rather than stored.
                    if (value == null) {
                        newValues.put(entry.storedEntry.getCacheKey(), null);
                        if (flag) {
                            newValues.put(entry.storedEntry.getCacheKey(), value.toString());
                        }
                    } else {
                        newValues.put(entry.storedEntry.getCacheKey(), value.toString());
                    }
                } catch (JSONException e) {
                    // A failed conversion is logged and reported, and its key is left out of
                    // newValues, so the old stored value stays on disk.
                    Logger.warningWithThrowable(this.TAG, STRINGS[2] + entry.storedEntry.getCacheKey(), e);
                    this.env.getErrorReporter().report(ErrorCode.SAVE_FAILED, new ErrorDetails(this, entry, e));
                }
                if (flag) {
                    break;
                }
            }
        }

        //permit disk writes during strict mode
        StrictMode.ThreadPolicy diskPolicy = StrictMode.allowThreadDiskWrites();
        try {
            final Metadata metadata = this.storage.getDatabase().getMetadata();
            try {
                for (final Map.Entry<String, String> entry : newValues.entrySet()) {
                    // Non-null values are written and null markers removed, all within a single
                    // commit.
                    if (entry.getValue() != null) {
                        metadata.put(entry.getKey(), entry.getValue());
                        if (!flag) {
                            continue;
                        }
                    }
                    metadata.remove(entry.getKey());
                    if (flag) {
                        break;
                    }
                }
                metadata.commit();
                this.lock.flush();
            } finally {
                // The metadata handle is closed even if commit or flush throws.
                metadata.close();
            }
        } finally {
            StrictMode.setThreadPolicy(diskPolicy);
        }
    }

    public void removeKey(final String key) {
        // Unlike saveAll, this does not check the closed flag and only requires storage to be
        // enabled.
        if (!this.env.getOptions().isStorageEnabled()) {
            return;
        }
        //permit disk writes during strict mode
        StrictMode.ThreadPolicy diskPolicy = StrictMode.allowThreadDiskWrites();
        try {
            final Metadata metadata = this.storage.getDatabase().getMetadata();
            try {
                metadata.remove(key);
                metadata.commit();
            } finally {
                metadata.close();
            }
        } finally {
            StrictMode.setThreadPolicy(diskPolicy);
        }
    }

    /**
     * Schedules a save <code>ms</code> milliseconds into the future.
     */
    public void scheduleSave(final long ms) {
        // With storage disabled no save is scheduled at all.
        if (this.env.getOptions().isStorageEnabled()) {
            this.scheduler.scheduleAfter(ms);
        }
    }

    /**
     * Schedules a save two seconds from now.
     */
    public void flushSoon() {
        this.scheduleSave(2000L);
    }

    /**
     * Stops any further loading and saving.
     */
    public void close() {
        // loadAll and saveAll return early once this is set; work already scheduled is not
        // cancelled here.
        this.closed = true;
    }
}
