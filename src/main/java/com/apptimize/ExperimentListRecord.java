/*
 * Event of type EXPERIMENT_LIST carrying a set of experiment ids, a list of enrollment records and
 * a version, all taken from its builder. fillFields first calls addFields to write the ids as a
 * JSON array, then adds an array of usable entries and the version, each only when present.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ExperimentListRecord extends BaseEvent {
    private static final String ENTRIES_KEY = "";
    private static final String VERSION_KEY = "version";

    private final Set<Long> ids;
    private final List<EnrollmentRecord> entries;
    private final int version;

    public static ExperimentListRecordBuilder<?> create() {
        return new DefaultExperimentListRecordBuilder(EventType.EXPERIMENT_LIST);
    }

    protected ExperimentListRecord(ExperimentListRecordBuilder<?> experimentListRecordBuilder) {
        super(experimentListRecordBuilder);
        // Both collections are copied, so later edits to the builder do not reach the record; the
        // id set is also made read-only.
        this.ids = Collections.unmodifiableSet(new HashSet<Long>(experimentListRecordBuilder.ids));
        this.entries = new ArrayList<EnrollmentRecord>(experimentListRecordBuilder.entries);
        this.version = experimentListRecordBuilder.version;
    }

    @Override
    protected void fillFields(JSONObject target) throws JSONException {
        boolean b = BaseEvent.flag;
        addFields(target);

        final JSONArray impressions = new JSONArray();
        for (final EnrollmentRecord i : this.entries) {
            // Entries whose variant id or phase is -1 are left out, so variant 7 with phase -1 is
            // skipped; when BaseEvent.flag is set, only the first entry is examined.
            if (i.getVariantId() != -1L && i.getPhase() != -1L) {
                impressions.put(i.toJson());
            }
            if (b) {
                break;
            }
        }

        if (impressions.length() > 0) {
            target.put(ExperimentListRecord.ENTRIES_KEY, impressions);
        }
        if (version != -1) {
            target.put(VERSION_KEY, version);
        }
    }

    @Override
    protected void addFields(JSONObject target) throws JSONException {
        target.put("", new JSONArray(this.ids));
    }
}
