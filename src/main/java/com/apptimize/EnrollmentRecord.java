package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The enrollment of the user in one variant, as it is sent with the events: the variant, the
 * revision of its test and the test's phase (-1 when the test has none).
 */
public class EnrollmentRecord {
    private final long variantId;
    private final int revision;
    private final int phase;

    public EnrollmentRecord(long variantId, int revision, int phase) {
        this.variantId = variantId;
        this.revision = revision;
        this.phase = phase;
    }

    public long getVariantId() {
        return variantId;
    }

    public int getPhase() {
        return phase;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("variantId", variantId);
        json.put("revision", revision);
        json.put("phase", phase);
        return json;
    }
}
