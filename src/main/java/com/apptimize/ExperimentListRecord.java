package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class ExperimentListRecord extends BaseEvent {
    private static final String ENTRIES_KEY = "";

    private final Set<Long> ids;
    private final List<ExperimentEntry> entries;

    public static ExperimentListRecordBuilder<?> create() {
        return new DefaultExperimentListRecordBuilder(EventType.EXPERIMENT_LIST);
    }

    protected ExperimentListRecord(ExperimentListRecordBuilder<?> experimentListRecordBuilder) {
        super(experimentListRecordBuilder);
        this.ids = Collections.unmodifiableSet(new HashSet<Long>(ExperimentListRecordBuilder._access$2400(experimentListRecordBuilder)));
        this.entries = new ArrayList<ExperimentEntry>(ExperimentListRecordBuilder._access$2500(experimentListRecordBuilder));
    }

    @Override
    protected void fillFields(JSONObject target) {
        boolean b = BaseEvent.altFlow;
        addFields(target);

        final JSONArray impressions = new JSONArray();
        for (final ExperimentEntry i : this.entries) {
            if (i.getVariantId() != -1L && i.getExperimentId() != -1L) {
                impressions.put(i.toJson());
            }
            if (b) {
                break;
            }
        }

        if (impressions.length() > 0) {
            target.put(ExperimentListRecord.ENTRIES_KEY, impressions);
        }
    }

    @Override
    protected void addFields(JSONObject target) {
        target.put("", new JSONArray(this.ids));
    }
}
