package com.apptimize;

import android.content.Context;
import android.os.Process;
import android.os.SystemClock;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Records the app's events. Each event is built here with the clocks and the user properties,
 * then handed to the {@link EventQueue}, which numbers it, keeps it in the event store and
 * tells the event sink. Stored events are read back for upload with {@link #getPendingEvents()}
 * and dropped once the server took them ({@link #handleResponse(List, HttpURLConnection)}).
 * <p/>
 * Every tracker starts a new session; the queue restores its numbering from the stored events.
 */
public class Tracker {
    static final String logTag = Tracker.class.getSimpleName();
    /** Key of the user id in the event properties. */
    static final String USER_ID_KEY = "userId";
    /** Number of events held in memory before they are written at once. */
    private static final int SAVE_BATCH = 20;

    /** Runs the event queue's looper thread; off unless set. */
    static boolean handlerEnabled;

    final EventStorage storage;
    final EventBuffer eventStore;
    final WorkerQueue serialQueue;
    final EventSink eventSink;
    final long sessionStart;
    private final Map<String, Object> properties;
    private final List<Component> components = new ArrayList<Component>();
    private final EventQueue queue;

    /**
     * @param context    the app context; the events database lives in its files
     * @param properties the user properties sent with every event
     * @param eventSink  told of every new event
     */
    public Tracker(Context context, Map<String, Object> properties, EventSink eventSink) {
        this.storage = new EventStorage(context);
        this.eventStore = new EventBuffer(storage);
        this.serialQueue = new WorkerQueue(logTag);
        this.eventSink = eventSink;
        this.sessionStart = System.currentTimeMillis();
        this.properties = new HashMap<String, Object>(properties);
        this.queue = new EventQueue(this);
        queue.setSessionId(UUID.randomUUID().toString());
    }

    /** Fills in the fields every event has: properties, clocks and this tracker's start. */
    static void prepareEvent(Tracker tracker, EventBuilder<?, ?> request) {
        fillShared(tracker, request);
        request.setTimestamp(System.currentTimeMillis());
        request.setElapsedTime(SystemClock.elapsedRealtime());
        request.setTrackerStart(tracker.sessionStart);
    }

    /** Fills in a gap event's properties; its clocks come from the event that showed the gap. */
    static void prepareGapEvent(Tracker tracker, GapEventBuilder event) {
        fillShared(tracker, event);
    }

    private static void fillShared(Tracker tracker, EventBuilder<?, ?> request) {
        synchronized (tracker) {
            request.setProperties(tracker.properties);
        }
        request.setProcessId(Process.myPid());
    }

    public void recordEvent(String name, EventType type, Map<String, Object> attributes) {
        dispatch(new DefaultMapRecordBuilder(type).setEventName(name).setAttributes(attributes), null);
    }

    public void recordData(String name, Map<String, Object> attributes) {
        dispatch(MapRecord.create().setEventName(name).setAttributes(attributes), null);
    }

    public void recordEnrollment(EnrollmentRecord enrollment) {
        Set<Long> ids = Collections.singleton(enrollment.getVariantId());
        List<EnrollmentRecord> entries = Collections.singletonList(enrollment);
        dispatch(new DefaultExperimentListRecordBuilder(EventType.ENROLLMENT).setIds(ids).setEntries(entries), FlushMode.FLUSH_NOW);
    }

    public void recordEnrollments(Set<Long> ids, List<EnrollmentRecord> entries) {
        recordVersionedEnrollments(-1, ids, entries);
    }

    /** Records the full enrollment list; the version is the config's, or -1 if none applies. */
    public void recordVersionedEnrollments(int version, Set<Long> ids, List<EnrollmentRecord> entries) {
        dispatch(ExperimentListRecord.create().setVersion(version).setIds(ids).setEntries(entries), FlushMode.FLUSH_NOW);
    }

    public void addComponents(List<Component> added) {
        List<Component> current;
        synchronized (this) {
            components.addAll(added);
            current = new ArrayList<Component>(components);
        }
        dispatch(ListRecord.create().setItems(current), null);
    }

    public void removeComponents(List<Component> removed) {
        List<Component> current;
        synchronized (this) {
            components.removeAll(removed);
            current = new ArrayList<Component>(components);
        }
        dispatch(ListRecord.create().setItems(current), null);
    }

    /** Puts the user id in the properties of the events from now on. */
    public synchronized void setUserId(String userId) {
        if (userId == null) {
            properties.remove(USER_ID_KEY);
        } else {
            properties.put(USER_ID_KEY, userId);
        }
        dispatch(new DefaultEmptyRecordBuilder(EventType.PROPERTY_UPDATE), FlushMode.FLUSH_NOW);
    }

    public boolean hasPendingEvents() {
        return eventStore.size() > 0 || storedCount() > 0;
    }

    /** The stored events, oldest first, after writing those still held in memory. */
    public List<JSONObject> getPendingEvents() {
        eventStore.flushNow();
        return storage.open().readEvents();
    }

    /** The server answered the upload of these events: the queue drops them. */
    public void handleResponse(List<JSONObject> events, HttpURLConnection connection) {
        queue.onUploaded(events, connection);
    }

    /** Stops recording; events held in memory are dropped. The database closes after the queued work. */
    public void shutdown() {
        queue.reset();
        serialQueue.enqueue(storage::close);
        serialQueue.shutdown();
    }

    /** Number of events in storage. */
    int storedCount() {
        return storage.open().count();
    }

    // Prepares the event and queues it; the properties are read and the event queued under one
    // lock, so that the queue sees property changes in order. With no response given, the
    // events are written once enough of them are held.
    private void dispatch(EventBuilder<?, ?> request, FlushMode response) {
        if (response == null) {
            response = eventStore.size() >= SAVE_BATCH ? FlushMode.FLUSH_NOW : FlushMode.LATER;
        }
        synchronized (this) {
            prepareEvent(this, request);
            queue.dispatchEvent(request, response);
        }
    }
}
