package com.apptimize;

/**
 * Holds the current {@link StoredConfig} and keeps it in its own {@link Storage}, where a
 * {@link StoredConfigSource} saves and restores it.
 */
public class ConfigRepository implements SyncedComponent {
    static final String logTag = ConfigRepository.class.getSimpleName();

    private final Storage storage;
    private final StoredConfig defaults;
    volatile StoredConfig state;

    /**
     * Restores the stored settings from {@code source}.
     *
     * @param defaults the settings used until others are stored, e.g.
     *                 {@link StoredConfig#forAppKey(String)}
     */
    public ConfigRepository(ConfigSource source, EvalContext environment, StoredConfig defaults) {
        this.defaults = defaults;
        this.state = defaults;
        this.storage = new Storage(this, source, environment);
        this.storage.register(Storage.jsonStore, new StoredConfigSource(this));
        start();
    }

    public StoredConfig getConfig() {
        return state;
    }

    /** Back to the defaults; they are saved soon after. */
    public void clear() {
        state = defaults;
        storage.flushSoon();
    }

    @Override
    public long computeChecksum() {
        return state.hashCode();
    }

    @Override
    public synchronized void start() {
        storage.loadAll();
    }

    @Override
    public void stop() {
        storage.flushSoon();
    }

    @Override
    public void flush() {
        Logger.debug(logTag, "stored settings saved: " + state);
    }
}
