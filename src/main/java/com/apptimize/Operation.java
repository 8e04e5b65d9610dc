/*
 * Holds one version of the server's experiment metadata as unmodifiable collections. An instance
 * is built either from the server's JSON by fromJson or directly through the constructor, and
 * toJson writes it back under the same keys. fromJson hands each nested object to its own type's
 * parser, passing the shared EvalContext to every parser except the variant one. Readers get the
 * stored collections directly, and accept walks the experiments for a SnapshotVisitor, which
 * decides for each one whether its contents are visited.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The experiment metadata the server sends: its version, where the results go, the feature-flag rules,
 * the conditions all of it requires, the screen rules, the variants and the experiments themselves.
 */
public class Operation implements Task {
    /**
     * These keys are shared by fromJson and toJson, so changing one changes both the format read
     * and the format written.
     */
    private static final String KEY_VERSION = "version";
    private static final String KEY_UPLOAD_URLS = "uploadUrls";
    private static final String KEY_FLAGS = "featureFlags";
    private static final String KEY_CONDITIONS = "conditions";
    private static final String KEY_SCREENS = "screens";
    private static final String KEY_VARIANTS = "variants";
    private static final String KEY_EXPERIMENTS = "experiments";

    private final int version;
    private final List<String> uploadTargets;
    private final Map<String, ConditionRule> settings;
    /**
     * Null rather than empty when the JSON had no conditions array; toJson then leaves the key
     * out.
     */
    private final List<ConditionRule> requiredConditions;
    private final List<ScreenRule> screenRules;
    private final List<VariantRecord> variants;
    private final List<Mapping> mappings;

    public Operation(int version, List<String> uploadTargets, Map<String, ConditionRule> settings, List<ConditionRule> requiredConditions, List<ScreenRule> screenRules, List<VariantRecord> variants, List<Mapping> mappings) {
        this.version = version;
        // Each collection is copied and wrapped as unmodifiable, so later changes to the caller's
        // collections don't reach this object and readers can't alter it.
        this.uploadTargets = Collections.unmodifiableList(new ArrayList<String>(uploadTargets));
        this.settings = Collections.unmodifiableMap(new HashMap<String, ConditionRule>(settings));
        // Only requiredConditions may be null; passing null for any other collection makes its
        // copy throw NullPointerException.
        this.requiredConditions = requiredConditions == null ? null : Collections.unmodifiableList(new ArrayList<ConditionRule>(requiredConditions));
        this.screenRules = Collections.unmodifiableList(new ArrayList<ScreenRule>(screenRules));
        this.variants = Collections.unmodifiableList(new ArrayList<VariantRecord>(variants));
        this.mappings = Collections.unmodifiableList(new ArrayList<Mapping>(mappings));
    }

    public static Operation fromJson(JSONObject json, EvalContext context) throws JSONException {
        List<String> uploadTargets = new ArrayList<String>();
        // A section whose key is missing or holds the wrong JSON type comes back null from the opt
        // getter and is left empty.
        JSONArray urls = json.optJSONArray(KEY_UPLOAD_URLS);
        if (urls != null) {
            for (int i = 0; i < urls.length(); i++) {
                uploadTargets.add(urls.getString(i));
            }
        }
        Map<String, ConditionRule> settings = new HashMap<String, ConditionRule>();
        JSONObject flags = json.optJSONObject(KEY_FLAGS);
        if (flags != null) {
            // The key order of the JSON object is not kept, because settings is a HashMap.
            Iterator<String> names = flags.keys();
            while (names.hasNext()) {
                String name = names.next();
                settings.put(name, ConditionRule.fromJson(flags.getJSONObject(name), context));
            }
        }
        // Unlike the other sections, this one stays null when the key is absent, so a missing
        // conditions array and an empty one remain distinct.
        List<ConditionRule> requiredConditions = null;
        JSONArray conditions = json.optJSONArray(KEY_CONDITIONS);
        if (conditions != null) {
            requiredConditions = new ArrayList<ConditionRule>();
            for (int i = 0; i < conditions.length(); i++) {
                // An element that is not a JSON object makes getJSONObject throw, which aborts the
                // whole parse.
                requiredConditions.add(ConditionRule.fromJson(conditions.getJSONObject(i), context));
            }
        }
        List<ScreenRule> screenRules = new ArrayList<ScreenRule>();
        JSONArray screens = json.optJSONArray(KEY_SCREENS);
        if (screens != null) {
            for (int i = 0; i < screens.length(); i++) {
                screenRules.add(ScreenRule.fromJson(screens.getJSONObject(i), context));
            }
        }
        List<VariantRecord> variants = new ArrayList<VariantRecord>();
        JSONArray variantArray = json.optJSONArray(KEY_VARIANTS);
        if (variantArray != null) {
            for (int i = 0; i < variantArray.length(); i++) {
                // Variant records are parsed without the EvalContext that the rule and experiment
                // parsers receive.
                variants.add(VariantRecord.fromJson(variantArray.getJSONObject(i)));
            }
        }
        List<Mapping> mappings = new ArrayList<Mapping>();
        JSONArray experiments = json.optJSONArray(KEY_EXPERIMENTS);
        if (experiments != null) {
            for (int i = 0; i < experiments.length(); i++) {
                mappings.add(Mapping.fromJson(experiments.getJSONObject(i), context));
            }
        }
        // The version is read last and is the only required key: if it is missing or not numeric,
        // JSONException is thrown after all the sections have already been parsed.
        return new Operation(json.getInt(KEY_VERSION), uploadTargets, settings, requiredConditions, screenRules, variants, mappings);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_VERSION, version);
        json.put(KEY_UPLOAD_URLS, new JSONArray(uploadTargets));
        JSONObject flags = new JSONObject();
        for (Map.Entry<String, ConditionRule> entry : settings.entrySet()) {
            flags.put(entry.getKey(), entry.getValue().toJson());
        }
        // Flags, screens, variants and experiments are always written, empty when there are none,
        // so reading them back gives empty collections rather than nulls.
        json.put(KEY_FLAGS, flags);
        // Conditions are written only when present, so a null list reads back as null, while an
        // empty list reads back as empty.
        if (requiredConditions != null) {
            json.put(KEY_CONDITIONS, ConditionRule.toJsonArray(requiredConditions));
        }
        JSONArray screens = new JSONArray();
        for (ScreenRule screenRule : screenRules) {
            screens.put(screenRule.toJson());
        }
        json.put(KEY_SCREENS, screens);
        JSONArray variantArray = new JSONArray();
        for (VariantRecord variant : variants) {
            variantArray.put(variant.toJson());
        }
        json.put(KEY_VARIANTS, variantArray);
        JSONArray experiments = new JSONArray();
        for (Mapping mapping : mappings) {
            experiments.put(mapping.toJson());
        }
        json.put(KEY_EXPERIMENTS, experiments);
        return json;
    }

    public int getVersion() {
        return version;
    }

    /**
     * The getters return the unmodifiable views built in the constructor; any attempt to change
     * them throws UnsupportedOperationException.
     */
    public List<String> getUploadTargets() {
        return uploadTargets;
    }

    /** The feature flags by name, each with the rule that turns it on. */
    public Map<String, ConditionRule> getSettings() {
        return settings;
    }

    /** The conditions that must all hold for the screen rules to apply; null when there are none. */
    public List<ConditionRule> getRequiredConditions() {
        return requiredConditions;
    }

    public List<ScreenRule> getScreenRules() {
        return screenRules;
    }

    /** The screen configurations of the screen rules. */
    public List<ScreenConfig> getScreenConfigs() {
        // Built fresh on each call in screen-rule order, and it is a plain modifiable list, unlike
        // the stored ones.
        List<ScreenConfig> screenConfigs = new ArrayList<ScreenConfig>();
        for (ScreenRule screenRule : screenRules) {
            screenConfigs.add(screenRule.getScreenConfig());
        }
        return screenConfigs;
    }

    public List<VariantRecord> getVariants() {
        return variants;
    }

    public List<Mapping> getMappings() {
        return mappings;
    }

    /**
     * Linear search that returns the first variant whose id matches, or null; for example, with
     * ids 7 and 9, findVariant(9) returns the second record and findVariant(8) returns null.
     */
    public VariantRecord findVariant(long variantId) {
        for (VariantRecord variant : variants) {
            if (variant.getVariantId().longValue() == variantId) {
                return variant;
            }
        }
        return null;
    }

    /** Walks the experiments: each one the visitor lets through walks its own contents. */
    public void accept(SnapshotVisitor visitor) {
        // Experiments are visited in list order, and checkRequirements is asked once for each one;
        // an experiment that fails it is skipped and its contents are not visited.
        for (Mapping mapping : mappings) {
            if (visitor.checkRequirements(mapping)) {
                mapping.accept(visitor);
            }
        }
    }
}
