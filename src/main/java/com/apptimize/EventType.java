package com.apptimize;

/**
 * The kind of an event: the kinds the app tracks (metric, view, interaction, ...) and the kinds
 * of the records the event queue writes for itself (session changes, gaps, limits, batches...).
 * The key is the kind's name on the wire; the prefix goes in front of the metric counted for an
 * app event of this kind.
 */
public enum EventType {
    /** A metric the app tracks (count or value). */
    METRIC("metric", ""),
    /** A screen or view shown. */
    VIEW("view", "view."),
    /** A user interaction (tap, change...). */
    INTERACTION("interaction", "interaction."),
    /** An event the library sends about itself; not counted as a metric. */
    SYSTEM("system", "system."),
    /** An internal event; not counted as a metric. */
    INTERNAL("internal", "internal."),
    /** A named event with attributes ({@link MapRecord}). */
    MAP("data", "data."),
    /** The user properties changed ({@link EmptyRecord}). */
    PROPERTY_UPDATE("property_update", "property_update."),
    /** A record without fields ({@link EmptyRecord}). */
    EMPTY("empty", "empty."),
    /** A record without fields of its own ({@link PlaceholderRecord}). */
    PLACEHOLDER("placeholder", "placeholder."),
    /** The session changed; carries the previous session id ({@link SessionChangedEvent}). */
    DEFAULT("session_changed", "session_changed."),
    /** The session is about to change; carries the new session id ({@link SessionStartEvent}). */
    SESSION_START("session_next", "session_next."),
    /** The event limit was reached; carries the event count ({@link IntRecord}). */
    INT("limit", "limit."),
    /** The wall clock jumped back; carries the skipped range ({@link GapEvent}). */
    GAP("gap", "gap."),
    /** A batch was accepted by the server; carries server time and range ({@link TimestampRecord}). */
    TIMESTAMP("batch", "batch."),
    /** The tracked components ({@link ListRecord}). */
    LIST("components", "components."),
    /** The experiments the user is enrolled in ({@link ExperimentListRecord}). */
    EXPERIMENT_LIST("enrollments", "enrollments."),
    /** One new enrollment ({@link ExperimentListRecord}). */
    ENROLLMENT("enrollment", "enrollment.");

    private final String key;
    private final String v3Prefix;

    EventType(String key, String v3Prefix) {
        this.key = key;
        this.v3Prefix = v3Prefix;
    }

    public String getKey() {
        return key;
    }

    public String getV3Prefix() {
        return v3Prefix;
    }
}
