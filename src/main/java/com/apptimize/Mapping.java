/*
 * Models one experiment that is read from the metadata JSON and written back to it. fromJson reads
 * the id, label, conditions, targets and variants; the constructor freezes the lists as
 * unmodifiable copies; toJson writes the same keys back; and accept walks the contents for a
 * SnapshotVisitor. Conditions stay null when the key is absent, unlike targets and variants, so
 * toJson leaves that key out rather than writing an empty array.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One experiment of the metadata: its id, its label, the conditions a device must meet, what it
 * sets by default, and its variants.
 */
public class Mapping {
    private static final String KEY_ID = "id";
    private static final String KEY_LABEL = "label";
    private static final String KEY_CONDITIONS = "conditions";
    private static final String KEY_TARGETS = "targets";
    private static final String KEY_VARIANTS = "variants";

    /**
     * Boxed so that an id missing from the JSON stays null and toJson omits it.
     */
    private final Long id;
    private final String label;
    private final List<ConditionRule> conditions;
    private final List<Target> targets;
    private final List<InstanceValues> variants;

    public Mapping(Long id, String label, List<ConditionRule> conditions, List<Target> targets, List<InstanceValues> variants) {
        this.id = id;
        this.label = label;
        // Each list is copied and then wrapped, so later changes to the caller's lists do not show
        // through. Targets and variants must not be null or the copy throws NullPointerException,
        // while null conditions are kept as null.
        this.conditions = conditions == null ? null : Collections.unmodifiableList(new ArrayList<ConditionRule>(conditions));
        this.targets = Collections.unmodifiableList(new ArrayList<Target>(targets));
        this.variants = Collections.unmodifiableList(new ArrayList<InstanceValues>(variants));
    }

    public Long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    /** The conditions a device must meet; null when there are none. */
    public List<ConditionRule> getConditions() {
        return conditions;
    }

    /** Walks the default targets, then each variant and its contents. */
    public void accept(SnapshotVisitor visitor) {
        for (Target target : targets) {
            visitor.collectTarget(target);
        }
        for (InstanceValues variant : variants) {
            // The visitor decides for each variant whether to descend into it; all default targets
            // are collected before any variant.
            if (visitor.handleInstance(variant)) {
                variant.accept(visitor);
            }
        }
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (id != null) {
            json.put(KEY_ID, id.longValue());
        }
        json.put(KEY_LABEL, label);
        if (conditions != null) {
            json.put(KEY_CONDITIONS, ConditionRule.toJsonArray(conditions));
        }
        json.put(KEY_TARGETS, targetsToJson(targets));
        JSONArray variantArray = new JSONArray();
        for (InstanceValues variant : variants) {
            variantArray.put(variant.toJson());
        }
        json.put(KEY_VARIANTS, variantArray);
        return json;
    }

    public static Mapping fromJson(JSONObject json, EvalContext context) throws JSONException {
        Long id = json.has(KEY_ID) ? Long.valueOf(json.getLong(KEY_ID)) : null;
        List<InstanceValues> variants = new ArrayList<InstanceValues>();
        // A missing variants array gives an empty list rather than an error.
        JSONArray variantArray = json.optJSONArray(KEY_VARIANTS);
        if (variantArray != null) {
            for (int i = 0; i < variantArray.length(); i++) {
                variants.add(InstanceValues.fromJson(variantArray.getJSONObject(i), context));
            }
        }
        // getString makes the label required: a missing label throws JSONException.
        return new Mapping(id, json.getString(KEY_LABEL), readConditions(json.optJSONArray(KEY_CONDITIONS), context), readTargets(json.optJSONArray(KEY_TARGETS), context), variants);
    }

    /**
     * Returns null, not an empty list, when the array is absent; the constructor and toJson keep
     * that distinction.
     */
    static List<ConditionRule> readConditions(JSONArray array, EvalContext context) throws JSONException {
        if (array == null) {
            return null;
        }
        List<ConditionRule> conditions = new ArrayList<ConditionRule>();
        for (int i = 0; i < array.length(); i++) {
            conditions.add(ConditionRule.fromJson(array.getJSONObject(i), context));
        }
        return conditions;
    }

    /**
     * Unlike readConditions, an absent array gives an empty list.
     */
    static List<Target> readTargets(JSONArray array, EvalContext context) throws JSONException {
        List<Target> targets = new ArrayList<Target>();
        if (array == null) {
            return targets;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            // Each target is parsed by its shape: objects that have SinkTarget's screen key become
            // SinkTargets, and all others go to RawStateParser with the evaluation context.
            if (json.has(SinkTarget.KEY_SCREEN)) {
                targets.add(SinkTarget.fromJson(json));
            } else {
                targets.add(RawStateParser.parse(json, context));
            }
        }
        return targets;
    }

    static JSONArray targetsToJson(List<Target> targets) throws JSONException {
        JSONArray array = new JSONArray();
        for (Target target : targets) {
            array.put(target.toJson());
        }
        return array;
    }
}
