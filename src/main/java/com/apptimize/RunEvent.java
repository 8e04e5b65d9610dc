package com.apptimize;

/**
 * A run of a keyed element of a snapshot in one variant, handed to {@link SnapshotVisitor#onRunEvent}.
 */
class RunEvent extends Event {

    private final long id;

    RunEvent(String key, long id) {
        super(key);
        this.id = id;
    }

    /**
     * @return the id of the variant the run belongs to
     */
    public long getId() {
        return id;
    }
}
