package com.apptimize;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands new style values to its listeners on the main thread, with the current activity; only
 * the latest update is applied.
 */
public class StyleManager {
    final StyleStore styleStore = new StyleStore();
    private final List<StyleListener> listeners = new CopyOnWriteArrayList<>();
    private final ViewTaskQueue queue;

    public StyleManager(ViewTaskQueue queue) {
        this.queue = queue;
    }

    public void addListener(StyleListener listener) {
        listeners.add(listener);
    }

    List<StyleListener> getListeners() {
        return listeners;
    }

    public void update(Map<String, Object> styles) {
        final Integer version = styleStore.nextVersion();
        queue.postForActivity(new StyleApplier(new StyleUpdateTask(this, version, styles)));
    }
}
