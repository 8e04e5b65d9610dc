package com.apptimize;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Picks, from a request context, the value a {@link ConditionRule} tests. Each kind of matcher
 * reads another part of the context; the spec (a key, a name or a pattern) is the one given in
 * the rule's JSON.
 */
abstract class ValueMatcher {

    private static final Pattern VERSION_FORMAT = Pattern.compile("\\d+(\\.\\d+)+");

    private final String spec;

    ValueMatcher(String spec) {
        this.spec = spec;
    }

    String getSpec() {
        return spec;
    }

    /**
     * @return the value this matcher selects in the context, or {@code null} if there is none
     */
    abstract Object getValue(RequestContext requestContext);

    /**
     * @return the index, in the rule's string table, of the JSON key the spec is written under
     */
    abstract int jsonKeyIndex();

    /**
     * Writes the spec back under the key it was read from.
     */
    void writeTo(JSONObject json) throws JSONException {
        json.put(ConditionRule.STRINGS[jsonKeyIndex()], spec);
    }

    /**
     * @return {@code true} if the selected value is a version number ("1.2.3"), which is compared
     * part by part rather than as text
     */
    boolean comparesAsVersion(RequestContext requestContext) {
        Object value = getValue(requestContext);
        return value instanceof String && VERSION_FORMAT.matcher((String) value).matches();
    }

    /**
     * Called when the context holds no value for this matcher.
     */
    void onValueMissing() {
        Logger.debug(ConditionRule.TAG, getClass().getSimpleName() + ": " + spec);
    }
}
