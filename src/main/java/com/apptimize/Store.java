package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The settings the server's metadata gives the SDK (the settings the targeting reads, and the download
 * settings kept in a {@link ConfigRepository}). Listeners are told whenever they change.
 */
public class Store {
    private final ConfigRepository repository;
    private final List<ActivityListener> listeners = new CopyOnWriteArrayList<ActivityListener>();
    private StoreSettings state = StoreSettings.DEFAULT;

    public Store(ConfigRepository repository) {
        this.repository = repository;
    }

    public synchronized StoreSettings getState() {
        return state;
    }

    public void save(StoreSettings settings) {
        synchronized (this) {
            if (settings.equals(state)) {
                return;
            }
            state = settings;
        }
        notifyListeners();
    }

    public StoredConfig getConfig() {
        return repository.getConfig();
    }

    public void clear() {
        synchronized (this) {
            repository.clear();
            state = StoreSettings.DEFAULT;
        }
        notifyListeners();
    }

    public void addListener(ActivityListener listener) {
        listeners.add(listener);
    }

    private void notifyListeners() {
        for (ActivityListener listener : listeners) {
            listener.onEvent();
        }
    }
}
