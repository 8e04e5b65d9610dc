/*
 * Collects the ids, enrollment records and config version for an ExperimentListRecord on top of
 * the common event fields. Subclasses supply the event type and self(), and toEvent hands the
 * whole builder to the record.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Builder of {@link ExperimentListRecord}. An enrollment record: the enrolled ids, their enrollments and the config version (-1 if none).
 */
abstract class ExperimentListRecordBuilder<B extends ExperimentListRecordBuilder<B>> extends EventBuilder<B, ExperimentListRecord> {
    Set<Long> ids = new HashSet<Long>();
    List<EnrollmentRecord> entries = new ArrayList<EnrollmentRecord>();
    int version = -1;

    protected ExperimentListRecordBuilder(EventType type) {
        super(type);
    }

    /**
     * Both collection setters copy their argument, so the caller's later changes never reach the
     * record; a null argument throws NullPointerException.
     */
    public B setIds(Set<Long> ids) {
        this.ids = new HashSet<Long>(ids);
        return self();
    }

    public B setEntries(List<EnrollmentRecord> entries) {
        this.entries = new ArrayList<EnrollmentRecord>(entries);
        return self();
    }

    public B setVersion(int version) {
        this.version = version;
        return self();
    }

    @Override
    public ExperimentListRecord toEvent() {
        return new ExperimentListRecord(this);
    }
}
