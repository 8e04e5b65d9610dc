package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One variant of an experiment: its id, its share of the users, the conditions a device must
 * meet, what it sets, the properties it turns on and the keys that mark it as run.
 */
public class InstanceValues {
    private static final String KEY_ID = "id";
    private static final String KEY_WEIGHT = "weight";
    private static final String KEY_CONDITIONS = "conditions";
    private static final String KEY_TARGETS = "targets";
    private static final String KEY_PROPERTIES = "properties";
    private static final String KEY_RUN_KEYS = "runKeys";

    private final long id;
    private final double weight;
    private final List<ConditionRule> conditions;
    private final List<Target> targets;
    private final List<String> properties;
    private final List<String> runKeys;

    public InstanceValues(long id, double weight, List<ConditionRule> conditions, List<Target> targets, List<String> properties, List<String> runKeys) {
        this.id = id;
        this.weight = weight;
        this.conditions = conditions == null ? null : Collections.unmodifiableList(new ArrayList<ConditionRule>(conditions));
        this.targets = Collections.unmodifiableList(new ArrayList<Target>(targets));
        this.properties = Collections.unmodifiableList(new ArrayList<String>(properties));
        this.runKeys = Collections.unmodifiableList(new ArrayList<String>(runKeys));
    }

    public Long getId() {
        return id;
    }

    /** The share of the experiment's users placed in this variant, from 0 to 1. */
    public double getWeight() {
        return weight;
    }

    /** The conditions a device must meet; null when there are none. */
    public List<ConditionRule> getConditions() {
        return conditions;
    }

    /** Walks the targets, then the properties, then the run keys. */
    public void accept(SnapshotVisitor visitor) {
        for (Target target : targets) {
            visitor.collectTarget(target);
        }
        for (String property : properties) {
            visitor.onEvent(new Event(property));
        }
        for (String runKey : runKeys) {
            visitor.onRunEvent(new RunEvent(runKey, id));
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_ID, id);
        json.put(KEY_WEIGHT, weight);
        if (conditions != null) {
            json.put(KEY_CONDITIONS, ConditionRule.toJsonArray(conditions));
        }
        json.put(KEY_TARGETS, Mapping.targetsToJson(targets));
        json.put(KEY_PROPERTIES, new JSONArray(properties));
        json.put(KEY_RUN_KEYS, new JSONArray(runKeys));
        return json;
    }

    public static InstanceValues fromJson(JSONObject json, EvalContext context) throws JSONException {
        return new InstanceValues(json.getLong(KEY_ID), json.optDouble(KEY_WEIGHT, 0), Mapping.readConditions(json.optJSONArray(KEY_CONDITIONS), context), Mapping.readTargets(json.optJSONArray(KEY_TARGETS), context), readStrings(json.optJSONArray(KEY_PROPERTIES)), readStrings(json.optJSONArray(KEY_RUN_KEYS)));
    }

    private static List<String> readStrings(JSONArray array) throws JSONException {
        List<String> strings = new ArrayList<String>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                strings.add(array.getString(i));
            }
        }
        return strings;
    }
}
