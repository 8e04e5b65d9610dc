/*
 * Upload requests go through one debounced task. Events and start schedule it after uploadDelay,
 * stop triggers it at once, and shutdown cancels it and blocks any later request. When the task
 * runs, sendNow hands the work to the attached manager's sendPendingEvents, so nothing is sent
 * until attach has been called. upload serializes the results into one JSON body and posts it to
 * the given addresses in turn.
 */
package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * Decides when the results are sent and sends them: a change schedules an upload a little later, so that
 * changes close together go in one request; an upload posts the results to the metadata's upload addresses.
 */
public class ResultsUploader implements EventSink {
    private static final String TAG = ResultsUploader.class.getSimpleName();
    static final long UPLOAD_DELAY_MILLIS = 10000L;

    private final DebouncedTask uploadTask;
    private final ApiClient client;
    private final long uploadDelay;
    private ExperimentManager manager;
    private volatile boolean shutdown = false;

    /** @param uploadInterval the delay of a scheduled upload, or null for {@link #UPLOAD_DELAY_MILLIS} */
    public ResultsUploader(EvalContext context, ApiClient client, Long uploadInterval) {
        this.client = client;
        // A null interval falls back to 10000 ms. Any given value, zero included, is used as it
        // is.
        this.uploadDelay = uploadInterval != null ? uploadInterval : UPLOAD_DELAY_MILLIS;
        // The task's body is sendNow, so every scheduled or triggered run ends in the manager's
        // sendPendingEvents.
        this.uploadTask = context.getTaskRunner().createTask(new Runnable() {
            @Override
            public void run() {
                sendNow();
            }
        });
    }

    public synchronized void attach(ExperimentManager manager) {
        this.manager = manager;
    }

    public void scheduleUpload() {
        // Once shutdown is set, new requests are dropped. The flag is volatile, so a shutdown made
        // on one thread is seen by callers on other threads.
        if (!shutdown) {
            uploadTask.scheduleAfter(uploadDelay);
        }
    }

    public void uploadNow() {
        if (!shutdown) {
            uploadTask.triggerNow();
        }
    }

    public void shutdown() {
        // Because the flag is set first, a run that still starts finds it set in sendNow and sends
        // nothing.
        shutdown = true;
        uploadTask.cancel();
    }

    @Override
    public void onEvent(JSONObject event) {
        scheduleUpload();
    }

    @Override
    public void onStart() {
        scheduleUpload();
    }

    @Override
    public void onStop() {
        // Stopping skips the delay so pending results go out right away.
        uploadNow();
    }

    private void sendNow() {
        ExperimentManager target;
        // The manager is read under the same lock attach uses, then called outside that lock. With
        // no manager attached yet, the run sends nothing.
        synchronized (this) {
            target = manager;
        }
        if (target != null && !shutdown) {
            target.sendPendingEvents();
        }
    }

    /**
     * Posts the results, through the SDK's API client, to the first upload address that takes them.
     * @return the connection of the accepted request, or null if no address took them
     */
    public HttpURLConnection upload(List<String> uploadTargets, ExperimentConfig config, EventBatch batch, Map<String, Object> attributes, Map<String, Object> publicAttributes, long lastSent, List<JSONObject> pendingEvents, ExperimentData data) {
        String body;
        try {
            // If the body cannot be built, the error is logged and null is returned, the same
            // result as when no address accepts the body.
            body = buildBody(config, batch, attributes, publicAttributes, lastSent, pendingEvents, data).toString();
        } catch (JSONException e) {
            Logger.errorWithThrowable(TAG, e.toString(), e);
            return null;
        }
        // Addresses are tried in list order with the same body, and the first non-null connection
        // wins. With targets A and B, B is tried only if A gives null. An empty list returns null.
        for (String uploadTarget : uploadTargets) {
            HttpURLConnection connection = client.postTo(uploadTarget, body);
            if (connection != null) {
                return connection;
            }
        }
        return null;
    }

    private static JSONObject buildBody(ExperimentConfig config, EventBatch batch, Map<String, Object> attributes, Map<String, Object> publicAttributes, long lastSent, List<JSONObject> pendingEvents, ExperimentData data) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("deviceId", config.getIdentity());
        json.put("sessionId", config.getSessionId());
        json.put("version", config.getTask().getVersion());
        json.put("timestamp", batch.timestamp());
        json.put("lastSent", lastSent);
        json.put("attributes", new JSONObject(attributes));
        json.put("publicAttributes", new JSONObject(publicAttributes));
        JSONObject metrics = new JSONObject();
        // Metric keys are longs and are written as string keys, since JSON object keys are
        // strings. Each value map becomes a nested object.
        for (Map.Entry<Long, Map<String, Double>> entry : batch.getMetrics().entrySet()) {
            metrics.put(String.valueOf(entry.getKey()), new JSONObject(entry.getValue()));
        }
        json.put("metrics", metrics);
        JSONArray enrolled = new JSONArray();
        // With no experiment data, the enrolled array is still sent, just empty.
        if (data != null) {
            for (Long id : data.getIds()) {
                enrolled.put(id.longValue());
            }
        }
        json.put("enrolled", enrolled);
        JSONArray events = new JSONArray();
        for (JSONObject event : pendingEvents) {
            events.put(event);
        }
        json.put("events", events);
        return json;
    }

}
