/*
 * Tests the Tracker's event rules: sequence numbers, strictly increasing timestamps, session ids,
 * a gap event when the clock jumps back, the 1000-event cap and the stored events found by a new
 * Tracker. Events enter through recordEvent or EventQueue.dispatchEvent; each one accepted is
 * stored and handed to the sink. ServerAnswers.drain is called before any result is read, so that
 * queued work has finished first.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The event queue's rules: numbering and clock order, sessions, the gap event, the 1000-event cap,
 * restore. Where numbers and clocks are read, the requests go to an EventQueue on the tracker
 * (the queue stamps them in place); the rest goes through the Tracker's own methods.
 */
@RunWith(RobolectricTestRunner.class)
public class EventQueueRulesTest {
    /**
     * Collects each event the sink is handed, in order of arrival.
     */
    private final List<JSONObject> sent = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final EventSink sink = new EventSink() {
        public void onEvent(JSONObject event) { sent.add(event); }
        public void onStop() {}
        public void onStart() {}
    };

    private Tracker newTracker() {
        // No base attributes; every event goes to the sink above.
        return new Tracker(RuntimeEnvironment.getApplication(), Collections.<String, Object>emptyMap(), sink);
    }

    /**
     * prepareEvent comes before setTimestamp, so the queue sees the test's time. The queue then
     * changes the builder's sequence and timestamp in place, which is why the builder is returned
     * for the test to read.
     */
    private static MapRecordBuilder<?> dispatch(Tracker tracker, EventQueue queue, long timestamp) {
        MapRecordBuilder<?> request = MapRecord.create().setEventName("e");
        Tracker.prepareEvent(tracker, request);
        request.setTimestamp(timestamp);
        queue.dispatchEvent(request, FlushMode.LATER);
        return request;
    }

    @Test
    public void eventsAreNumberedInOrderAndTheirTimesAlwaysIncrease() throws Exception {
        Tracker tracker = newTracker();
        EventQueue queue = new EventQueue(tracker);
        long now = System.currentTimeMillis();
        MapRecordBuilder<?> first = dispatch(tracker, queue, now);
        MapRecordBuilder<?> sameTime = dispatch(tracker, queue, now);
        MapRecordBuilder<?> earlier = dispatch(tracker, queue, now - 5000);
        ServerAnswers.drain(tracker);
        // Sequences follow the order of dispatch. Each time must be at least one above the last:
        // an equal time becomes now+1, and an earlier one becomes now+2.
        assertEquals(1, first.sequence);
        assertEquals(2, sameTime.sequence);
        assertEquals(3, earlier.sequence);
        assertEquals(now, first.timestamp());
        assertEquals(now + 1, sameTime.timestamp());
        assertEquals(now + 2, earlier.timestamp());
        assertEquals(3, sent.size());
    }

    @Test
    public void eventsCarryTheirSessionAndANewSessionIsOpenedByAPairOfEvents() throws Exception {
        Tracker tracker = newTracker();
        EventQueue queue = new EventQueue(tracker);
        long later = System.currentTimeMillis() + 10000;
        queue.setSessionId("s1");
        MapRecordBuilder<?> first = dispatch(tracker, queue, later);
        queue.setSessionId("s2");
        queue.setSessionId("s2"); // the same session again: nothing recorded
        MapRecordBuilder<?> second = dispatch(tracker, queue, later + 1000);
        ServerAnswers.drain(tracker);
        assertEquals("s1", first.sessionId);
        // Setting s1 records a pair of events (1 and 2), so the first dispatch is 3; switching to
        // s2 adds 4 and 5, so the second is 6; setting s2 again adds nothing.
        assertEquals(3, first.sequence);
        assertEquals("s2", second.sessionId);
        assertEquals(6, second.sequence);
    }

    @Test
    public void aClockJumpBackOfOverAMinuteRecordsAGapEventFirst() throws Exception {
        Tracker tracker = newTracker();
        EventQueue queue = new EventQueue(tracker);
        long now = System.currentTimeMillis();
        // 120000 ms is two minutes back, past the one-minute threshold.
        long back = now - 120000;
        dispatch(tracker, queue, now);
        MapRecordBuilder<?> late = dispatch(tracker, queue, back);
        ServerAnswers.drain(tracker);
        // The gap event takes sequence 2 and covers now+1 to back; the late event becomes 3 and
        // continues from the new clock at back+1.
        assertEquals(3, late.sequence);
        assertEquals(back + 1, late.timestamp());
        JSONObject gap = null;
        for (JSONObject event : tracker.getPendingEvents()) {
            if (event.has(GapEvent.RANGE_START_KEY)) {
                gap = event;
            }
        }
        assertEquals(now + 1, gap.getLong(GapEvent.RANGE_START_KEY));
        assertEquals(back, gap.getLong(GapEvent.RANGE_END_KEY));
    }

    @Test
    public void theQueueStopsAtAThousandEventsUntilTheServerTookThem() throws Exception {
        Tracker tracker = newTracker();
        // From 1100 metrics, the pending queue holds the session's two opening events, 997 metrics
        // and one limit record (1000 in all); only the 997 metrics reach the sink.
        for (int i = 0; i < 1100; i++) {
            tracker.recordEvent("m" + i, EventType.METRIC, Collections.<String, Object>emptyMap());
        }
        ServerAnswers.drain(tracker);
        // two session events, 997 metrics, then the limit record with the count held
        assertEquals(997, sent.size());
        List<JSONObject> pending = tracker.getPendingEvents();
        assertEquals(1000, pending.size());
        assertEquals(999, pending.get(999).getInt(""));

        // Giving the pending list back as answered frees the queue, so the next metric is
        // accepted: one more reaches the sink, and two events are pending.
        tracker.handleResponse(pending, ServerAnswers.unconnected());
        tracker.recordEvent("after", EventType.METRIC, Collections.<String, Object>emptyMap());
        ServerAnswers.drain(tracker);
        assertEquals(998, sent.size());
        assertEquals(2, tracker.getPendingEvents().size());
    }

    @Test
    public void aResetQueueIsNoLongerEnabled() throws Exception {
        EventQueue queue = new EventQueue(newTracker());
        assertTrue(queue.isEnabled());
        // After reset the queue reports itself disabled.
        queue.reset();
        assertFalse(queue.isEnabled());
    }

    @Test
    public void aNewStartKeepsTheStoredEventsAndTheCap() throws Exception {
        Tracker tracker = newTracker();
        // Fills the queue to its cap and shuts down, so the new Tracker starts with 1000 stored
        // events and refuses its first metric: the sink gets nothing.
        for (int i = 0; i < 1000; i++) {
            tracker.recordEvent("m", EventType.METRIC, Collections.<String, Object>emptyMap());
        }
        ServerAnswers.drain(tracker);
        tracker.getPendingEvents();
        tracker.shutdown();
        sent.clear();

        Tracker restarted = newTracker();
        restarted.recordEvent("m", EventType.METRIC, Collections.<String, Object>emptyMap());
        ServerAnswers.drain(restarted);
        assertEquals(0, sent.size());
        assertEquals(1000, restarted.storedCount());
        assertTrue(restarted.hasPendingEvents());
    }
}
