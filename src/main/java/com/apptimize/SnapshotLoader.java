/*
 * Parses the stored snapshot text into an ExperimentData, with every optional section defaulting
 * to empty. It returns null when there is no text. It also returns null, after logging and
 * reporting a JSON error, when a required part fails to parse.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a stored snapshot document: an object with the configuration ("config"), the variable states of the
 * variants the device is in ("variants") and the default ones ("defaults"), the variant id behind each key
 * ("variantIds"), the ids of the variants the device is in ("enrolled"), the run keys ("names") and the screen
 * configurations ("screens").
 */
final class SnapshotLoader {

    static final String KEY_CONFIG = "config";
    static final String KEY_VARIANTS = "variants";
    static final String KEY_DEFAULTS = "defaults";
    static final String KEY_VARIANT_IDS = "variantIds";
    static final String KEY_ENROLLED = "enrolled";
    static final String KEY_NAMES = "names";
    static final String KEY_SCREENS = "screens";

    private static final String TAG = SnapshotLoader.class.getSimpleName();

    private SnapshotLoader() {
    }

    /**
     * @return the snapshot, or null when there is none or it cannot be read
     */
    static ExperimentData load(String document, EvalContext context) {
        // With no stored document there is no snapshot, and no error is reported.
        if (document == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(document);
            Map<String, Long> variantIds = new HashMap<String, Long>();
            // Each value must be readable by getLong; a single value that cannot be read fails the
            // whole load.
            JSONObject ids = json.optJSONObject(KEY_VARIANT_IDS);
            if (ids != null) {
                Iterator<String> keys = ids.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    variantIds.put(key, ids.getLong(key));
                }
            }
            // The ids go into a set, so duplicates collapse: [5, 5, 7] gives {5, 7}.
            Set<Long> enrolled = new HashSet<Long>();
            JSONArray enrolledArray = json.optJSONArray(KEY_ENROLLED);
            if (enrolledArray != null) {
                for (int i = 0; i < enrolledArray.length(); i++) {
                    enrolled.add(enrolledArray.getLong(i));
                }
            }
            Set<String> names = new HashSet<String>();
            JSONArray namesArray = json.optJSONArray(KEY_NAMES);
            if (namesArray != null) {
                for (int i = 0; i < namesArray.length(); i++) {
                    names.add(namesArray.getString(i));
                }
            }
            JSONArray screens = json.optJSONArray(KEY_SCREENS);
            // A missing screens array gives an empty list, not null.
            List<ScreenConfig> screenConfigs = screens == null ? new ArrayList<ScreenConfig>() : ScreenConfig.fromJsonArray(screens);
            // Only config is required, because getJSONObject throws when it is absent. A document
            // such as {"enrolled":[1]} therefore loads as null, while every other section may be
            // left out.
            return new ExperimentData(
                    ExperimentConfig.fromJson(json.getJSONObject(KEY_CONFIG), context),
                    readStates(json.optJSONObject(KEY_VARIANTS), context),
                    readStates(json.optJSONObject(KEY_DEFAULTS), context),
                    variantIds,
                    enrolled,
                    names,
                    screenConfigs);
        } catch (JSONException e) {
            // Both kinds of failure are handled the same way: logged, reported as JSON_ERROR
            // through the context's error reporter, and then null is returned below.
            Logger.warningAlwaysWithThrowable(TAG, "cannot read the stored snapshot", e);
            context.getErrorReporter().report(ErrorCode.JSON_ERROR, e);
        } catch (ApptimizeException e) {
            Logger.warningAlwaysWithThrowable(TAG, "cannot read the stored snapshot", e);
            context.getErrorReporter().report(ErrorCode.JSON_ERROR, e);
        }
        return null;
    }

    /**
     * A null object, meaning the key was absent, gives an empty map. Each value that is present
     * must be an object, which RawStateParser parses for that key.
     */
    private static Map<String, RawState> readStates(JSONObject json, EvalContext context) throws JSONException {
        Map<String, RawState> states = new HashMap<String, RawState>();
        if (json == null) {
            return states;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            states.put(key, RawStateParser.parse(json.getJSONObject(key), context));
        }
        return states;
    }
}
