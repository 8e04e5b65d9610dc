/*
 * Keeps two maps keyed by variant id, one for the time of first participation and one for its
 * phase, and stores them in the ConfigSource as one JSON object with a time and phase entry per
 * id. The constructor loads any saved state. recordParticipation and update save after every
 * change, while load never saves. All public methods synchronize on the store, so both maps change
 * under the same lock.
 */
package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Remembers when the user first took part in each variant, and in which phase of its test. Kept on disk
 * (when storage is enabled) so that a first run stays a first run across restarts.
 */
public class ParticipationStore {
    private static final String TAG = ParticipationStore.class.getSimpleName();
    private static final String KEY_TIME = "time";
    private static final String KEY_PHASE = "phase";

    private final ConfigSource source;
    private final EvalContext context;
    /**
     * Both maps are meant to hold the same keys: save reads the phase of every id it finds in
     * participationTimes.
     */
    private final Map<Long, Long> participationTimes = new HashMap<Long, Long>();
    private final Map<Long, Integer> participationPhases = new HashMap<Long, Integer>();

    public ParticipationStore(ConfigSource source, EvalContext context) {
        this.source = source;
        this.context = context;
        load();
    }

    /**
     * Records that the user takes part in a variant.
     * @return true the first time for this variant and phase
     */
    public synchronized boolean recordParticipation(long variantId, int phase) {
        Integer recordedPhase = participationPhases.get(variantId);
        // Repeating the same phase changes nothing, while a new phase replaces both time and
        // phase; for example, record(5, 1) returns true, record(5, 1) again returns false, and
        // record(5, 2) returns true with a fresh time.
        if (recordedPhase != null && recordedPhase.intValue() == phase) {
            return false;
        }
        // The time comes from the task runner's clock held by the context.
        participationTimes.put(variantId, context.getTaskRunner().now());
        participationPhases.put(variantId, phase);
        save();
        return true;
    }

    public synchronized boolean hasParticipated(long variantId) {
        return participationTimes.containsKey(variantId);
    }

    public synchronized Map<Long, Long> getParticipationTimes() {
        return new HashMap<Long, Long>(participationTimes);
    }

    /** Forgets the variants that the new experiment state no longer has. */
    public synchronized void update(ExperimentData data) {
        // retainAll returns true when it removed something; both maps are pruned, and the data is
        // written only when either one changed.
        boolean changed = participationTimes.keySet().retainAll(data.getIds());
        changed |= participationPhases.keySet().retainAll(data.getIds());
        if (changed) {
            save();
        }
    }

    private void load() {
        String text = source.read();
        // Null means nothing has been saved, so the store starts empty.
        if (text == null) {
            return;
        }
        try {
            // Keys are variant ids as decimal strings. A JSON error is logged and reported, a
            // non-numeric id is only logged, and in both cases the rest of the object is not read.
            JSONObject json = new JSONObject(text);
            Iterator<String> ids = json.keys();
            while (ids.hasNext()) {
                String id = ids.next();
                JSONObject entry = json.getJSONObject(id);
                participationTimes.put(Long.valueOf(id), entry.getLong(KEY_TIME));
                participationPhases.put(Long.valueOf(id), entry.getInt(KEY_PHASE));
            }
        } catch (JSONException e) {
            Logger.warningWithThrowable(TAG, e.toString(), e);
            context.getErrorReporter().report(ErrorCode.JSON_ERROR, e);
        } catch (NumberFormatException e) {
            Logger.warningWithThrowable(TAG, e.toString(), e);
        }
    }

    private void save() {
        // With storage disabled, participation lives only in memory and is gone after a restart.
        if (!context.getOptions().isStorageEnabled()) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<Long, Long> entry : participationTimes.entrySet()) {
                JSONObject value = new JSONObject();
                value.put(KEY_TIME, entry.getValue().longValue());
                value.put(KEY_PHASE, participationPhases.get(entry.getKey()).intValue());
                // Ids become string keys because JSON object keys are strings; load turns them
                // back into numbers with Long.valueOf.
                json.put(String.valueOf(entry.getKey()), value);
            }
            source.write(json.toString());
        } catch (JSONException e) {
            Logger.warningWithThrowable(TAG, e.toString(), e);
            // After a failed save the in-memory state is kept, so memory and disk can differ until
            // the next successful save.
            context.getErrorReporter().report(ErrorCode.SAVE_FAILED, e);
        }
    }
}
