package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tracking events and metrics after setup: queued, kept when the upload stops, found by a new start. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

    @Test
    public void trackedEventsAndMetricsAreQueuedAndKept() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Apptimize.setup(app, "app-key");
        ExperimentManager manager = Apptimize.instance.getExperimentManager();
        Tracker tracker = manager.eventRecorder;

        Apptimize.track("opened");
        Apptimize.track("revenue", 9.5);
        Apptimize.setMetricValue("score", 3.0);
        Apptimize.track("tap", EventType.INTERACTION, Collections.<String, Object>singletonMap("k", "v"));
        Apptimize.track(null); // refused: no event

        // the session's opening pair, then one event per call; the JSON keys are the emptied ones
        ServerAnswers.drain(tracker);
        List<JSONObject> events = tracker.getPendingEvents();
        assertEquals(6, events.size());
        assertTrue(events.get(0).has(SessionStartEvent.NEW_SESSION_ID_KEY));
        assertEquals(0, events.get(2).getJSONObject("").length());
        assertEquals(9.5, events.get(3).getJSONObject("").getDouble(""), 0);
        assertEquals(3.0, events.get(4).getJSONObject("").getDouble(""), 0);
        assertEquals("v", events.get(5).getJSONObject("").getString("k"));

        // the upload goes to the metadata's address through the API client, which stops at the
        // hidden request method: nothing reaches the server and the queue keeps the events
        List<String> requested = ServerAnswers.recordRequests();
        String upload = "http://127.0.0.1:8099/upload";
        ServerAnswers.feedMetadata(new JSONObject().put("version", 1).put("uploadUrls", new JSONArray().put(upload)));
        assertEquals(upload, manager.getCurrentExperimentData().getTask().getUploadTargets().get(0));
        manager.sendPendingEvents();
        assertTrue(requested.contains(upload));
        assertEquals(events.toString(), tracker.getPendingEvents().subList(0, 6).toString());
        assertTrue(new Tracker(app, Collections.<String, Object>emptyMap(), null).storedCount() >= 6);
    }
}
