/*
 * Coordinates experiment participation, scoped attributes and event tracking for one API key and
 * user. The constructor wires the stores and bridges it receives into a SnapshotManager, which
 * holds the current experiment config, the snapshot of active variants and the set of enrolled
 * variant ids. Enrollment and record* calls update the metrics recorder and tracker under this
 * object's lock and then ask the ResultsUploader to schedule an upload, while sendPendingEvents
 * does the upload itself outside the lock. Attribute and participant changes start a refresh
 * through SnapshotManager.runWhenReady, whose handler calls back into handleRefreshResult. Many
 * public methods return early once shutdownManager has set the volatile shutdown field, and helper
 * classes reach private methods through the static run* forwarders at the end.
 */
package com.apptimize;

import android.content.Context;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class ExperimentManager {
    /**
     * Tag used by each Logger call in this class; set in the static initializer to the simple
     * class name.
     */
    static final String logTag;
    /**
     * Message and key table read by index throughout the class; filled once in the static
     * initializer through decode and never reassigned here.
     */
    private static final String[] strings;
    /**
     * Produces the session ids that sendSessionStart stores; built on the task runner taken from
     * configProvider.
     */
    private final SessionIdGenerator sessionIds;
    /**
     * Receives enrollment, event and data records; package-private so helper classes in the
     * package can reach it.
     */
    final Tracker eventRecorder;
    /**
     * Supplies the history list that getStateHistory exposes and buildExperimentSnapshot puts into
     * each RequestContext.
     */
    private final StateHistory experimentCache;
    /**
     * Holds metric values grouped in EventBatch objects; its currentBatch and lastSentTimestamp
     * decide whether handleRefreshResult uploads at once.
     */
    private final MetricsStore metricsRecorder;
    /**
     * Scoped attribute storage; setAttributes returns whether anything changed, and that result
     * decides whether a refresh or re-recording follows.
     */
    private final AttributeManager attributeStore;
    private final Settings featureFlagStore;
    private final PlatformBridge platformBridge;
    /**
     * Records participation per variant id; recordParticipation returns the firstRun value passed
     * on to run listeners and the bridge.
     */
    private final ParticipationStore resultStore;
    /**
     * Persists the ExperimentConfig holding participant ids and session id; persistParticipants
     * and sendSessionStart write back a modified copy built by withParticipantIds or
     * withSessionId.
     */
    private final StateHolder eventSink;
    /**
     * Its getState result is part of every RequestContext built by buildExperimentSnapshot.
     */
    private Store dataProvider;
    private final Session session;
    private final String apiKey;
    private final Context appContext;
    /**
     * Work posted here (queued operations and run-listener calls) runs later on
     * ThreadPools.callbackExecutor rather than on the caller's thread.
     */
    private final SerialTaskQueue taskQueue;
    /**
     * Owns the current config, the variant snapshot and the enrolled ids; most reads in this class
     * go through it.
     */
    private final SnapshotManager experimentState;
    /**
     * Together with both bridge methods being found, gates invokeBridgeRun.
     */
    private final boolean reflectionEnabled;
    final boolean loggingEnabled;
    /**
     * Running sum of the values passed to onRetryCount in the primary process; the snapshot
     * manager is started when the sum is back to zero.
     */
    private int retryCount = 0;
    final ResultsUploader sessionController;
    /**
     * Replaced by setUserId only when DeviceId.equal reports a different value.
     */
    private String userId;
    private EvalContext configProvider;
    /**
     * Called through taskQueue for each experiment run; dispatchRunListener reads it under the
     * lock before calling it.
     */
    private Apptimize.OnExperimentRunListener experimentRunListener;
    /**
     * Variant ids passed to every refresh and persisted through eventSink; loaded from the stored
     * config at construction.
     */
    private Set<Long> participantIds;
    /**
     * Volatile so the early-return checks made outside the lock, as in setParticipantEnrolled and
     * sendPendingEvents, see the value written by shutdownManager.
     */
    volatile boolean shutdown = false;
    /**
     * Copy-on-write lists let listeners be added or removed while another thread iterates them
     * without a lock.
     */
    List<ExperimentChangeListener> experimentListeners = new CopyOnWriteArrayList<ExperimentChangeListener>();
    List<Apptimize.OnExperimentsProcessedListener> processedListeners = new CopyOnWriteArrayList<Apptimize.OnExperimentsProcessedListener>();
    /**
     * Told of each participation and event; notified on the caller's thread, sometimes inside and
     * sometimes outside the lock.
     */
    private List<ParticipationListener> runListeners = new CopyOnWriteArrayList<ParticipationListener>();
    /**
     * Forwards retry-count changes to the primary process when this process is not primary.
     */
    private RemoteCall idSubmitter;
    /**
     * Variant ids whose enrollment has been recorded since the last trackEventWithFlag cleared the
     * set; add returning false marks a repeat and skips the enrollment side effects.
     */
    private final Set<Long> enrolledIds = new HashSet<Long>();
    /**
     * Reflective static methods located by initBridge; left null when the class or a method is not
     * found, which turns invokeBridgeRun into a no-op.
     */
    private Method bridgeSetMethod = null;
    private Method bridgeGetMethod = null;

    static {
        // Decodes the obfuscated string table.
        final String[] table = new String[64];
        // Each of the 64 slots is filled by decode at its own index, so every strings[...] index
        // used in this class must stay below 64; the highest one used is 63.
        for (int index = 0; index < table.length; index++) {
            table[index] = decode("");
        }
        strings = table;
        // Set after the table so both static fields are ready before any instance exists.
        logTag = ExperimentManager.class.getSimpleName();
    }

    /**
     * XORs each character with one of five keys chosen by its position modulo 5, so positions 0,
     * 5, 10 share a key, positions 1, 6, 11 the next, and so on; applying it twice to its own
     * output gives back the input.
     */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 118;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 51;
                    break;
            }
            // Every key is below 128, so the XOR changes only low bits and the cast back to char
            // loses nothing.
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interned so equal results share one String instance.
        return new String(chars).intern();
    }

    /**
     * The order of steps matters: fields are assigned first, then the bridge and remote call are
     * set up, then the SnapshotManager is built with this and the store, and only after it exists
     * are the uploader attached and the observer added. refreshExperiments runs last so the first
     * refresh sees the participant ids loaded from eventSink and the attribute maps given here.
     */
    public ExperimentManager(final StateHolder eventSink, final Tracker eventRecorder, final StateHistory experimentCache, final MetricsStore metricsRecorder, final AttributeManager attributeStore, final Settings featureFlagStore, final PlatformBridge platformBridge, final ParticipationStore resultStore, final Apptimize.OnExperimentRunListener experimentRunListener, final List<Apptimize.OnExperimentsProcessedListener> list, final Session session, final String label, final String apiKey, final String userId, final Map<String, Object> map, final Map<String, Object> map2, final ConfigSource configSource, final ConfigSource configSource2, final Dispatcher chainExecutor, final ResultsUploader sessionController, final Context appContext, final EvalContext configProvider, final Store store, final boolean loggingEnabled, final boolean reflectionEnabled) {
        final boolean flag = BaseEvent.flag;
        this.sessionIds = new SessionIdGenerator(configProvider.getTaskRunner());
        this.eventSink = eventSink;
        this.eventRecorder = eventRecorder;
        this.experimentCache = experimentCache;
        this.metricsRecorder = metricsRecorder;
        this.attributeStore = attributeStore;
        this.featureFlagStore = featureFlagStore;
        this.platformBridge = platformBridge;
        this.resultStore = resultStore;
        this.session = session;
        this.apiKey = apiKey;
        this.userId = userId;
        this.sessionController = sessionController;
        this.appContext = appContext;
        this.configProvider = configProvider;
        this.experimentRunListener = experimentRunListener;
        // A null list simply means no processed listeners at start.
        if (list != null) {
            this.processedListeners.addAll(list);
        }
        this.loggingEnabled = loggingEnabled;
        this.dataProvider = store;
        this.reflectionEnabled = reflectionEnabled;
        this.taskQueue = new SerialTaskQueue(ThreadPools.callbackExecutor);
        // Looks up the reflective bridge before any experiment run can reach invokeBridgeRun.
        this.initBridge();
        final RemoteCallBuilder idCallBuilder = new RemoteCallBuilder(this);
        try {
            // If the method lookup fails, the exception is logged and construction goes on; the
            // submitter is still built below without that registration.
            idCallBuilder.register(ExperimentManager.strings[61], ExperimentManager.class.getDeclaredMethod("", Integer.class));
        }
        catch (NoSuchMethodException ex) {
            Logger.infoAlwaysWithThrowable(ExperimentManager.logTag, ExperimentManager.strings[62], ex);
        }
        this.idSubmitter = idCallBuilder.build(configProvider.getSyncRegistry());
        // Gives the platform bridge a delegate that calls back into this manager.
        platformBridge.setDelegate(new ProviderDelegate(this));
        // The three sources are handed to the SnapshotManager in this order: the store, the
        // platform bridge's source, then the dispatcher.
        final List sources = new ArrayList();
        sources.add(new StoreSource(store));
        sources.add(platformBridge.getSource());
        sources.add(chainExecutor);
        this.experimentState = new SnapshotManager(eventSink, configSource, configSource2, sources, this, store, featureFlagStore, apiKey, userId, label, configProvider, platformBridge.getOptions());
        this.sessionController.attach(this);
        // Registers a SnapshotListener so changes in the snapshot manager reach this manager.
        this.experimentState.addObserver(new SnapshotListener(this));
        final ExperimentConfig storedConfig = eventSink.get();
        // With no stored config the manager starts with an empty participant set; otherwise the
        // stored set is reused and logged.
        if (storedConfig == null) {
            this.participantIds = new HashSet<Long>();
        }
        else {
            this.participantIds = storedConfig.getParticipantIds();
            Logger.infoAlways(ExperimentManager.logTag, ExperimentManager.strings[63] + this.participantIds.toString());
            if (flag) {
                int count = Logger.logCount;
                ++count;
                Logger.logCount = count;
                this.participantIds = new HashSet<Long>();
            }
        }
        // Initial refresh with the constructor's custom and initial attribute maps; completion is
        // handled by InitialRefreshCallback.
        this.refreshExperiments(map, map2);
    }

    private synchronized void refreshExperiments(final Map<String, Object> map, final Map<String, Object> map2) {
        // Every refresh started this way completes with an InitialRefreshCallback; scope changes
        // use refreshExperimentsWithCallback directly with a ScopeRefreshCallback.
        this.refreshExperimentsWithCallback(map, map2, new InitialRefreshCallback(this));
    }

    private synchronized void refreshExperimentsWithCallback(final Map<String, Object> map, final Map<String, Object> map2, final Runnable runnable) {
        // The non-short-circuit | makes both setAttributes calls run; with || the INITIAL map
        // would be skipped whenever the CUSTOM map changed something.
        final boolean changed = this.attributeStore.setAttributes(AttributeScope.CUSTOM, map) | this.attributeStore.setAttributes(AttributeScope.INITIAL, map2);
        final EventBatch batch = this.metricsRecorder.currentBatch();
        // The change flag and the batch captured now travel in RefreshResultHandler, and the
        // RequestContext reflects state at this moment; runWhenReady decides when the refresh
        // actually runs.
        this.experimentState.runWhenReady(batch, this.participantIds, this.buildExperimentSnapshot(), new RefreshResultHandler(this, changed, batch, runnable));
    }

    /**
     * Reached through runHandleRefreshResult after a refresh. Pushes the new snapshot into
     * resultStore, re-records enrollments when attributes changed, and uploads at once unless
     * nothing is new. Example: batch timestamp 100, last sent 120 and no pending events returns
     * without an upload; a timestamp of 130, or any pending event, calls uploadNow.
     */
    private synchronized void handleRefreshResult(final boolean attributesChanged, final EventBatch eventBatch) {
        final boolean flag = BaseEvent.flag;
        Logger.debug(ExperimentManager.logTag, ExperimentManager.strings[49]);
        final ExperimentData experimentRecordsState = this.getExperimentRecordsState();
        // The snapshot can be null before any config has arrived, so resultStore is only updated
        // when there is one.
        if (experimentRecordsState != null) {
            this.resultStore.update(experimentRecordsState);
        }
        // Changed attributes can change targeting, so the enrollment records are rebuilt from the
        // current enrolled ids and recorded again.
        if (attributesChanged) {
            final List<EnrollmentRecord> list = new LinkedList<EnrollmentRecord>();
            for (final Long id : this.getEnrolledIds()) {
                list.add(this.buildTestInfo(id.longValue()));
                if (flag) {
                    break;
                }
            }
            this.eventRecorder.recordEnrollments(this.getEnrolledIds(), list);
        }
        // A batch no newer than the last upload with an empty tracker queue has nothing to send.
        if (eventBatch.timestamp() <= this.metricsRecorder.lastSentTimestamp() && !this.eventRecorder.hasPendingEvents()) {
            return;
        }
        this.sessionController.uploadNow();
    }

    /**
     * Under the lock, hands the operation with the current batch, participant ids and a fresh
     * RequestContext to applyOrQueue; ignored after shutdown.
     */
    synchronized void applyRefreshResult(final Operation operation, final String s, final String s2, final boolean b) {
        if (this.shutdown) {
            return;
        }
        this.experimentState.applyOrQueue(operation, s, s2, b, this.metricsRecorder.currentBatch(), this.participantIds, this.buildExperimentSnapshot());
    }

    /**
     * Returns at once and does no shutdown check itself; an OperationTask holding the same four
     * arguments runs later on taskQueue.
     */
    void queueTrackEvent(final Operation operation, final String s, final String s2, final boolean b) {
        this.taskQueue.post(new OperationTask(this, operation, s, s2, b));
    }

    /**
     * Synchronous counterpart of queueTrackEvent: the update is handled now, under the lock, with
     * the current batch and context.
     */
    public synchronized void trackEvent(final Operation operation, final String s, final String s2) {
        if (this.shutdown) {
            return;
        }
        this.experimentState.handleUpdate(operation, s, s2, this.metricsRecorder.currentBatch(), this.participantIds, this.buildExperimentSnapshot());
    }

    public synchronized void trackEventObject(final Operation operation) {
        if (this.shutdown) {
            return;
        }
        this.experimentState.sendSnapshot(operation);
    }

    public synchronized void flushEvents() {
        if (this.shutdown) {
            return;
        }
        this.experimentState.scheduleFlush();
    }

    /**
     * Reached through runTrackEventWithFlag. Clears enrolledIds so later enrollments are recorded
     * again, records the current enrollments under a version, pushes the snapshot and batch into
     * the stores, refreshes session attributes, and finally schedules an upload, a refresh and the
     * processed-listener task.
     */
    private synchronized void trackEventWithFlag(final boolean unversioned, final EventBatch eventBatch) {
        final boolean flag = BaseEvent.flag;
        this.enrolledIds.clear();
        final List<EnrollmentRecord> list = new LinkedList<EnrollmentRecord>();
        for (final Long id : this.getEnrolledIds()) {
            list.add(this.buildTestInfo(id.longValue()));
            if (flag) {
                break;
            }
        }
        // Unversioned results are recorded under version -1.
        if (unversioned) {
            this.eventRecorder.recordVersionedEnrollments(-1, this.getEnrolledIds(), list);
        }
        if (!unversioned || flag) {
            // Uses the current config's task version, so a current config must exist on this path
            // or the call throws.
            final int version = this.getCurrentExperimentData().getTask().getVersion();
            this.eventRecorder.recordVersionedEnrollments(version, this.getEnrolledIds(), list);
        }
        this.resultStore.update(this.getExperimentRecordsState());
        this.metricsRecorder.applyBatch(eventBatch.getEventsById(), eventBatch.getEvents());
        Map<String, Object> sessionAttributes;
        // If reading the session throws, an empty map stands in so the rest of the round still
        // runs.
        try {
            sessionAttributes = this.session.getAll();
        }
        catch (RuntimeException ex) {
            Logger.errorWithThrowable(ExperimentManager.logTag, ExperimentManager.strings[30], ex);
            sessionAttributes = new HashMap<String, Object>();
        }
        // Enrollments are recorded again only when the session attributes actually changed.
        if (this.attributeStore.setAttributes(AttributeScope.SESSION, sessionAttributes)) {
            this.eventRecorder.recordEnrollments(this.getEnrolledIds(), list);
        }
        this.sessionController.scheduleUpload();
        this.scheduleRefreshTask();
        this.scheduleSyncTask();
    }

    final synchronized void scheduleRefreshTask() {
        // Runs a RefreshTask on the background pool; the caller does not wait for it.
        ThreadPools.background.submit(new RefreshTask(this));
    }

    final synchronized void scheduleSyncTask() {
        // Runs the processed-listener task on the background pool, after trackEventWithFlag has
        // updated the stores.
        ThreadPools.background.submit(new ProcessedListenersTask(this));
    }

    /**
     * Gathers session, public and private attributes, feature flags, state history, experiment
     * keys and store state into one RequestContext. The version is the current task's version, or
     * 0 when no config has arrived yet.
     */
    final synchronized RequestContext buildExperimentSnapshot() {
        int version = 0;
        if (this.getCurrentExperimentData() != null) {
            version = this.getCurrentExperimentData().getTask().getVersion();
        }
        return new RequestContext(this.session, this.getPublicAttributes(), this.getPrivateAttributes(), this.getFeatureFlags(), this.getStateHistory(), this.getExperimentKeys(), this.dataProvider.getState(), version);
    }

    /**
     * Adds the id, refreshes with empty attribute maps and then persists; if eventSink holds no
     * config, persistParticipants only logs and the change stays in memory.
     */
    public synchronized void addParticipant(final Long variantId) {
        if (this.shutdown) {
            return;
        }
        this.participantIds.add(variantId);
        this.refreshExperiments(Collections.EMPTY_MAP, Collections.EMPTY_MAP);
        this.persistParticipants();
    }

    /**
     * Same sequence as addParticipant; removing an id that is absent still triggers a refresh and
     * a persist.
     */
    public synchronized void removeParticipant(final Long variantId) {
        if (this.shutdown) {
            return;
        }
        this.participantIds.remove(variantId);
        this.refreshExperiments(Collections.EMPTY_MAP, Collections.EMPTY_MAP);
        this.persistParticipants();
    }

    /**
     * Empties the set, then refreshes and persists the empty set.
     */
    public synchronized void clearParticipants() {
        if (this.shutdown) {
            return;
        }
        this.participantIds.clear();
        this.refreshExperiments(Collections.EMPTY_MAP, Collections.EMPTY_MAP);
        this.persistParticipants();
    }

    public synchronized void addExperimentListener(final ExperimentChangeListener listener) {
        this.experimentListeners.add(listener);
    }

    public synchronized void addRunListener(final ParticipationListener listener) {
        this.runListeners.add(listener);
    }

    /**
     * Writes the in-memory participant set into a copy of the stored config; with no stored config
     * it logs an error and writes nothing.
     */
    public synchronized void persistParticipants() {
        if (this.shutdown) {
            return;
        }
        final ExperimentConfig config = this.eventSink.get();
        if (config == null) {
            Logger.error(ExperimentManager.logTag, ExperimentManager.strings[60]);
            return;
        }
        this.eventSink.set(config.withParticipantIds(this.participantIds));
    }

    /**
     * Stores a new session id from sessionIds in a copy of the stored config; does nothing but log
     * when no config is stored.
     */
    public synchronized void sendSessionStart() {
        if (this.shutdown) {
            return;
        }
        final ExperimentConfig config = this.eventSink.get();
        if (config == null) {
            Logger.error(ExperimentManager.logTag, ExperimentManager.strings[5]);
            return;
        }
        this.eventSink.set(config.withSessionId(this.sessionIds.newSessionId()));
    }

    /**
     * Null when no config is stored.
     */
    public synchronized Long getCurrentSessionId() {
        final ExperimentConfig config = this.eventSink.get();
        if (config != null) {
            return config.getSessionId();
        }
        return null;
    }

    // Outside the primary process the change is forwarded; otherwise it is added to the pending count,
    // and the snapshot manager resumes once that count is back to zero.
    private void onRetryCount(final Integer n) {
        Logger.debugLocal(ExperimentManager.logTag, ExperimentManager.strings[41] + n);
        // A non-primary process sends n to the primary through idSubmitter and returns, leaving
        // its own retryCount untouched.
        if (!this.configProvider.getSyncRegistry().isPrimary()) {
            this.idSubmitter.invoke(ExperimentManager.strings[39], n);
            if (!BaseEvent.flag) {
                return;
            }
        }
        // Example: calls with 1, 1, -1, -1 give 1, 2, 1, 0, and start runs only at the last one; a
        // first call with 0 starts it at once.
        this.retryCount += n.intValue();
        Logger.debugLocal(ExperimentManager.logTag, ExperimentManager.strings[40] + this.retryCount);
        if (this.retryCount != 0) {
            return;
        }
        // The method itself is not synchronized, so the lock is taken just for starting the
        // snapshot manager.
        synchronized (this) {
            this.experimentState.start();
        }
    }

    public void registerCallback(final LifecycleSource resultCallback) {
        // Attaches a ForegroundCounter to the given lifecycle source so its events reach this
        // manager.
        resultCallback.addListener(new ForegroundCounter(this));
    }

    /**
     * Passes the components to the tracker unless shut down; untrackKeys below is the reverse.
     */
    public void trackKeys(final List<Component> list) {
        if (this.shutdown) {
            return;
        }
        this.eventRecorder.addComponents(list);
    }

    public void untrackKeys(final List<Component> list) {
        if (this.shutdown) {
            return;
        }
        this.eventRecorder.removeComponents(list);
    }

    /**
     * Looks up s in the snapshot: the timestamps map gives the variant id, the variants map the
     * active state, and the fallback map the default state, which is logged and returned when
     * there is no active one. The finally block tells run listeners about the id whenever one was
     * found, even when the fallback or null is returned, and it runs after the lock is released.
     */
    public RawState getExperimentValue(final String s) {
        if (this.shutdown) {
            return null;
        }
        Long experimentId = null;
        try {
            synchronized (this) {
                final ExperimentData experimentRecordsState = this.getExperimentRecordsState();
                if (experimentRecordsState == null) {
                    return null;
                }
                experimentId = (Long) experimentRecordsState.getTimestamps().get(s);
                final RawState activeState = (RawState) experimentRecordsState.getVariants().get(s);
                if (activeState != null) {
                    return activeState;
                }
                final RawState defaultState = (RawState) experimentRecordsState.getFallbackVariants().get(s);
                if (defaultState != null) {
                    boolean logGeneric = true;
                    // A DefaultState fallback is logged with its own message.
                    if (defaultState instanceof DefaultState) {
                        Logger.debugAlways(ExperimentManager.logTag, ExperimentManager.strings[35] + VarKeyFormatter.format(s) + ExperimentManager.strings[38]);
                        logGeneric = BaseEvent.flag;
                    }
                    if (logGeneric) {
                        Logger.debugAlways(ExperimentManager.logTag, ExperimentManager.strings[36] + VarKeyFormatter.format(s) + ExperimentManager.strings[37]);
                    }
                }
                return defaultState;
            }
        }
        finally {
            if (experimentId != null) {
                this.notifyParticipantAdded(experimentId.longValue());
            }
        }
    }

    /**
     * Calls each run listener on the caller's thread; the copy-on-write list lets listeners be
     * added during the loop.
     */
    private void notifyParticipantAdded(final long variantId) {
        final boolean flag = BaseEvent.flag;
        for (final ParticipationListener listener : this.runListeners) {
            listener.onParticipated(variantId);
            if (flag) {
                break;
            }
        }
    }

    private void notifyEventListeners(final String s, final EventType eventType, final Map<String, Object> map) {
        final boolean flag = BaseEvent.flag;
        for (final ParticipationListener listener : this.runListeners) {
            listener.onEvent(s, eventType, map);
            if (flag) {
                break;
            }
        }
    }

    /**
     * Acts only when the snapshot's settings task is an Operation. The bridge is told on a first
     * run; the run listener is posted to taskQueue, so it runs later and outside this lock, and is
     * skipped when no listener is set or the variant is unknown.
     */
    private synchronized void notifyExperimentRun(final Long variantId, final boolean firstRun) {
        final ExperimentData experimentRecordsState = this.getExperimentRecordsState();
        if (experimentRecordsState == null) {
            return;
        }
        final Task task = experimentRecordsState.getSettings().getTask();
        if (task instanceof Operation) {
            final VariantRecord experimentRecord = ((Operation) task).findVariant(variantId.longValue());
            if (firstRun) {
                this.invokeBridgeRun(experimentRecord);
            }
            if (this.experimentRunListener == null || experimentRecord == null) {
                return;
            }
            this.taskQueue.post(new RunListenerTask(this, experimentRecord, firstRun));
        }
    }

    /**
     * The listener is read under the lock but called outside it, so listener code never runs while
     * holding this manager's lock.
     */
    private void dispatchRunListener(final VariantRecord variant, final boolean firstRun) {
        Apptimize.OnExperimentRunListener listener;
        synchronized (this) {
            listener = this.experimentRunListener;
        }
        if (listener != null) {
            listener.onExperimentRun(variant.getTestName(), variant.getVariantName(), firstRun);
        }
    }

    /**
     * Only keys present in both the timestamps map and the active variants map count;
     * fallback-only keys record nothing. Participation and run notification happen on every call,
     * but the metric, enrollment record, participation attributes and upload happen only the first
     * time enrolledIds accepts the id since it was last cleared.
     */
    public synchronized void markExperimentRun(final String s) {
        if (this.shutdown) {
            return;
        }
        final ExperimentData experimentRecordsState = this.getExperimentRecordsState();
        if (experimentRecordsState == null) {
            return;
        }
        final Long n = (Long) experimentRecordsState.getTimestamps().get(s);
        if (n == null) {
            return;
        }
        if (experimentRecordsState.getVariants().containsKey(s)) {
            final boolean firstRun = this.resultStore.recordParticipation(n.longValue(), this.getExperimentRecord(n.longValue()).getPhase());
            this.notifyExperimentRun(n, firstRun);
            if (this.enrolledIds.add(n)) {
                this.metricsRecorder.markEnrolled(n.longValue());
                this.eventRecorder.recordEnrollment(this.buildTestInfo(n.longValue()));
                this.recordVariantEnrollment(n.longValue());
                this.sessionController.scheduleUpload();
            }
        }
    }

    /**
     * Null when there is no current config or its task is not an Operation; otherwise whatever
     * findVariant returns for the id.
     */
    private VariantRecord getExperimentRecord(final long variantId) {
        final ExperimentConfig config = this.experimentState.getCurrentState();
        if (config == null) {
            return null;
        }
        final Task task = config.getTask();
        if (!(task instanceof Operation)) {
            return null;
        }
        return ((Operation) task).findVariant(variantId);
    }

    /**
     * Requires the variant to be found, since the record is read without a null check.
     */
    private EnrollmentRecord buildTestInfo(final long variantId) {
        final VariantRecord experimentRecord = this.getExperimentRecord(variantId);
        return new EnrollmentRecord(experimentRecord.getVariantId(), experimentRecord.getRevision(), experimentRecord.getPhase());
    }

    /**
     * A phase of -1 writes nothing. Otherwise the phase is stored in PARTICIPATION scope under two
     * keys, one built from variant id and revision (the same key getTestInfoMap reads back) and
     * one from test id and revision, unless both keys are already present.
     */
    private void recordVariantEnrollment(final long n) {
        final VariantRecord experimentRecord = this.getExperimentRecord(n);
        if (experimentRecord.getPhase() != -1) {
            final String s = "" + n + "" + experimentRecord.getRevision();
            final String s2 = "" + experimentRecord.getTestId() + "" + experimentRecord.getRevision();
            if (this.attributeStore.getAttribute(AttributeScope.PARTICIPATION, s) != null && this.attributeStore.getAttribute(AttributeScope.PARTICIPATION, s2) != null) {
                Logger.verboseAlways(ExperimentManager.logTag, ExperimentManager.strings[11]);
                return;
            }
            Logger.verboseAlways(ExperimentManager.logTag, ExperimentManager.strings[9] + s + ExperimentManager.strings[10] + s2 + ExperimentManager.strings[8] + String.valueOf(experimentRecord.getPhase()));
            // setAttributeForScope skips the refresh for PARTICIPATION scope, so these writes do
            // not start a refresh cycle.
            this.setAttributeForScope(AttributeScope.PARTICIPATION, s, new Integer(experimentRecord.getPhase()));
            this.setAttributeForScope(AttributeScope.PARTICIPATION, s2, new Integer(experimentRecord.getPhase()));
            if (BaseEvent.flag) {
                Logger.verboseAlways(ExperimentManager.logTag, ExperimentManager.strings[11]);
            }
        }
    }

    /**
     * Two locked sections. The first claims the id in enrolledIds; a repeat re-notifies a
     * non-first run when the id is still enrolled and returns before the try, so participation
     * listeners are not called. The second marks the metric, records enrollment, participation,
     * run and attributes when the snapshot manager lists the id, and schedules an upload either
     * way; the finally block then notifies listeners outside the lock even if an exception
     * escaped.
     */
    public void setParticipantEnrolled(final long variantId) {
        if (this.shutdown) {
            MethodTrace.trace(ExperimentManager.strings[2] + variantId);
            return;
        }
        MethodTrace.trace(ExperimentManager.strings[0] + variantId);
        synchronized (this) {
            if (!this.enrolledIds.add(variantId)) {
                MethodTrace.traceFormat(ExperimentManager.strings[4], Long.valueOf(variantId));
                if (this.getEnrolledIds().contains(variantId)) {
                    MethodTrace.traceFormat(ExperimentManager.strings[3], Long.valueOf(variantId));
                    this.notifyExperimentRun(Long.valueOf(variantId), false);
                }
                return;
            }
        }
        try {
            synchronized (this) {
                this.metricsRecorder.markEnrolled(variantId);
                if (this.getEnrolledIds().contains(variantId)) {
                    MethodTrace.traceFormat(ExperimentManager.strings[1], Long.valueOf(variantId));
                    this.eventRecorder.recordEnrollment(this.buildTestInfo(variantId));
                    final boolean firstRun = this.resultStore.recordParticipation(variantId, this.getExperimentRecord(variantId).getPhase());
                    this.notifyExperimentRun(Long.valueOf(variantId), firstRun);
                    this.recordVariantEnrollment(variantId);
                }
                this.sessionController.scheduleUpload();
            }
        }
        finally {
            this.notifyParticipantAdded(variantId);
        }
    }

    /**
     * Adds n to the metric and records it as an event whose attribute map carries n under a table
     * key; listeners are notified inside the lock here.
     */
    public void recordDoubleMetric(final String s, final double n) {
        if (this.shutdown) {
            return;
        }
        synchronized (this) {
            this.metricsRecorder.incrementMetric(s, n);
            final HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put(ExperimentManager.strings[53], n);
            this.eventRecorder.recordEvent(s, EventType.METRIC, hashMap);
            this.notifyEventListeners(s, EventType.METRIC, hashMap);
            this.sessionController.scheduleUpload();
        }
    }

    /**
     * Adds 1 to the metric and records an event with an empty attribute map.
     */
    public void recordMetric(final String s) {
        if (this.shutdown) {
            return;
        }
        synchronized (this) {
            this.metricsRecorder.incrementMetric(s, 1.0);
            final HashMap<String, Object> hashMap = new HashMap<String, Object>();
            this.eventRecorder.recordEvent(s, EventType.METRIC, hashMap);
            this.notifyEventListeners(s, EventType.METRIC, hashMap);
            this.sessionController.scheduleUpload();
        }
    }

    /**
     * A null name throws before anything is recorded. Listeners are notified first and outside the
     * lock; SYSTEM and INTERNAL events are recorded but never counted as metrics, while other
     * types are counted under the type's prefix plus the name from buildEventName.
     */
    public void recordEventWithAttributes(final String s, final EventType eventType, final Map<String, Object> map) {
        if (this.shutdown) {
            return;
        }
        if (s == null) {
            throw new NullPointerException(ExperimentManager.strings[50]);
        }
        this.notifyEventListeners(s, eventType, map);
        synchronized (this) {
            if (eventType != EventType.SYSTEM && eventType != EventType.INTERNAL) {
                this.metricsRecorder.incrementMetric(eventType.getV3Prefix() + buildEventName(s, eventType, map), 1.0);
            }
            this.eventRecorder.recordEvent(s, eventType, map);
            this.sessionController.scheduleUpload();
        }
    }

    // Only VIEW and INTERACTION events get a name built from their attributes.
    private static String buildEventName(final String s, final EventType eventType, final Map<String, Object> map) {
        final boolean flag = BaseEvent.flag;
        // For VIEW and INTERACTION the input name s is never used; the name is assembled from
        // attribute values picked by table keys, and a table separator is added only when
        // something already precedes the next piece. The map must be non-null for these types.
        if (eventType != EventType.VIEW && eventType != EventType.INTERACTION) {
            return s;
        }
        String string = "";
        if (map.containsKey(ExperimentManager.strings[25])) {
            string = string + map.get(ExperimentManager.strings[20]);
        }
        boolean checkSecondPair = true;
        if (ExperimentManager.strings[16].equals(map.get(ExperimentManager.strings[29]))) {
            checkSecondPair = false;
            if (map.containsKey(ExperimentManager.strings[27])) {
                if (string.length() > 0) {
                    string = string + ExperimentManager.strings[21];
                }
                string = string + map.get(ExperimentManager.strings[14]);
                checkSecondPair = flag;
            }
        }
        // The second pair is considered only when the first comparison did not match.
        if (checkSecondPair && ExperimentManager.strings[22].equals(map.get(ExperimentManager.strings[15])) && map.containsKey(ExperimentManager.strings[17])) {
            if (string.length() > 0) {
                string = string + ExperimentManager.strings[26];
            }
            string = string + map.get(ExperimentManager.strings[18]);
        }
        // Without this key the name built so far is returned; with it, a non-empty name gets a
        // separator and one value, while an empty name gets a different value instead.
        if (!map.containsKey(ExperimentManager.strings[24])) {
            return string;
        }
        if (string.length() > 0) {
            string = string + ExperimentManager.strings[19] + map.get(ExperimentManager.strings[23]) + "";
            if (!flag) {
                return string;
            }
        }
        string = string + map.get(ExperimentManager.strings[28]);
        return string;
    }

    /**
     * Records a data entry and schedules an upload; no metric is changed and no listener is
     * notified.
     */
    public void recordEventData(final String s, final Map<String, Object> map) {
        if (this.shutdown) {
            return;
        }
        synchronized (this) {
            this.eventRecorder.recordData(s, map);
            this.sessionController.scheduleUpload();
        }
    }

    /**
     * Adds 1 to the metric on each call as recordMetric does, but notifies listeners before taking
     * the lock.
     */
    public void recordMetricOnce(final String s) {
        if (this.shutdown) {
            return;
        }
        final HashMap<String, Object> hashMap = new HashMap<String, Object>();
        this.notifyEventListeners(s, EventType.METRIC, hashMap);
        synchronized (this) {
            this.metricsRecorder.incrementMetric(s, 1.0);
            this.eventRecorder.recordEvent(s, EventType.METRIC, hashMap);
            this.sessionController.scheduleUpload();
        }
    }

    /**
     * setMetric replaces the metric value instead of adding to it; the event carries the value
     * under a table key.
     */
    public void recordMetricValue(final String s, final double n) {
        if (this.shutdown) {
            return;
        }
        synchronized (this) {
            this.metricsRecorder.setMetric(s, n);
            final HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put(ExperimentManager.strings[12], n);
            this.eventRecorder.recordEvent(s, EventType.METRIC, hashMap);
            this.notifyEventListeners(s, EventType.METRIC, hashMap);
            this.sessionController.scheduleUpload();
        }
    }

    /**
     * Reads config, batch, attributes, pending events and upload targets under the lock, then
     * uploads outside it so the network call does not block other calls on this manager.
     */
    public void sendPendingEvents() {
        if (this.shutdown) {
            return;
        }
        final ExperimentConfig config;
        final EventBatch batch;
        final Map<String, Object> attributes;
        final Map<String, Object> publicAttributes;
        final long lastSent;
        final List pendingEvents;
        final List uploadTargets;
        synchronized (this) {
            config = this.experimentState.getCurrentState();
            if (config == null) {
                Logger.info(ExperimentManager.logTag, ExperimentManager.strings[6]);
                return;
            }
            batch = this.metricsRecorder.currentBatch();
            attributes = this.attributeStore.snapshotAttributes();
            publicAttributes = this.attributeStore.getPublicAttributes();
            lastSent = this.metricsRecorder.lastSentTimestamp();
            pendingEvents = this.eventRecorder.getPendingEvents();
            uploadTargets = config.getTask().getUploadTargets();
            // Null or empty upload targets log a message and nothing is sent.
            if (uploadTargets == null || uploadTargets.size() == 0) {
                Logger.info(ExperimentManager.logTag, ExperimentManager.strings[7]);
                return;
            }
        }
        final HttpURLConnection connection = this.sessionController.upload(uploadTargets, config, batch, attributes, publicAttributes, lastSent, pendingEvents, this.getExperimentRecordsState());
        // Only a returned connection marks the batch sent and passes the response to the tracker;
        // a null result leaves both unmarked.
        if (connection != null) {
            this.metricsRecorder.markSent(batch);
            this.eventRecorder.handleResponse(pendingEvents, connection);
        }
    }

    /**
     * The flag is set first so calls arriving concurrently stop at their early checks; nothing in
     * this class sets it back to false.
     */
    public synchronized void shutdownManager() {
        this.shutdown = true;
        this.eventRecorder.shutdown();
        this.metricsRecorder.shutdown();
        this.sessionController.shutdown();
    }

    /**
     * Empty list when shut down or when no snapshot exists; otherwise the snapshot's rules list.
     */
    public synchronized List<ScreenConfig> getExperimentList() {
        if (this.shutdown) {
            return new ArrayList<ScreenConfig>();
        }
        final ExperimentData data = this.experimentState.getSnapshot();
        if (data == null) {
            return new ArrayList<ScreenConfig>();
        }
        return data.getRules();
    }

    public synchronized ExperimentConfig getCurrentExperimentData() {
        return this.experimentState.getCurrentState();
    }

    public synchronized void setAttribute(final String s, final Object o) {
        this.setAttributeForScope(AttributeScope.CUSTOM, s, o);
    }

    public synchronized void setAttributeForScope(final AttributeScope scope, final String s, final Object o) {
        this.setAttributesForScope(scope, new SingleEntryMap(s, o));
    }

    /**
     * A refresh follows only when something changed and the scope is not PARTICIPATION, so the
     * participation bookkeeping in recordVariantEnrollment never triggers one.
     */
    public synchronized void setAttributesForScope(final AttributeScope scope, final Map<String, Object> map) {
        if (this.shutdown) {
            return;
        }
        final boolean changed = this.attributeStore.setAttributes(scope, map);
        if (!changed || scope == AttributeScope.PARTICIPATION) {
            return;
        }
        this.notifyRefreshed(ExperimentManager.strings[48]);
    }

    public synchronized void clearScope(final AttributeScope scope) {
        this.clearScopes(Arrays.asList(new AttributeScope[]{scope}));
    }

    /**
     * notifyRefreshed runs after clearing whether or not any scope held entries.
     */
    public synchronized void clearScopes(final List<AttributeScope> list) {
        final boolean flag = BaseEvent.flag;
        if (this.shutdown) {
            return;
        }
        for (final AttributeScope scope : list) {
            this.attributeStore.clearScope(scope);
            if (flag) {
                break;
            }
        }
        this.notifyRefreshed(ExperimentManager.strings[13]);
    }

    /**
     * Refreshes only when a current config with an Operation task exists; s travels to the
     * ScopeRefreshCallback.
     */
    private synchronized void notifyRefreshed(final String s) {
        final ExperimentConfig config = this.experimentState.getCurrentState();
        if (config == null || !(config.getTask() instanceof Operation)) {
            return;
        }
        this.refreshExperimentsWithCallback(Collections.EMPTY_MAP, Collections.EMPTY_MAP, new ScopeRefreshCallback(this, s));
    }

    /**
     * A missing class is logged as info and a missing method as an error; in both cases at least
     * one method field stays null, so invokeBridgeRun does nothing.
     */
    private synchronized void initBridge() {
        try {
            final Class<?> forName = Class.forName(ExperimentManager.strings[42]);
            this.bridgeSetMethod = forName.getDeclaredMethod(ExperimentManager.strings[45], String.class, Map.class);
            this.bridgeGetMethod = forName.getDeclaredMethod(ExperimentManager.strings[47], String.class, String[].class);
            Logger.infoAlways(ExperimentManager.logTag, ExperimentManager.strings[46]);
        }
        catch (ClassNotFoundException ex2) {
            Logger.infoAlways(ExperimentManager.logTag, ExperimentManager.strings[44]);
        }
        catch (NoSuchMethodException ex) {
            Logger.errorAlways(ExperimentManager.logTag, ExperimentManager.strings[43]);
        }
    }

    /**
     * Calls both static bridge methods with a null receiver: first with a map naming this run's
     * test, variant and their combination, then with an array of test plus variant names for every
     * participated test in getTestInfoMap. Only reflective access and invocation exceptions are
     * caught and logged; other exceptions reach the caller.
     */
    public synchronized void invokeBridgeRun(final VariantRecord variant) {
        final boolean flag = BaseEvent.flag;
        if (this.bridgeSetMethod == null || this.bridgeGetMethod == null || !this.reflectionEnabled) {
            return;
        }
        try {
            final String name = ExperimentManager.strings[57];
            final String testName = variant.getTestName();
            final String variantName = variant.getVariantName();
            final HashMap<String, Object> hashMap = new HashMap<String, Object>();
            hashMap.put(ExperimentManager.strings[59], variant.getTestName());
            hashMap.put(ExperimentManager.strings[56], variant.getVariantName());
            hashMap.put(ExperimentManager.strings[58], testName + "" + variantName);
            this.bridgeSetMethod.invoke(null, name, hashMap);
            final Map<String, ApptimizeTestInfo> testInfoMap = this.getTestInfoMap();
            final ArrayList<String> list = new ArrayList<String>();
            for (final String key : testInfoMap.keySet()) {
                final ApptimizeTestInfo apptimizeTestInfo = testInfoMap.get(key);
                if (apptimizeTestInfo.userHasParticipated()) {
                    list.add(apptimizeTestInfo.getTestName() + "" + apptimizeTestInfo.getEnrolledVariantName());
                }
                if (flag) {
                    break;
                }
            }
            this.bridgeGetMethod.invoke(null, name, list.toArray(new String[list.size()]));
        }
        catch (IllegalAccessException ex) {
            Logger.errorAlways(ExperimentManager.logTag, ExperimentManager.strings[54]);
        }
        catch (InvocationTargetException ex) {
            Logger.errorAlways(ExperimentManager.logTag, ExperimentManager.strings[55]);
        }
    }

    /**
     * Builds an unmodifiable map keyed by test name from the enrolled ids, so two enrolled
     * variants of one test leave only the later one. Enrolled and start dates are null when
     * unknown, and the stored phase defaults to 0 when no PARTICIPATION attribute exists for the
     * id and revision.
     */
    public synchronized Map<String, ApptimizeTestInfo> getTestInfoMap() {
        final boolean flag = BaseEvent.flag;
        final HashMap<String, ApptimizeTestInfo> hashMap = new HashMap<String, ApptimizeTestInfo>();
        final ExperimentConfig config = this.experimentState.getCurrentState();
        if (config == null) {
            return Collections.unmodifiableMap(hashMap);
        }
        final Task task = config.getTask();
        if (!(task instanceof Operation)) {
            return Collections.unmodifiableMap(hashMap);
        }
        final Operation operation = (Operation) task;
        final Map participationTimes = this.resultStore.getParticipationTimes();
        for (final Long id : this.getEnrolledIds()) {
            final VariantRecord variant = operation.findVariant(id.longValue());
            if (variant == null) {
                Logger.errorAlways(ExperimentManager.logTag, ExperimentManager.strings[52] + id + ExperimentManager.strings[51]);
                if (!flag) {
                    continue;
                }
            }
            Date enrolledDate = null;
            // The participation time comes from resultStore and is read as milliseconds for Date.
            if (participationTimes.containsKey(id)) {
                enrolledDate = new Date(((Long) participationTimes.get(id)).longValue());
            }
            Date startDate = null;
            if (variant.getStartTime() != null) {
                startDate = new Date(variant.getStartTime().longValue());
            }
            final String string = "" + id + "" + variant.getRevision();
            Integer phase = (Integer) this.attributeStore.getAttribute(AttributeScope.PARTICIPATION, string);
            if (phase == null) {
                phase = 0;
            }
            final ApptimizeTestInfo apptimizeTestInfo = new ApptimizeTestInfo(variant.getTestName(), variant.getTestId(), variant.getVariantName(), id, startDate, enrolledDate, this.resultStore.hasParticipated(id.longValue()), variant.getRevision(), variant.getPhase(), phase);
            hashMap.put(variant.getTestName(), apptimizeTestInfo);
            if (flag) {
                break;
            }
        }
        return Collections.unmodifiableMap(hashMap);
    }

    /**
     * Builds one unmodifiable four-entry map per variant of the current Operation task, keyed by
     * variant id; empty when there is no config or the task is not an Operation.
     */
    public synchronized Map<Long, Map<String, Object>> getExperimentDataMap() {
        final boolean flag = BaseEvent.flag;
        final HashMap<Long, Map<String, Object>> hashMap = new HashMap<Long, Map<String, Object>>();
        final ExperimentConfig config = this.experimentState.getCurrentState();
        if (config == null) {
            return Collections.unmodifiableMap(hashMap);
        }
        final Task task = config.getTask();
        if (!(task instanceof Operation)) {
            return Collections.unmodifiableMap(hashMap);
        }
        for (final VariantRecord variant : ((Operation) task).getVariants()) {
            final HashMap<String, Object> hashMap2 = new HashMap<String, Object>();
            hashMap2.put(ExperimentManager.strings[33], variant.getVariantId());
            hashMap2.put(ExperimentManager.strings[31], variant.getVariantName());
            hashMap2.put(ExperimentManager.strings[34], variant.getTestId());
            hashMap2.put(ExperimentManager.strings[32], variant.getTestName());
            hashMap.put(variant.getVariantId(), Collections.unmodifiableMap(hashMap2));
            if (flag) {
                break;
            }
        }
        return Collections.unmodifiableMap(hashMap);
    }

    /**
     * On a real change the new id goes to the tracker and snapshot manager, then seven scopes are
     * cleared, which starts a refresh; PARTICIPATION is not among them, so stored participation
     * phases are kept.
     */
    public synchronized void setUserId(final String s) {
        if (!DeviceId.equal(this.userId, s)) {
            this.userId = s;
            this.eventRecorder.setUserId(s);
            this.experimentState.setUserKey(s);
            this.clearScopes(Arrays.asList(new AttributeScope[]{AttributeScope.SESSION, AttributeScope.CUSTOM, AttributeScope.DEVICE, AttributeScope.APPLICATION, AttributeScope.LOCATION, AttributeScope.PLATFORM, AttributeScope.INITIAL}));
        }
    }

    public String getUserId() {
        return this.userId;
    }

    public String getApiKey() {
        return this.apiKey;
    }

    public void setRunListener(final Apptimize.OnExperimentRunListener experimentRunListener) {
        this.experimentRunListener = experimentRunListener;
    }

    public void addProcessedListener(final Apptimize.OnExperimentsProcessedListener onExperimentsProcessedListener) {
        this.processedListeners.add(onExperimentsProcessedListener);
    }

    public void removeProcessedListener(final Apptimize.OnExperimentsProcessedListener onExperimentsProcessedListener) {
        this.processedListeners.remove(onExperimentsProcessedListener);
    }

    /**
     * The snapshot manager's enrolled keys, distinct from the enrolledIds field, which only tracks
     * what was recorded this round.
     */
    final synchronized Set<Long> getEnrolledIds() {
        return this.experimentState.getKeys();
    }

    public synchronized Session getUserAttributes() {
        return this.session;
    }

    public synchronized ExperimentData getExperimentRecordsState() {
        return this.experimentState.getSnapshot();
    }

    /**
     * An unmodifiable view over the store's public attributes; getPrivateAttributes below returns
     * the store's map without that wrapper.
     */
    public synchronized Map<String, Object> getPublicAttributes() {
        return Collections.unmodifiableMap(this.attributeStore.getPublicAttributes());
    }

    public synchronized Map<String, Object> getPrivateAttributes() {
        return this.attributeStore.getPrivateAttributes();
    }

    public synchronized Map<String, Object> getAttributesByKey(final EntryFilter entryFilter) {
        return this.attributeStore.filterAttributes(entryFilter);
    }

    public synchronized Map<String, Object> getAttributesForScope(final AttributeScope scope) {
        return this.attributeStore.getScopeAttributes(scope);
    }

    public synchronized Map<String, Boolean> getFeatureFlags() {
        return Collections.unmodifiableMap(this.featureFlagStore.getFlags());
    }

    public synchronized Map<String, Set<String>> getExperimentKeys() {
        return Collections.unmodifiableMap(this.platformBridge.getExperimentKeys());
    }

    public synchronized List<Map<String, Object>> getStateHistory() {
        return Collections.unmodifiableList(this.experimentCache.getHistory());
    }

    /**
     * Static helper that reads one scope from any AttributeManager, not only this manager's store.
     */
    public static Map<String, Object> getScopedAttributes(final AttributeManager attributeManager, final AttributeScope scope) {
        return attributeManager.getScopeAttributes(scope);
    }

    // Entry points for the helper classes that call back into this manager.
    static void runTrackEventWithFlag(final ExperimentManager manager, final boolean unversioned, final EventBatch eventBatch) {
        manager.trackEventWithFlag(unversioned, eventBatch);
    }

    static void runHandleRefreshResult(final ExperimentManager manager, final boolean attributesChanged, final EventBatch eventBatch) {
        manager.handleRefreshResult(attributesChanged, eventBatch);
    }

    static void runOnRetryCount(final ExperimentManager manager, final Integer n) {
        manager.onRetryCount(n);
    }

    static void runRefreshExperiments(final ExperimentManager manager, final Map map, final Map map2) {
        manager.refreshExperiments(map, map2);
    }

    static void runDispatchRunListener(final ExperimentManager manager, final VariantRecord variant, final boolean firstRun) {
        manager.dispatchRunListener(variant, firstRun);
    }

    static EnrollmentRecord runBuildTestInfo(final ExperimentManager manager, final long variantId) {
        return manager.buildTestInfo(variantId);
    }
}
