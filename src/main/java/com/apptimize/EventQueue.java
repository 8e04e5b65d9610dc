/*
 * Records tracking events in order for the tracker, keeping its state on tracker.serialQueue. The
 * public entry points only enqueue task objects, and those tasks call back through the static
 * access methods into the private methods that change the sequence, timestamps, counts and session
 * id. Each recorded event is stamped with the current session id, the next sequence number and a
 * time after lastTimestamp, then added to tracker.eventStore. Stored events are capped at 1000:
 * once the cap is hit, one count record is written and later events are dropped until an upload
 * response leaves the store empty. loadState restores the counters from storage, and
 * handleBatchResponse removes uploaded events in one transaction and records a server-time marker.
 */
package com.apptimize;

import android.os.Handler;
import android.os.StrictMode;

import java.net.HttpURLConnection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

class EventQueue implements EventRecorder {
    /**
     * Set to this instance in the constructor and handed to the queued tasks through
     * accessDelegate.
     */
    private final EventRecorder delegate;
    /**
     * Set once the cap is hit and the count record is written; while it is set, checkEventLimit
     * refuses every event. Only handleBatchResponse clears it, and only when no stored events
     * remain.
     */
    private boolean limitReached;
    /**
     * Set by reset and never cleared by this class; once true, events, session changes and gap
     * events are ignored. It is read on the queue thread without taking this object's lock.
     */
    private volatile boolean stopped;
    /**
     * Time given to the last recorded event; syncTimestamp keeps new events after it and
     * checkTimeGap measures gaps against it.
     */
    private long lastTimestamp;
    /**
     * Sequence number of the last recorded event; the next event gets sequence + 1.
     */
    private long sequence;
    /**
     * Number of events counted as stored, compared with the 1000 cap; it is recomputed from
     * storage after each upload response.
     */
    private int eventCount;
    final Tracker tracker;
    /**
     * Session id stamped onto every event recorded from now on.
     */
    private String sessionId;
    /**
     * Latest id passed to updateSessionId; it differs from sessionId while the cap holds a change
     * back, and handleBatchResponse retries it.
     */
    private String pendingId;
    /**
     * Properties of the last processed event, used to warn when properties change on an event that
     * is not a property update.
     */
    private Map<String, Object> cachedProperties;
    /**
     * Holds the latch of the single outstanding flush task, or null when none is pending.
     */
    private AtomicReference<CountDownLatch> pendingLatch;
    private Handler handler;
    private static final String[] MESSAGES;

    // Decodes the message table.
    static {
        String[] values = new String[8];
        String[] target = values;
        int index = 0;
        String encoded = "";
        int step = -1;
        // Each pass of this loop fills one slot of values: the first pass, with step -1, takes the
        // default branch and fills slot 0; each case n then fills slot n + 1 and moves step to n +
        // 1; case 6 fills slot 7 and publishes the array as MESSAGES.
        decode: while (true) {
            int current = step;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            int end = length;
            char[] buffer = chars;
            int mode;
            if (length == 1) {
                mode = 0;
            } else {
                mode = 1;
            }
            while (true) {
                if (mode == 0) {
                    char[] work = buffer;
                    int at = pos;
                    while (true) {
                        char ch = work[at];
                        int key;
                        switch (pos % 5) {
                            case 0:
                                key = 103;
                                break;
                            case 1:
                                key = 46;
                                break;
                            case 2:
                                key = 91;
                                break;
                            case 3:
                                key = 62;
                                break;
                            default:
                                key = 124;
                                break;
                        }
                        work[at] = (char) (ch ^ key);
                        pos++;
                        if ((end = end) != 0) {
                            break;
                        }
                        work = buffer;
                        at = end;
                    }
                    mode = 1;
                    continue;
                }
                if ((end = end) <= pos) {
                    String decoded = new String(buffer).intern();
                    int at = end;
                    switch (current) {
                        case 0:
                            target[index] = decoded;
                            target = values;
                            index = 2;
                            encoded = "";
                            step = 1;
                            continue decode;
                        case 1:
                            target[index] = decoded;
                            target = values;
                            index = 3;
                            encoded = "";
                            step = 2;
                            continue decode;
                        case 2:
                            target[index] = decoded;
                            target = values;
                            index = 4;
                            encoded = "";
                            step = 3;
                            continue decode;
                        case 3:
                            target[index] = decoded;
                            target = values;
                            index = 5;
                            encoded = "";
                            step = 4;
                            continue decode;
                        case 4:
                            target[index] = decoded;
                            target = values;
                            index = 6;
                            encoded = "";
                            step = 5;
                            continue decode;
                        case 5:
                            target[index] = decoded;
                            target = values;
                            index = 7;
                            encoded = "";
                            step = 6;
                            continue decode;
                        case 6:
                            target[index] = decoded;
                            MESSAGES = values;
                            break decode;
                        default:
                            target[index] = decoded;
                            target = values;
                            index = 1;
                            encoded = "";
                            step = 0;
                            continue decode;
                    }
                }
                mode = 0;
            }
        }
    }

    EventQueue(Tracker tracker) {
        this.tracker = tracker;
        this.delegate = this;
        stopped = false;
        lastTimestamp = 0L;
        sequence = 0L;
        eventCount = 0;
        limitReached = false;
        sessionId = null;
        pendingId = sessionId;
        pendingLatch = new AtomicReference<CountDownLatch>(null);
        // Loading the saved state is queued here, so it runs later on the serial queue, and only
        // if that queue is available.
        scheduleRefresh();
        handler = null;
    }

    @Override
    public synchronized void reset() {
        // Stopping comes first, so queued tasks that run afterwards see stopped and record nothing
        // into the cleared store.
        stopped = true;
        tracker.eventStore.clear();
    }

    @Override
    public synchronized boolean isEnabled() {
        return !stopped;
    }

    @Override
    public void flush() {
        CountDownLatch latch = new CountDownLatch(1);
        // Only the first flush after a start enqueues a task; later calls build a latch that is
        // dropped until start clears the field.
        if (pendingLatch.compareAndSet(null, latch)) {
            tracker.serialQueue.enqueue(new EventFlushTask(this, latch));
        }
    }

    @Override
    public void start() {
        // Takes the pending latch and releases whoever waits on it; the field becomes null, so the
        // next flush can queue a new task.
        CountDownLatch latch = pendingLatch.getAndSet(null);
        if (latch != null) {
            latch.countDown();
        }
    }

    @Override
    public void setSessionId(final String sessionId) {
        tracker.serialQueue.enqueue(new SessionChangeTask(this, sessionId));
    }

    @Override
    public void dispatchEvent(final EventBuilder<?, ?> request, final FlushMode response) {
        tracker.serialQueue.enqueue(new EventDispatchTask(this, request, response));
    }

    @Override
    public void onUploaded(final List<JSONObject> events, final HttpURLConnection connection) {
        tracker.serialQueue.enqueue(new UploadedEventsTask(this, events, connection));
    }

    private void scheduleRefresh() {
        if (tracker.serialQueue.isAvailable()) {
            tracker.serialQueue.enqueue(new EventQueueLoadTask(this));
        }
    }

    private void loadState() {
        // Disk access is allowed on this thread for the storage read; the previous policy is
        // restored in finally.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            Database db = tracker.storage.open();
            EventSnapshot snapshot = db.readSnapshot();
            try {
                JSONObject json = snapshot.readState();
                int count = snapshot.readCount();
                // The snapshot is marked successful as soon as both reads return, before the state
                // is parsed; if a later read throws JSONException, fields already assigned keep
                // their new values.
                snapshot.markSuccessful();
                // With no saved state, the defaults set in the constructor stay.
                if (json != null) {
                    sequence = BaseEvent.readSequence(json);
                    lastTimestamp = BaseEvent.readTimestamp(json);
                    // Copied into an unmodifiable map, so later property checks compare against a
                    // fixed snapshot.
                    cachedProperties = Collections.unmodifiableMap(new HashMap<String, Object>(BaseEvent.readProperties(json)));
                    eventCount = count;
                    sessionId = BaseEvent.readSessionId(json);
                    pendingId = sessionId;
                }
            } catch (JSONException ex) {
                Logger.errorAlwaysWithThrowable(Tracker.logTag, MESSAGES[0], ex);
            } finally {
                snapshot.close();
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    private void updateSessionId(final String id) {
        if (stopped) {
            return;
        }
        // Kept even when the cap refuses the change below, so handleBatchResponse can apply it
        // later.
        this.pendingId = id;
        if (DeviceId.equal(this.sessionId, id)) {
            return;
        }
        // Both events need room, so the change is all or nothing: with 999 stored, 999 + 2 > 1000,
        // neither event is written and sessionId stays as it was.
        if (checkEventLimit(2)) {
            // The start event is recorded before sessionId changes, so recordEvent stamps it with
            // the old session id while it names the new one.
            SessionStartEventBuilder event = SessionStartEvent.create();
            event.setNewSessionId(id);
            Tracker.prepareEvent(tracker, event);
            recordEvent(event);
            String prevId = this.sessionId;
            // Events from here on carry the new id; the changed event also names the previous one.
            this.sessionId = id;
            SessionChangedEventBuilder<?> exit = SessionChangedEvent.createDefault();
            exit.setPreviousSessionId(prevId);
            Tracker.prepareEvent(tracker, exit);
            recordEvent(exit);
        }
    }

    private void processEvent(final EventBuilder<?, ?> request, final FlushMode response) {
        tracker.serialQueue.checkThread();
        if (stopped) {
            return;
        }
        // Properties are checked before the cap, so the cache follows every event, including those
        // the cap drops.
        checkProperties(request);
        // Two slots are reserved because checkTimeGap may record a gap event ahead of this one.
        if (!checkEventLimit(2)) {
            return;
        }
        // Must run before recordEvent, which moves lastTimestamp forward and would hide the gap.
        checkTimeGap(request);
        recordEvent(request);
        if (response == FlushMode.FLUSH_NOW) {
            tracker.eventStore.flushNow();
        }
        try {
            // The sink gets the event only after it is stored; a JSON failure here is logged and
            // does not undo the store.
            tracker.eventSink.onEvent(request.toEvent().toJson());
        } catch (JSONException ex) {
            Logger.warningWithThrowable(Tracker.logTag, MESSAGES[2], ex);
        }
    }

    private void recordEvent(final EventBuilder<?, ?> request) {
        request.setSessionId(sessionId);
        // Example: with sequence 41 the event gets 42, and the field becomes 42.
        request.setSequence(sequence + 1);
        sequence += 1;
        syncTimestamp(request);
        BaseEvent event = request.toEvent();
        tracker.eventStore.add(event);
        // Counts toward the cap, including count records, gap events and server-time markers.
        eventCount += 1;
    }

    private void checkProperties(final EventBuilder<?, ?> request) {
        tracker.serialQueue.checkThread();
        Map<String, Object> newProps = request.properties();
        if (cachedProperties != null) {
            // Only logs; a property-update event may change the properties silently. The new map
            // replaces the cache in either case.
            if (!Equality.mapsEqual(newProps, cachedProperties) && request.type() != EventType.PROPERTY_UPDATE) {
                Logger.errorLocal(Tracker.logTag, MESSAGES[1]);
            }
        }
        this.cachedProperties = newProps;
    }

    /**
     * Returns true when the needed number of events still fits under 1000 and the cap has not been
     * hit. The first refusal records one count record holding the current count and sets
     * limitReached; later refusals record nothing. Example: eventCount 999 and needed 2 give 1001
     * > 1000, so a record with count 999 is stored, eventCount becomes 1000 and false is returned.
     */
    private boolean checkEventLimit(final int needed) {
        boolean shouldReturn = true;
        if (!this.limitReached) {
            if (eventCount + needed > 1000) {
                shouldReturn = false;
            }
        } else {
            shouldReturn = false;
        }
        if (!shouldReturn) {
            if (this.limitReached) {
                return false;
            }
            IntRecordBuilder<?> event = IntRecord.create();
            Tracker.prepareEvent(tracker, event);
            event.setCount(eventCount);
            recordEvent(event);
            this.limitReached = true;
        }
        return shouldReturn;
    }

    private void checkTimeGap(final EventBuilder<?, ?> request) {
        // An event at least 60000 ms before the last recorded time counts as a gap: with
        // lastTimestamp 100000 the threshold is 40000, so an event at 40000 triggers one and an
        // event at 40001 does not.
        long threshold = lastTimestamp - 60000;
        if (request.timestamp() <= threshold) {
            insertGapEvent(request.timestamp(), request.duration());
        }
    }

    private void syncTimestamp(final EventBuilder<?, ?> request) {
        // A newer time is kept as is; otherwise the event gets lastTimestamp + 1, so with last
        // 5000 an event at 4990 is stamped 5001 and no time repeats.
        if (request.timestamp() > lastTimestamp) {
            request.setTimestamp(request.timestamp());
            lastTimestamp = request.timestamp();
            if (!BaseEvent.flag) {
                return;
            }
        }
        request.setTimestamp(lastTimestamp + 1);
        lastTimestamp += 1;
    }

    private void insertGapEvent(final long start, final long duration) {
        if (stopped) {
            return;
        }
        GapEventBuilder event = GapEvent.create();
        Tracker.prepareGapEvent(tracker, event);
        event.setStart(start);
        event.setDuration(duration);
        event.setSessionStart(tracker.sessionStart);
        // The gap runs from just after the last recorded time to the early event's time: last
        // 100000 and start 30000 give the range 100001 to 30000.
        long lastEventTime = lastTimestamp + 1;
        // lastTimestamp is wound back to just before start, so syncTimestamp measures the
        // following events against the early time instead of the later one.
        lastTimestamp = start - 1;
        event.setRangeStart(lastEventTime).setRangeEnd(start);
        recordEvent(event);
    }

    public void handleBatchResponse(final List<JSONObject> events, final HttpURLConnection connection) {
        boolean fallThrough = BaseEvent.flag;
        boolean done = false;
        tracker.serialQueue.checkThread();
        // With nothing uploaded, no transaction is opened and no marker is written;
        // buildBatchEvent also needs at least one event.
        if (events.size() == 0) {
            return;
        }
        // Saved so the cap flag can be put back when the transaction fails.
        boolean savedLimit = this.limitReached;
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            EventTransaction cursor = tracker.storage.open().openTransaction();
            // Holding the store's lock keeps its size steady while the count is recomputed and the
            // cursor is attached.
            synchronized (tracker.eventStore) {
                try {
                    cursor.delete(events);
                    // The count after deletion is what remains in storage plus what is still
                    // buffered in the store.
                    eventCount = cursor.count() + tracker.eventStore.size();
                    // Only an empty store lifts the cap; after a partial upload, events are still
                    // refused.
                    if (eventCount == 0) {
                        limitReached = false;
                    }
                    // One slot is needed for the server-time marker.
                    if (checkEventLimit(1)) {
                        recordEvent(buildBatchEvent(events, connection));
                    }
                    // Applies a session change that the cap held back earlier.
                    if (!DeviceId.equal(pendingId, sessionId)) {
                        updateSessionId(pendingId);
                    }
                    tracker.eventStore.attach(cursor);
                    cursor.markSuccessful();
                    done = true;
                }
                finally {
                    cursor.close();
                    if (done) {
                        tracker.eventStore.onSaved();
                        if (fallThrough) {
                            this.limitReached = savedLimit;
                        }
                    } else {
                        // On failure the saved flag comes back, so a rolled-back upload does not
                        // lift the cap.
                        this.limitReached = savedLimit;
                    }
                    // Taken from the tracker afterwards, whether or not the transaction succeeded.
                    eventCount = tracker.storedCount();
                }
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    private EventBuilder<?, ?> buildBatchEvent(final List<JSONObject> events, final HttpURLConnection connection) {
        tracker.serialQueue.checkThread();
        // Both ends of the range stay -1 when a sequence cannot be read.
        long oldest = -1;
        long newest = -1;
        try {
            oldest = BaseEvent.readSequence(events.get(0));
            newest = BaseEvent.readSequence(events.get(events.size() - 1));
        } catch (JSONException ex) {
            Logger.errorAlwaysWithThrowable(Tracker.logTag, MESSAGES[5], ex);
        }
        long batchTimestamp = -1;
        // The header named by MESSAGES[6] is parsed with the pattern in MESSAGES[4] in Locale.US;
        // when the header is missing or does not parse, the server time stays -1 and only a log
        // entry is written.
        String dateHeader = connection.getHeaderField(MESSAGES[6]);
        if (dateHeader != null) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(MESSAGES[4], Locale.US);
                batchTimestamp = format.parse(dateHeader).getTime();
            } catch (ParseException ex) {
                Logger.errorWithThrowable(Tracker.logTag, MESSAGES[7] + dateHeader, ex);
                if (BaseEvent.flag) {
                    Logger.info(Tracker.logTag, MESSAGES[3]);
                }
            }
        } else {
            Logger.info(Tracker.logTag, MESSAGES[3]);
        }
        TimestampRecordBuilder<?> event = TimestampRecord.create();
        Tracker.prepareEvent(tracker, event);
        // The marker carries the server time and the sequence range from the first to the last
        // uploaded event.
        return event.setServerTime(batchTimestamp).setRangeStart(oldest).setRangeEnd(newest);
    }

    private void ensureHandler() {
        // Does nothing unless Tracker.handlerEnabled is set.
        if (!Tracker.handlerEnabled) {
            return;
        }
        // The thread and its Handler are created once and reused; awaitLooper waits until the
        // thread's looper exists.
        if (handler == null) {
            QueueThread thread = new QueueThread(this);
            thread.start();
            handler = new Handler(thread.awaitLooper());
        }
        // Posts a sync task and blocks until it counts down the latch, so work posted to the
        // handler before it has run.
        CountDownLatch latch = new CountDownLatch(1);
        handler.post(new HandlerSyncTask(this, latch));
        try {
            // An interrupt ends the wait early and is not rethrown.
            latch.await();
        } catch (InterruptedException ignored) {}
    }

    // Entry points for the tasks that run on this queue's behalf.
    static void accessEnsureHandler(EventQueue queue) {
        queue.ensureHandler();
    }

    static void accessUpdateSessionId(EventQueue queue, String id) {
        queue.updateSessionId(id);
    }

    static void accessProcessEvent(EventQueue queue, EventBuilder request, FlushMode response) {
        queue.processEvent(request, response);
    }

    static void accessLoadState(EventQueue queue) {
        queue.loadState();
    }

    static EventRecorder accessDelegate(EventQueue queue) {
        return queue.delegate;
    }
}
