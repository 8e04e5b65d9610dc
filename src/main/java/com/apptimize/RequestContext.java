/*
 * Immutable snapshot of request data. The constructor copies each incoming map and the record list
 * into unmodifiable wrappers, so later changes to the caller's collections do not show through.
 * The copies are shallow: values inside the maps and the tag sets are shared, and only each record
 * map is copied one level deep. The session and store are kept as given. Each with method rebuilds
 * the whole context through the constructor, changing one field.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RequestContext {
    private final Session session;
    private final Map<String, Object> attributes;
    private final Map<String, Object> properties;
    private final Map<String, Boolean> flags;
    private final List<Map<String, Object>> records;
    private final Map<String, Set<String>> tags;
    private final StoreSettings store;
    private final int version;

    public RequestContext(final Session session,
                          final Map<String, Object> attributes,
                          final Map<String, Object> properties,
                          final Map<String, Boolean> flags,
                          final List<Map<String, Object>> records,
                          final Map<String, Set<String>> tags,
                          final StoreSettings store,
                          final int version) {
        // When ContextCounter.value is nonzero, only the first record is copied. For example,
        // three records give a one-element list, while a zero counter keeps all three.
        int flag = ContextCounter.value;
        this.session = session;
        // new HashMap throws NullPointerException on a null argument, so attributes, properties,
        // flags, records and tags must not be null.
        this.attributes = Collections.unmodifiableMap(new HashMap<>(attributes));
        this.properties = Collections.unmodifiableMap(new HashMap<>(properties));
        this.flags = Collections.unmodifiableMap(new HashMap<>(flags));
        List<Map<String, Object>> clone = new ArrayList<>();
        for (final Map<String, Object> record : records) {
            // Copying each record map keeps the caller's later edits to a record out of this
            // context.
            clone.add(new HashMap<>(record));
            if (flag != 0) {
                break;
            }
        }
        this.records = Collections.unmodifiableList(clone);
        this.tags = Collections.unmodifiableMap(new HashMap<>(tags));
        this.version = version;
        this.store = store;
        // When the log count is nonzero, the counter is stored back as the value read at entry
        // plus one.
        if (Logger.logCount != 0) {
            flag++;
            ContextCounter.value = flag;
        }
    }

    public RequestContext withFlags(Map<String, Boolean> flags) {
        // Passing the existing unmodifiable collections through the constructor copies them again,
        // so each with call costs a full copy of every collection.
        return new RequestContext(session, attributes, properties, flags, records, tags, store, version);
    }

    public RequestContext withTags(Map<String, Set<String>> tags) {
        return new RequestContext(session, attributes, properties, flags, records, tags, store, version);
    }

    public RequestContext withVersion(int version) {
        return new RequestContext(session, attributes, properties, flags, records, tags, store, version);
    }

    public Session getSession() {
        return session;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public Map<String, Boolean> getFlags() {
        return flags;
    }

    public Map<String, Set<String>> getTags() {
        return tags;
    }

    public StoreSettings getStore() {
        return store;
    }

    public List<Map<String, Object>> getRecords() {
        return records;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Attributes and properties are compared through Equality.mapsEqual, while flags, records and
     * tags use their own equals. Any other class returns false, and so does null, because
     * instanceof fails on null.
     */
    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof RequestContext)) {
            return false;
        }
        final RequestContext that = (RequestContext)o;
        return session.equals(that.getSession()) &&
                Equality.mapsEqual(attributes, that.getAttributes()) &&
                Equality.mapsEqual(properties, that.getProperties()) &&
                flags.equals(that.getFlags()) &&
                records.equals(that.getRecords()) &&
                tags.equals(that.getTags()) &&
                store.equals(that.getStore()) &&
                version == that.getVersion();
    }

    private static final String formatString;

    static {
        char[] chars = ""
                .toCharArray();
        int length = chars.length;
        int index = 0;
        // XOR-decodes the format string with a five-value key
        while (index < length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 49;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 102;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        formatString = new String(chars).intern();
    }

    @Override
    public String toString() {
        // Arguments are consumed in order: the Object identity string (class name and hash), then
        // session, attributes, properties, flags, records and version. Tags and store are not
        // among them.
        return String.format(
                formatString,
                super.toString(),
                session,
                attributes,
                properties,
                flags,
                records,
                version
        );
    }
}
