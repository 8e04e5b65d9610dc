/*
 * Holds a fetched configuration and turns it into JSON and back for storage. The constructor
 * copies the participant ids into a read-only set, so an instance never shares the caller's set,
 * and both with... methods build a new instance through the private constructor with one field
 * replaced. toJson writes every field under the KEY_ constants. fromJson reads them back,
 * rebuilding the task through Operation.fromJson with the given EvalContext; it requires a task
 * object and a timestamp, and treats the strings, the ids and the session id as optional.
 */
package com.apptimize;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The stored state of the configuration: the metadata task in use, the keys it was fetched with, when it was
 * fetched, under which app version and on which device, the forced variant ids and the session id.
 * Instances are immutable; the with... methods return changed copies.
 */
public class ExperimentConfig {

    /**
     * These keys are shared by toJson and fromJson, so renaming one makes configurations stored
     * under the old name unreadable.
     */
    private static final String KEY_APP_VERSION = "appVersion";
    private static final String KEY_PRIMARY = "primaryKey";
    private static final String KEY_SECONDARY = "secondaryKey";
    private static final String KEY_TIMESTAMP = "timestamp";
    private static final String KEY_TASK = "task";
    private static final String KEY_PARTICIPANTS = "participantIds";
    private static final String KEY_DEVICE = "deviceId";
    private static final String KEY_SESSION = "sessionId";

    private final String appVersion;
    private final String primaryKey;
    private final String secondaryKey;
    private final long timestamp;
    private final Task task;
    private final Set<Long> participantIds;
    private final String identity;
    /**
     * Nullable: the public constructor leaves it null, and withSessionId is the only way to set
     * it.
     */
    private final Long sessionId;

    public ExperimentConfig(String appVersion, String primaryKey, String secondaryKey, long timestamp, Task task, Set<Long> participantIds, String identity) {
        this(appVersion, primaryKey, secondaryKey, timestamp, task, participantIds, identity, null);
    }

    private ExperimentConfig(String appVersion, String primaryKey, String secondaryKey, long timestamp, Task task, Set<Long> participantIds, String identity, Long sessionId) {
        this.appVersion = appVersion;
        this.primaryKey = primaryKey;
        this.secondaryKey = secondaryKey;
        this.timestamp = timestamp;
        this.task = task;
        // A null set becomes the empty set; otherwise the ids are copied, so later changes to the
        // caller's set never show here.
        this.participantIds = participantIds == null
                ? Collections.<Long>emptySet()
                : Collections.unmodifiableSet(new HashSet<Long>(participantIds));
        this.identity = identity;
        this.sessionId = sessionId;
    }

    /**
     * @return the app version the configuration was fetched under
     */
    public String getAppVersion() {
        return appVersion;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public String getSecondaryKey() {
        return secondaryKey;
    }

    public Task getTask() {
        return task;
    }

    /**
     * @return the ids of the variants this device is forced into
     */
    public Set<Long> getParticipantIds() {
        return participantIds;
    }

    /**
     * @return the id of the device the configuration was stored on
     */
    public String getIdentity() {
        return identity;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public ExperimentConfig withParticipantIds(Set<Long> ids) {
        return new ExperimentConfig(appVersion, primaryKey, secondaryKey, timestamp, task, ids, identity, sessionId);
    }

    public ExperimentConfig withSessionId(Long id) {
        return new ExperimentConfig(appVersion, primaryKey, secondaryKey, timestamp, task, participantIds, identity, id);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(KEY_APP_VERSION, appVersion);
        json.put(KEY_PRIMARY, primaryKey);
        json.put(KEY_SECONDARY, secondaryKey);
        json.put(KEY_TIMESTAMP, timestamp);
        // A null task is written as null, and fromJson throws ApptimizeException on text with no
        // task object.
        json.put(KEY_TASK, task == null ? null : task.toJson());
        JSONArray ids = new JSONArray();
        for (Long id : participantIds) {
            // Ids are written as plain numbers in HashSet iteration order, which carries no
            // meaning.
            ids.put(id.longValue());
        }
        json.put(KEY_PARTICIPANTS, ids);
        json.put(KEY_DEVICE, identity);
        // A null session id is written as null; fromJson's isNull check reads both a missing key
        // and JSON null back as null.
        json.put(KEY_SESSION, sessionId);
        return json;
    }

    /**
     * Reads a configuration written by {@link #toJson()}.
     *
     * @throws ApptimizeException when the stored configuration holds no task
     */
    public static ExperimentConfig fromJson(JSONObject json, EvalContext context) throws JSONException, ApptimizeException {
        // This is checked first, so text without a task object fails before any other field is
        // read, even when those fields are valid.
        JSONObject taskJson = json.optJSONObject(KEY_TASK);
        if (taskJson == null) {
            throw new ApptimizeException("stored configuration has no task");
        }
        Task task = Operation.fromJson(taskJson, context);
        Set<Long> ids = new HashSet<Long>();
        // A missing array gives an empty set; an entry that isn't a number makes getLong throw
        // JSONException.
        JSONArray idArray = json.optJSONArray(KEY_PARTICIPANTS);
        if (idArray != null) {
            for (int i = 0; i < idArray.length(); i++) {
                ids.add(idArray.getLong(i));
            }
        }
        Long sessionId = json.isNull(KEY_SESSION) ? null : json.getLong(KEY_SESSION);
        // The timestamp is required: getLong throws JSONException if it is missing, while the
        // string fields fall back to null.
        return new ExperimentConfig(
                optString(json, KEY_APP_VERSION),
                optString(json, KEY_PRIMARY),
                optString(json, KEY_SECONDARY),
                json.getLong(KEY_TIMESTAMP),
                task,
                ids,
                optString(json, KEY_DEVICE),
                sessionId);
    }

    /**
     * Returns null for a missing key or JSON null; any other value comes back as text, so a stored
     * number 3 reads as "3".
     */
    private static String optString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }
}
