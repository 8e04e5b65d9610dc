/*
 * Keeps attributes by scope in an AttributeStore, loads them through a Storage with two JSON
 * sources, and reports each change through an EventBridge got from the sync registry. The
 * constructor wires all of these and ends by calling start, so the store is loaded before the
 * instance is returned. Setting and clearing emit an event carrying the store checksum and the
 * change's arguments. Flush syncs only the checksum. Every public-facing method is synchronized on
 * the manager.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.Map;

public class AttributeManager implements SyncedComponent {

    private Storage storage;
    private EventBridge reporter;

    private EvalContext config;
    AttributeStore store;

    /**
     * The store must exist before the sources are registered, since they are handed this manager,
     * and start runs last, once the storage and reporter are both ready.
     */
    public AttributeManager(ConfigSource configSource, EvalContext repository) {
        store = new AttributeStore();

        this.storage = new Storage(this, configSource, repository);
        this.config = repository;

        this.storage.register(Storage.jsonStore, new CustomAttributesSource(this));
        this.storage.register(Storage.jsonStore, new ParticipationAttributesSource(this));

        // Handler methods are registered under names from the string table, then bound to the sync
        // registry to give the reporter. A method that can't be found is logged, and binding goes
        // on anyway.
        MethodBinder binder = new MethodBinder(this);
        try {
            binder
                    .registerMethod(strings[1], AttributeManager.class.getDeclaredMethod("", AttributeScope.class, Map.class))
                    .registerMethod(strings[3], AttributeManager.class.getDeclaredMethod("", AttributeScope.class));
        } catch (NoSuchMethodException e) {
            Logger.errorAlwaysWithThrowable(logTag, strings[2], e);
        }
        reporter = binder.bind(repository.getSyncRegistry());

        start();
    }

    @Override
    synchronized public void start() {
        storage.loadAll();
    }

    @Override
    public void stop() {
        config.getSyncRegistry().flush();
        // Saving is only requested here; it isn't done before returning.
        storage.flushSoon();
    }

    @Override
    synchronized public void flush() {
        config.getSyncRegistry().flush();

        reporter.sync(computeChecksum());
    }

    @Override
    public long computeChecksum() {
        // Built from getAll, which leaves out empty scopes, so a cleared scope and one never set
        // give the same checksum.
        return Crypto.mapChecksum(store.getAll());
    }

    synchronized protected boolean setAttributes(AttributeScope type, Map<String, Object> ids) {
        // The copy means later changes to the caller's map can't alter what was stored or the
        // emitted arguments.
        ids = new HashMap<String, Object>(ids);
        // Emits only on a real change: setting {"plan": "pro"} when "pro" is already stored in
        // that scope returns false and sends nothing.
        if (store.tryAdd(type, ids)) {
            reporter.emit(strings[4], computeChecksum(), new Object[] {type, ids});

            return true;
        }
        return false;
    }

    synchronized protected void clearScope(AttributeScope type) {
        store.clear(type);

        // Unlike setAttributes, this emits even if the scope held nothing.
        reporter.emit(strings[0], computeChecksum(), new Object[] {type});
    }

    synchronized protected Map<String, Object> getPublicAttributes() {
        return store.getPublicAttributes();
    }

    synchronized protected Map<String, Object> getPrivateAttributes() {
        return store.getPrivateAttributes();
    }

    synchronized protected Map<String, Object> snapshotAttributes() {
        return store.getAll();
    }

    synchronized protected Map<String, Object> filterAttributes(EntryFilter filter) {
        return store.getMatching(filter);
    }

    synchronized protected Map<String, Object> getScopeAttributes(AttributeScope eventType) {
        return store.getByType(eventType);
    }

    synchronized protected Object getAttribute(AttributeScope evt, String key) {
        return store.getValue(evt, key);
    }

    /**
     * Names and a log message used above, filled in once by the static block; index i holds the
     * i-th literal.
     */
    private static final String[] strings;
    static final String logTag;
    static {
        String[] decodedStrings = new String[5];
        int i = 0;
        for (String decoded : new String[] {
                "",
                "",
                "",
                "",
                "",
        }) {
            final char[] data = decoded.toCharArray();

            // each character is XORed with a key that cycles every five characters
            final int dataLen = data.length;
            int j = 0;
            while (j < dataLen) {
                int key;
                switch (j % 5) {
                    case 0:  key = 124; break;
                    case 1:  key = 79;  break;
                    case 2:  key = 66;  break;
                    case 3:  key = 105; break;
                    default: key = 76;  break;
                }
                data[j] ^= key;
                j++;
            }
            // Interned so that equal names share one String instance.
            String decodedString = new String(data).intern();
            decodedStrings[i++] = decodedString;
        }
        strings = decodedStrings;
        logTag = AttributeManager.class.getSimpleName();
    }
}
