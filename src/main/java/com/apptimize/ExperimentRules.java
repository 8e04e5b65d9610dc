/*
 * Holds two unmodifiable lists of condition rules, one included and one excluded, plus a combined
 * list of both. fromJson builds them from optional arrays in a JSON object, parsing each element
 * with ConditionRule.fromJson and the given evaluation context. writeJson writes them back and
 * leaves out the key of an empty list. EMPTY is a shared instance with no rules.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An abstraction over included and excluded app condition rules.
 */
public class ExperimentRules {
    public static final ExperimentRules EMPTY = new ExperimentRules(Collections.<ConditionRule>emptyList(), Collections.<ConditionRule>emptyList());

    private final List<ConditionRule> included;
    private final List<ConditionRule> excluded;
    private final List<ConditionRule> all;

    private ExperimentRules(List<ConditionRule> included, List<ConditionRule> excluded) {
        // Copying before wrapping keeps later changes to the caller's lists from reaching this
        // instance.
        this.included = Collections.unmodifiableList(new ArrayList<>(included));
        this.excluded = Collections.unmodifiableList(new ArrayList<>(excluded));

        // Included rules come first, then excluded, and getAll returns them in that order; the
        // combined list is built once here instead of on each call.
        List<ConditionRule> tmpAll = new ArrayList<>(this.included);
        tmpAll.addAll(this.excluded);
        all = Collections.unmodifiableList(tmpAll);
    }

    static ExperimentRules fromJson(JSONObject json, EvalContext context) throws JSONException {
        List<ConditionRule> included = new ArrayList<>();
        // A missing or non-array key gives null from optJSONArray and counts as no rules, but an
        // element that is not an object makes getJSONObject throw.
        JSONArray includedJson = json.optJSONArray(JSONKeys.INCLUDED);
        if (includedJson != null) {
            for (int i = 0; i < includedJson.length(); i++) {
                included.add(ConditionRule.fromJson(includedJson.getJSONObject(i), context));
            }
        }

        List<ConditionRule> excluded = new ArrayList<>();
        JSONArray excludedJson = json.optJSONArray(JSONKeys.EXCLUDED);
        if (excludedJson != null) {
            for (int i = 0; i < excludedJson.length(); i++) {
                excluded.add(ConditionRule.fromJson(excludedJson.getJSONObject(i), context));
            }
        }

        return new ExperimentRules(included, excluded);
    }

    void writeJson(JSONObject root) throws JSONException {
        // Because a missing key reads back as an empty list, leaving out empty lists still gives
        // the same rules when the output goes back through fromJson.
        if (!included.isEmpty()) {
            JSONArray includedJson = new JSONArray();
            for (ConditionRule rule : included) {
                includedJson.put(rule.toJson());
            }
            root.put(JSONKeys.INCLUDED, includedJson);
        }

        if (!excluded.isEmpty()) {
            JSONArray excludedJson = new JSONArray();
            for (ConditionRule rule : excluded) {
                excludedJson.put(rule.toJson());
            }
            root.put(JSONKeys.EXCLUDED, excludedJson);
        }
    }

    /**
     * Returns the shared unmodifiable list, so callers cannot add or remove rules through it.
     */
    List<ConditionRule> getAll() {
        return all;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(String s) {
        // Each character is XORed with one of five fixed values chosen by its index modulo 5, and
        // the result is interned.
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static class JSONKeys {
        private static final String INCLUDED = decode("");
        private static final String EXCLUDED = decode("");
    }
}
