/*
 * Converts one test variant between a JSON object and an immutable record. fromJson reads the
 * server's keys into the constructor, and toJson writes the same keys back. The variant and test
 * ids and names are required. The start time is kept as a nullable Long, and the revision and
 * phase fall back to 0 and -1 when absent.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One variant of a test as the server describes it: the variant and its test, when the test started,
 * the test's revision and the phase it is in (-1 when it has none).
 */
public class VariantRecord {
    /**
     * fromJson and toJson share these key names, so renaming one changes both the form that is
     * read and the form that is written.
     */
    private static final String KEY_VARIANT_ID = "variantId";
    private static final String KEY_VARIANT_NAME = "variantName";
    private static final String KEY_TEST_ID = "testId";
    private static final String KEY_TEST_NAME = "testName";
    private static final String KEY_START_TIME = "startTime";
    private static final String KEY_REVISION = "revision";
    private static final String KEY_PHASE = "phase";

    private final long variantId;
    private final String variantName;
    private final long testId;
    private final String testName;
    /**
     * Boxed so that a missing or JSON-null start time stays null instead of becoming 0.
     */
    private final Long startTime;
    private final int revision;
    private final int phase;

    public VariantRecord(long variantId, String variantName, long testId, String testName, Long startTime, int revision, int phase) {
        this.variantId = variantId;
        this.variantName = variantName;
        this.testId = testId;
        this.testName = testName;
        this.startTime = startTime;
        this.revision = revision;
        this.phase = phase;
    }

    public static VariantRecord fromJson(JSONObject json) throws JSONException {
        Long startTime = null;
        // Both has and isNull are checked because getLong throws on a missing key and cannot read
        // a JSON null.
        if (json.has(KEY_START_TIME) && !json.isNull(KEY_START_TIME)) {
            startTime = json.getLong(KEY_START_TIME);
        }
        // getLong and getString throw JSONException when an id or name key is missing, while
        // optInt supplies defaults. For example,
        // {"variantId":1,"variantName":"a","testId":2,"testName":"t"} gives startTime null,
        // revision 0 and phase -1.
        return new VariantRecord(
                json.getLong(KEY_VARIANT_ID),
                json.getString(KEY_VARIANT_NAME),
                json.getLong(KEY_TEST_ID),
                json.getString(KEY_TEST_NAME),
                startTime,
                json.optInt(KEY_REVISION, 0),
                json.optInt(KEY_PHASE, -1));
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_VARIANT_ID, variantId);
        json.put(KEY_VARIANT_NAME, variantName);
        json.put(KEY_TEST_ID, testId);
        json.put(KEY_TEST_NAME, testName);
        // A null start time is left out instead of written, and fromJson reads the missing key
        // back as null.
        if (startTime != null) {
            json.put(KEY_START_TIME, startTime.longValue());
        }
        json.put(KEY_REVISION, revision);
        json.put(KEY_PHASE, phase);
        return json;
    }

    public Long getVariantId() {
        return variantId;
    }

    public String getVariantName() {
        return variantName;
    }

    public long getTestId() {
        return testId;
    }

    public String getTestName() {
        return testName;
    }

    public Long getStartTime() {
        return startTime;
    }

    public int getRevision() {
        return revision;
    }

    public int getPhase() {
        return phase;
    }
}
