package com.apptimize;

import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONObject;

/** Drops the uploaded events from the event queue, on the queue's thread. */
class UploadedEventsTask implements Runnable {
    final EventQueue queue;
    private final List<JSONObject> events;
    private final HttpURLConnection connection;

    UploadedEventsTask(EventQueue queue, List<JSONObject> events, HttpURLConnection connection) {
        this.queue = queue;
        this.events = events;
        this.connection = connection;
    }

    @Override
    public void run() {
        queue.handleBatchResponse(events, connection);
    }
}
