/*
 * Pairs a screen configuration with two lists of conditions and converts it to and from JSON under
 * the keys anyConditions, allConditions and screen. Reading conditions needs an EvalContext, which
 * is passed to each ConditionRule.fromJson.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A screen configuration of the metadata with the conditions under which it applies: it applies when any of the
 * "any" conditions holds, or (when the metadata's required conditions hold) when all of the "all" conditions hold.
 */
public class ScreenRule {

    static final String KEY_ANY = "anyConditions";
    static final String KEY_ALL = "allConditions";
    static final String KEY_SCREEN = "screen";

    private final List<ConditionRule> anyConditions;
    private final List<ConditionRule> allConditions;
    private final ScreenConfig screenConfig;

    /**
     * Both lists are copied and made unmodifiable, so the getters return read-only views that the
     * caller cannot change.
     */
    public ScreenRule(List<ConditionRule> anyConditions, List<ConditionRule> allConditions, ScreenConfig screenConfig) {
        this.anyConditions = Collections.unmodifiableList(new ArrayList<ConditionRule>(anyConditions));
        this.allConditions = Collections.unmodifiableList(new ArrayList<ConditionRule>(allConditions));
        this.screenConfig = screenConfig;
    }

    public List<ConditionRule> getAnyConditions() {
        return anyConditions;
    }

    public List<ConditionRule> getAllConditions() {
        return allConditions;
    }

    public ScreenConfig getScreenConfig() {
        return screenConfig;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_ANY, ConditionRule.toJsonArray(anyConditions));
        json.put(KEY_ALL, ConditionRule.toJsonArray(allConditions));
        json.put(KEY_SCREEN, screenConfig.toJson());
        return json;
    }

    public static ScreenRule fromJson(JSONObject json, EvalContext context) throws JSONException {
        // The two condition arrays are optional, but the screen object is required: getJSONObject
        // throws JSONException when it is missing.
        return new ScreenRule(
                readConditions(json.optJSONArray(KEY_ANY), context),
                readConditions(json.optJSONArray(KEY_ALL), context),
                ScreenConfig.fromJson(json.getJSONObject(KEY_SCREEN)));
    }

    /**
     * A null array, meaning the key was absent, gives an empty list. An element that is not an
     * object throws JSONException and fails the whole rule.
     */
    private static List<ConditionRule> readConditions(JSONArray array, EvalContext context) throws JSONException {
        List<ConditionRule> rules = new ArrayList<ConditionRule>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                rules.add(ConditionRule.fromJson(array.getJSONObject(i), context));
            }
        }
        return rules;
    }
}
