package com.apptimize;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Decides when the results are sent and sends them: a change schedules an upload a little later, so that
 * changes close together go in one request; an upload posts the results to the metadata's upload addresses.
 */
public class TimingTracker implements LifecycleListener2 {
    private static final String TAG = TimingTracker.class.getSimpleName();
    static final long UPLOAD_DELAY_MILLIS = 10000L;
    private static final int TIMEOUT_MILLIS = 30000;

    private final DebouncedTask uploadTask;
    private ExperimentManager manager;
    private volatile boolean shutdown = false;

    public TimingTracker(EvalContext context) {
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
        if (!shutdown) {
            uploadTask.scheduleAfter(UPLOAD_DELAY_MILLIS);
        }
    }

    public void uploadNow() {
        if (!shutdown) {
            uploadTask.triggerNow();
        }
    }

    public void shutdown() {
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
        uploadNow();
    }

    private void sendNow() {
        ExperimentManager target;
        synchronized (this) {
            target = manager;
        }
        if (target != null && !shutdown) {
            target.sendPendingEvents();
        }
    }

    /**
     * Posts the results to the first upload address that takes them.
     * @return the connection of the accepted request, or null if no address took them
     */
    public HttpURLConnection upload(List<String> uploadTargets, ExperimentConfig config, EventBatch batch, Map<String, Object> attributes, Map<String, Object> publicAttributes, long lastSent, List<JSONObject> pendingEvents, ExperimentData data) {
        byte[] body;
        try {
            body = buildBody(config, batch, attributes, publicAttributes, lastSent, pendingEvents, data).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            Logger.errorWithThrowable(TAG, e.toString(), e);
            return null;
        }
        for (String uploadTarget : uploadTargets) {
            HttpURLConnection connection = post(uploadTarget, body);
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
        for (Map.Entry<Long, Map<String, Double>> entry : batch.getMetrics().entrySet()) {
            metrics.put(String.valueOf(entry.getKey()), new JSONObject(entry.getValue()));
        }
        json.put("metrics", metrics);
        JSONArray enrolled = new JSONArray();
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

    private static HttpURLConnection post(String uploadTarget, byte[] body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(uploadTarget).openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int code = connection.getResponseCode();
            if (code >= 200 && code < 300) {
                return connection;
            }
            Logger.warning(TAG, uploadTarget + ": " + code);
        } catch (IOException e) {
            Logger.warningWithThrowable(TAG, uploadTarget, e);
        } catch (ClassCastException e) {
            Logger.warningWithThrowable(TAG, uploadTarget, e);
        }
        if (connection != null) {
            connection.disconnect();
        }
        return null;
    }
}
