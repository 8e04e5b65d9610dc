/*
 * Holds the experiment snapshot that configures the SDK and switches among three StateHolder
 * references: the original holder passed in, a pending holder built from a second ConfigSource,
 * and current, which points at one of them. Incoming operations go through applyOrQueue, which
 * uses isNewer to decide whether to run them through the listener chain or only record their
 * metadata on current. applyUpdate drops stale versions and passes the rest to processUpdate,
 * which evaluates conditions, builds states, screens and run keys, saves a config through Store
 * and keeps the result as an ExperimentData. sendSnapshot commits the pending holder, and
 * rollbackOnFailure falls back to the original holder on the second failure. Results go out
 * through an EventBridge, each emission tagged with the Adler32 checksum of the current variant
 * ids and counter names.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Adler32;

import org.json.JSONException;

/***
 * SnapshotManager manages the stored snapshot and applies updates received from the server.  It keeps a pending and
 * an original snapshot and switches between them when a new snapshot arrives or when updates keep failing.
 */
public class SnapshotManager implements SyncedComponent {

    static final String TAG = SnapshotManager.class.getSimpleName();

    /**
     * Lookup table filled once by the static initializer; entries are used by index as log
     * messages and as bridge method and event names.
     */
    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        String[] encoded = new String[] {
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        strings = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            // Each entry is decoded independently, so the table keeps the same length and order as
            // the encoded array.
            strings[index] = decode(encoded[index]);
        }
    }

    /**
     * Reverses the character transform used for the table by XOR-ing every char with a mask chosen
     * by its position modulo 5. For example, position 7 gives 7 % 5 = 2 and uses the third mask,
     * and position 5 wraps back to the first. Applying the same XOR twice restores the input, and
     * the result is interned so equal entries share one instance.
     */
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int mask;
            switch (position % 5) {
                case 0:
                    mask = 74;
                    break;
                case 1:
                    mask = 98;
                    break;
                case 2:
                    mask = 99;
                    break;
                case 3:
                    mask = 102;
                    break;
                default:
                    mask = 18;
                    break;
            }
            chars[position] = (char) (chars[position] ^ mask);
        }
        return new String(chars).intern();
    }

    /**
     * Application key handed to PipelineVisitor while the main pipeline is built.
     */
    final private String appKey;
    /**
     * Receives the config that ConfigBuilder produces at the end of processUpdate.
     */
    private final Store store;


    /**
     * Stamped into every ExperimentConfig built by handleUpdate and applyOrQueue.
     */
    private final String clientId;
    /**
     * Listener chain run before an update is applied or announced; it is turned into a LinkedNode
     * list afresh on each dispatch, so it is read at call time.
     */
    private final List<Dispatcher> listeners;
    /**
     * Receives track events when a snapshot is committed or reverted.
     */
    private final ExperimentManager dispatcher;
    /**
     * Read in runWhenReady to reload the stored ExperimentData.
     */
    private ConfigSource source;
    /**
     * Updated from each snapshot's settings before its flags feed the evaluation context.
     */
    private final Settings settings;
    /**
     * User key passed to PipelineVisitor; replaced through setUserKey.
     */
    private String userKey;

    /**
     * Set once at the end of the constructor; every later emit goes through it, so no emit may run
     * before the constructor finishes.
     */
    private EventBridge bridge;

    // This is the snapshot that is presently configuring the SDK.
    StateHolder current;

    // Pending and original copies of the incoming snapshot.
    private final StateHolder pending;
    /**
     * Set to the same holder as the initial current, so isPending is false until current is moved
     * to another holder.
     */
    private final StateHolder original;

    public SnapshotManager(final StateHolder currentSnapshot, ConfigSource config, ConfigSource originalConfig, List<Dispatcher> listeners, ExperimentManager dispatcher, Store store, Settings settings, String appKey, String userKey, String clientId, EvalContext sdk, DeviceTags deviceInfo) {

        // current and original start out as the same reference. isPending compares references, so
        // this is what makes a fresh instance non-pending.
        this.current = currentSnapshot;
        this.original = currentSnapshot;
        this.source = config;
        this.listeners = listeners;
        this.dispatcher = dispatcher;
        this.store = store;
        this.settings = settings;

        this.appKey = appKey;
        this.clientId = clientId;
        this.sdk = sdk;
        this.deviceInfo = deviceInfo;
        // Set before binding so userKey is not null while the bridge is being wired.
        setUserKey(userKey);

        Logger.info(TAG, strings[6]);

        // If the second source already holds state, that state becomes current and the instance
        // starts out pending, with the pending copy persisted at once.
        pending = new StateHolder(originalConfig, sdk, true);
        if (pending.get() != null) {
            current = pending;
            pending.persist();
        }

        // Registers three callbacks by reflection. The first lookup expects four Maps, two Sets
        // and a List, the same shape as restoreSnapshot's parameters and as the payload
        // saveSnapshot emits.
        MethodBinder binder = new MethodBinder(this);
        try {
            binder

                             .registerMethod(
                                     strings[4],
                                     SnapshotManager.class.getDeclaredMethod(
                                             "",
                                             Map.class, Map.class, Map.class, Map.class, Set.class, Set.class, List.class))

                            .registerMethod(strings[5],
                                    SnapshotManager.class.getDeclaredMethod(
                                            ""))

                            .registerMethod(
                                    strings[3],
                                    SnapshotManager.class.getDeclaredMethod(
                                            "",Map.class));
        } catch (NoSuchMethodException noSuchMethodException) {
            // A failed lookup is only logged, so binding still runs with the methods registered so
            // far.
            Logger.errorAlwaysWithThrowable(TAG, strings[2], noSuchMethodException);
        }
        bridge = binder.bind(sdk.getSyncRegistry());

        setUserKey(userKey);
    }

    @Override
    public synchronized long computeChecksum() {
        Adler32 hash = new Adler32();

        Set<Long> currentVariantIds = new HashSet<Long>();
        Set<String> currentCounterNames = new HashSet<String>();
        if (snapshot != null) {
            currentVariantIds = snapshot.getIds();
            currentCounterNames = snapshot.getNames();
        }

        Crypto.updateWithLong(hash, Crypto.checksum(currentVariantIds));
        Crypto.updateWithLong(hash, Crypto.checksum(currentCounterNames));

        return hash.getValue();
    }

    @Override
    public void stop()
    {
    }

    @Override
    public void start()
    {
    }

    @Override
    public void flush()
    {
    }

    /**
     * While nothing is pending, the update goes through applyOrQueue without forcing. While a
     * snapshot is pending, it is recorded on the original holder instead, so it survives a later
     * revertToOriginal.
     */
    public synchronized void handleUpdate(Operation operation, String primaryKey, String secondaryKey, EventBatch batch, Set<Long> variantIds, RequestContext configSnapshot) {
        boolean flag = BaseEvent.flag;

        try {
            if (!isPending()) {
                this.applyOrQueue(operation, primaryKey, secondaryKey, false, batch, variantIds, configSnapshot);
                // When BaseEvent.flag is set, control does not return here and falls through, so
                // the update is recorded on the original holder as well.
                if (!flag)
                    return;
            }
        } catch (ClassCastException ce) {
            throw ce;
        }

        // While a snapshot is pending, the update is recorded on the original snapshot.
        ExperimentConfig current = new ExperimentConfig(clientId, primaryKey, secondaryKey, sdk.getTaskRunner().now(), operation, variantIds, DeviceId.get());

        original.set(current);
    }

    /**
     * Has three outcomes. An Operation in the current state is applied through the listener chain
     * by an UpdateApplier. Any other stored task causes the ExperimentData to be reloaded from
     * source, and readiness is announced through a ReadyNotifier. With no stored state, runnable
     * runs directly on the calling thread.
     */
    public synchronized void runWhenReady(EventBatch batch, final Set<Long> forcedIds, final RequestContext context, final Runnable runnable) {
        boolean flag = BaseEvent.flag;
        final ExperimentConfig currentState = current.get();
        if (currentState != null) {
            final Task task = currentState.getTask();
            try {
                if (task instanceof Operation) {
                    runWithListeners(task, new UpdateApplier(this, task, batch, currentState, forcedIds, context, runnable));
                    if (!flag) {
                        return;
                    }
                }
            } catch (ClassCastException ce) {
                throw ce;
            }

            // Allow disk writes on this thread while loading the stored snapshot
            StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
            try {
                snapshot = SnapshotLoader.load(
                        source.read(),
                        sdk
                );
            }
            finally {
                StrictMode.setThreadPolicy(old);
            }

            runWithListeners(task, new ReadyNotifier(this, runnable));
            if (!flag) {
                return;
            }
        }
        // No stored snapshot state.
        Logger.debugAlways(TAG, strings[13]);
        runnable.run();
    }

    /**
     * Discards an update only when the current task's version is strictly greater. With current
     * version 5, an update of version 4 is dropped, while version 5 or 6 is processed. The update
     * is then cast to Operation, so a Task of any other type throws ClassCastException.
     */
    synchronized void applyUpdate(final Task update, EventBatch batch, ExperimentConfig configKeys, Set<Long> currentVariantIds, RequestContext variantKeys) {
        final ExperimentConfig currentState = this.getCurrentState();
        try {
            if (currentState != null && currentState.getTask().getVersion() > update.getVersion()) {
                return;
            }
        } catch (ClassCastException ce) {
            throw ce;
        }
        this.processUpdate((Operation)update, batch, configKeys, currentVariantIds, variantKeys);
    }

    public void setUserKey(String key) {
            this.userKey = key;
    }

    /**
     * Wraps a listener chain and a continuation in a PreprocessorTask; used by dispatchWith for
     * incoming operations.
     */
    static Runnable newNotifyTask(Task task, LinkedNode<Dispatcher> l, Runnable then) {
        return new PreprocessorTask(l, then, task);
    }

    /**
     * Wraps a listener chain and a continuation in a DispatchTask; used by runWithListeners when a
     * stored state is applied or announced.
     */
    static Runnable newDispatchTask(Task task, LinkedNode<Dispatcher> l, Runnable then) {
        return new DispatchTask(l, then, task);
    }

    private void dispatchWith(Task task, Runnable then) {
        newNotifyTask(task, LinkedNode.fromList(listeners), then).run();
    }

    private void runWithListeners(Task update, Runnable then) {
        newDispatchTask(update, LinkedNode.fromList(listeners), then).run();
    }

    /**
     * Counts rollbackOnFailure calls made while pending; only sendSnapshot resets it to zero.
     */
    private int failureCount = 0;
    
    /**
     * Acts only when the sync registry is enabled and a snapshot is pending. The first failure
     * persists the pending state. The second reverts to the original holder, which makes isPending
     * false, so later calls return before counting. Counts above 2 cannot arise, because the
     * revert ends the pending phase.
     */
    void rollbackOnFailure() {
        boolean flag = BaseEvent.flag;
        try {
            if (!sdk.getSyncRegistry().isEnabled()) {
                return;
            }
        } catch (ClassCastException ce) {
            throw ce;
        }
        boolean flag2;
        try {
            flag2 = this.isPending();
        } catch (ClassCastException ce) {
            throw ce;
        }
        try {
            if (!flag2) {
                return;
            }
        } catch (ClassCastException ce) {
            throw ce;
        }
        try {
            ++this.failureCount;
        } catch (ClassCastException ce) {
            throw ce;
        }
        // With failureCount at 2 after a revert and BaseEvent.flag set, the check below returns,
        // so nothing is persisted.
        if (this.failureCount == 2) {
            this.revertToOriginal();
            if (!flag) {
                return;
            }
        }
        try {
            if (this.failureCount != 1) {
                return;
            }
        } catch (ClassCastException ce) {
            throw ce;
        }
        this.current.persist();
    }

    /**
     * Finalizes the transition from a pending to a ready snapshot
     */
    public void sendSnapshot(Operation update) {
        // The swap, the persist and the commit happen under the lock, so readers never see current
        // pointing at an uncommitted pending holder. The dispatcher call and the emit run after
        // the lock is released.
        synchronized (this) {
            this.failureCount = 0;
            Logger.info(TAG, strings[9]);
            this.current = this.pending;
            current.persist();
            current.commit();
        }
        dispatcher.queueTrackEvent(update, "", null, true);

        try {
            // computeChecksum takes the lock again, so the checksum reflects whatever snapshot is
            // current when it runs.
            bridge.emit(strings[7], computeChecksum(), ValueComparer.toMap(update.toJson()));
        } catch (JSONException exc) {
            // A JSON failure only skips the emit; the commit above has already happened.
            Logger.warningAlwaysWithThrowable(TAG, strings[8], exc);
            sdk.getErrorReporter().report(ErrorCode.JSON_ERROR, exc);
        }
    }


    /**
     * Persists the outgoing holder before switching to original, so the abandoned state is kept in
     * storage. A track event is queued only when the restored task is an Operation; a null state
     * gives a null task, which fails the instanceof check.
     */
    public void revertToOriginal() {

        // This local snapshot shadows the field of the same name and is passed unchanged to the
        // emit below.
        Task task = null, snapshot = null;
        ExperimentConfig state;
        synchronized (this) {
            current.persist();
            current = original;
            state = current.get();
            if (state != null) {
                task = state.getTask();
            }
        }
        try {
            if (task instanceof Operation) {
                dispatcher.queueTrackEvent(
                        (Operation) task, state.getPrimaryKey(), state.getSecondaryKey(), true
                );
            }
        } catch (ClassCastException e) {
           throw e;
        }

        bridge.emit(strings[17], computeChecksum(), snapshot);
    }


    /**
     * Applies a raw snapshot map, or reverts to the original snapshot when the map is null.
     * @param rawState the snapshot as a map, or null
     */
    public void handleRawUpdate(final Map<Object, Object> rawState) {
        // A null map means revert. When BaseEvent.flag is set, control continues to the parse
        // below.
        if (rawState == null) {
            this.revertToOriginal();
            if (!BaseEvent.flag) {
                return;
            }
        }
        Operation snapshot = null;
        // A parse failure is logged and reported, snapshot stays null, and nothing is committed.
        try {
            snapshot = Operation.fromJson(
                    ValueComparer.toJsonObject(rawState),
                    sdk
            );
        } catch (JSONException exception) {
            Logger.warningAlwaysWithThrowable(TAG, strings[14], exception);
            sdk.getErrorReporter().report(ErrorCode.JSON_ERROR, exception);
        }

        if (snapshot != null) {
            sendSnapshot(snapshot);
        }
    }


    /**
     * With force false, isNewer decides. A newer snapshot is dispatched through the listener chain
     * with its version captured up front. An older or equivalent one only replaces the metadata on
     * current, without any processing. For example, the same version, primary key and identity on
     * an existing Operation leads to current.set.
     */
    synchronized void applyOrQueue(final Operation snapshot, String primaryKey, String secondaryKey, boolean force, EventBatch batch, final Set<Long> forcedIds, final RequestContext configSnapshot) {

        ExperimentConfig currentState = current.get();
        // Built before the decision so the same timestamp and device id are used on both paths.
        ExperimentConfig upstream = new ExperimentConfig(this.clientId, primaryKey, secondaryKey, sdk.getTaskRunner().now(), snapshot, forcedIds, DeviceId.get());
        boolean flag;
        try {
            if (!force) {
                flag = isNewer(currentState, upstream);
            } else {
                flag = true;
            }
        } catch (ClassCastException ce) {
            throw ce;
        }
        if (flag) {
            final int snapshotVersion = snapshot.getVersion();
            dispatchWith(snapshot, new PendingUpdateTask(this, snapshotVersion, upstream, snapshot, batch, forcedIds, configSnapshot));
        }
        else {
            current.set(upstream);
        }
    }


    /**
     * Convert from the type <code>Map<String, RawState></code> to <code>Map<String, Map<Object, Object>></code> so
     * that it can be sent through the bridge.
     */
    private static Map<String, Map<Object, Object>> encodeStates(Map<String, RawState> raw) throws JSONException {
        // Each RawState is serialized to JSON and then to a plain map. When BaseEvent.flag is set,
        // the loop returns after the first entry.
        boolean flag = BaseEvent.flag;
        final Map<String, Map<Object, Object>> encoded = new HashMap<String, Map<Object, Object>>();
        for (Map.Entry<String, RawState> entry : raw.entrySet()) {
            encoded.put(entry.getKey(), ValueComparer.toMap(entry.getValue().toJson()));
            try {
                if (flag) {
                    return encoded;
                }
            } catch (ClassCastException ce) {
                throw ce;
            }
        }
        return encoded;
    }


    /**
     * Convert from the type <code>Map<String, Map<Object, Object>></code> to <code>Map<String, RawState></code>, the
     * inverse of the function above.
     */
    private Map<String, RawState> decodeStates(Map<String, Map<Object, Object>> encoded) throws JSONException {
        boolean flag = BaseEvent.flag;
        final Map<String, RawState> raw = new HashMap<String, RawState>();
        for (Map.Entry<String, Map<Object, Object>> entry : encoded.entrySet()) {
            try {
                // A ClassCastException from a malformed entry is rethrown as JSONException, so
                // restoreSnapshot's JSON handler logs and reports it instead of letting it escape.
                raw.put(entry.getKey(), RawStateParser.parse(ValueComparer.toJsonObject(entry.getValue()), sdk));
            } catch (ClassCastException ce) {
                throw new JSONException(ce.getMessage());
            }
            if (flag) {
                return raw;
            }
        }
        return raw;
    }


    /**
     * Restore snapshot from a data bundle
     */
    private synchronized void restoreSnapshot(final Map<Object, Object> encodedSnapshot, final Map<String, Map<Object, Object>> encodedSelected, final Map<String, Map<Object, Object>> encodedStates, final Map<String, Long> counterDays, final Set<Long> currentVariantIds, final Set<String> counterNames, final List<Object> encodedScreenConfigs) {

        // The field is assigned only after every part has decoded, so any failure leaves the
        // previous ExperimentData in place.
        try {
            snapshot = new ExperimentData(
                    ExperimentConfig.fromJson(ValueComparer.toJsonObject(encodedSnapshot), this.sdk),
                    this.decodeStates(encodedSelected),
                    this.decodeStates(encodedStates),
                    counterDays,
                    currentVariantIds,
                    counterNames,
                    ScreenConfig.fromJsonArray(ValueComparer.toJsonArray(encodedScreenConfigs))
            );
        } catch (JSONException exception) {
            Logger.warningAlwaysWithThrowable(TAG, strings[11], exception);
            sdk.getErrorReporter().report(ErrorCode.JSON_ERROR, exception);
        } catch (ApptimizeException exception) {
            Logger.warningAlwaysWithThrowable(TAG, strings[10], exception);
            sdk.getErrorReporter().report(ErrorCode.JSON_ERROR, exception);
        }
    }

    /**
     * Store the snapshot and send it through the bridge
     */
    private synchronized void saveSnapshot(final ExperimentConfig snapshot, final Map<String, RawState> selected, final Map<String, RawState> states, final Map<String, Long> idsByName, final Set<Long> enrolledIds, final Set<String> runKeys, final List<ScreenConfig> screens) {

        // Assigned before the emit so computeChecksum covers the new variant ids and counter
        // names. If encoding fails, the snapshot stays stored locally but is not sent.
        this.snapshot = new ExperimentData(snapshot, selected, states, idsByName, enrolledIds, runKeys, screens);

        try {
            bridge.emit(
                    strings[0],
                    computeChecksum(),
                    ValueComparer.toMap(snapshot.toJson()),
                    encodeStates(selected),
                    encodeStates(states),
                    idsByName,
                    enrolledIds,
                    runKeys,
                    ValueComparer.toList(ScreenConfig.toJsonArray(screens))
            );
        } catch (JSONException exception) {
            Logger.warningAlwaysWithThrowable(TAG, strings[1], exception);
            sdk.getErrorReporter().report(ErrorCode.JSON_ERROR, exception);
        }

    }


    /**
     * Supplies the device tags added to the evaluation context in processUpdate.
     */
    private DeviceTags deviceInfo;

    public synchronized void addObserver(Observer observer) {
        // observers is a CopyOnWriteArrayList, so adding does not disturb any iteration already in
        // progress.
        observers.add(observer);
    }

    /**
     * Evaluates a new snapshot against the current configuration, stores the applicable parts and publishes the
     * remaining events.
     */
    private synchronized void processUpdate(Operation snapshot, EventBatch batch, ExperimentConfig upstream, final Set<Long> forcedIds, final RequestContext configSnapshot) {
        boolean flag = BaseEvent.flag;
        List<Object> remainingEvents = new ArrayList<Object>(batch.getEvents());
        Map<Long, InstanceState> eventsById = batch.getEventsById();

        settings.apply(snapshot.getSettings(), configSnapshot);

        RequestContext context = configSnapshot.withFlags(settings.getFlags()).withTags(deviceInfo.getTags()).withVersion(snapshot.getVersion());

        final Map<String, RawState>             variantStates               = new HashMap<String, RawState>();
        final Map<String, RawState>             defaultStates               = new HashMap<String, RawState>();
        final Map<String, Long>                 idsByName                   = new HashMap<String, Long>();
        final Map<Long, InstanceState>           instanceStates              = new HashMap<Long, InstanceState>();
        final Set<Long>                         enrolledIds                 = new HashSet<Long>();
        final Set<String>                       counters                    = new HashSet<String>();
        final List<ScreenConfig>                screens                     = new ArrayList<ScreenConfig>();
        final ConfigBuilder                     configBuilder               = ConfigBuilder.createDefault();

        // allMatch treats a null list as matching, so a snapshot without required conditions
        // counts as monolithic.
        boolean monolithic = allMatch(snapshot.getRequiredConditions(), context);

        try {
            if (forcedIds.isEmpty()) {
                buildSimplePipeline(snapshot, defaultStates, idsByName, screens, context, sdk);
            }
        } catch (ClassCastException ce) {
            throw ce;
        }

        final Set<String> runKeys = collectKeys(snapshot, forcedIds, context);
        buildPipeline(snapshot, eventsById, instanceStates, variantStates, enrolledIds, idsByName, screens, configBuilder, forcedIds, context, this.appKey, this.userKey, sdk);

        // A rule's screen is added if any of its "any" conditions holds. Otherwise it is added
        // only when all its "all" conditions hold and the snapshot is monolithic. An empty "any"
        // list never matches, while an empty "all" list always does.
        for (final ScreenRule screenRule : snapshot.getScreenRules()) {
            try {
                if (anyMatch(screenRule.getAnyConditions(), context)) {
                    screens.add(screenRule.getScreenConfig());
                }
                else if (allMatch(screenRule.getAllConditions(), context)) {
                    if (monolithic) {
                        screens.add(screenRule.getScreenConfig());
                    }
                }
            } catch (ClassCastException ce) {
                throw ce;
            }
            try {
                if (flag) {
                    break;
                }
            } catch (ClassCastException ce2) {
                throw ce2;
            }
        }

        // Batch events the pipeline did not turn into instance states are appended to the list
        // that gets republished.
        for (Map.Entry<Long, InstanceState> id : eventsById.entrySet()) {
            try {
                if (!instanceStates.containsKey(id.getKey())) {
                    remainingEvents.add(id.getValue());
                }
            } catch (ClassCastException ce) {
                throw ce;
            }
            try {
                if (flag) {
                    break;
                }
            } catch (ClassCastException ce2) {
                throw ce2;
            }
        }
        store.save(configBuilder.build());
        saveSnapshot(upstream, variantStates, defaultStates, idsByName, enrolledIds, runKeys, screens);
        // -1L is passed as the batch's third argument.
        publishEvents(new EventBatch(instanceStates, remainingEvents, -1L));

        Logger.verboseAlways(TAG, strings[16] + runKeys);
        Logger.infoAlways(TAG, strings[15]);
    }


    /**
     * A condition that evaluates to null counts as a miss, and an empty list yields false.
     */
    private static boolean anyMatch(List<ConditionRule> rules, RequestContext config) {
        boolean flag = BaseEvent.flag;
        for (final ConditionRule rule : rules) {
            Boolean match = rule.evaluate(config);
            try {
                if (match != null) {
                    if (match) {
                        return true;
                    }
                }
            } catch (ClassCastException ce) {
                throw ce;
            }
            try {
                if (flag) {
                    break;
                }
            } catch (ClassCastException ce2) {
                throw ce2;
            }
        }
        return false;
    }


    /**
     * A condition that evaluates to null fails the whole check, while a null or empty list passes.
     */
    private static boolean allMatch(final List<ConditionRule> allRequired, final RequestContext variantKeys) {
        boolean flag = BaseEvent.flag;
        try {
            if (allRequired == null) {
                return true;
            }
        } catch (ClassCastException ce) {
            throw ce;
        }
        for (final ConditionRule condition : allRequired) {
            Boolean k;
            try {
                k = condition.evaluate(variantKeys);
                if (k == null || !k) {
                    return false;
                }
            } catch (ClassCastException ce) {
                throw ce;
            }
            try {
                if (flag) {
                    break;
                }
            } catch (ClassCastException ce2) {
                throw ce2;
            }
        }
        return true;
    }

    /**
     * Collects run keys only from parts that pass both the forced-variant filter and the context
     * filter. The collector holds the same filter instances the visitor uses, so both see the same
     * decisions.
     */
    private static Set<String> collectKeys(Operation update, Set<Long> target, RequestContext context) {
        RunKeyCollector collector = new RunKeyCollector();
        VariantIdFilter filter = new VariantIdFilter(target);
        RunKeyCollector.setVariantFilter(collector, filter);
        ConfigFilter config = new ConfigFilter(context);
        RunKeyCollector.setConfigFilter(collector, config);

        SimpleVisitor visitor = new SimpleVisitor(collector);
        visitor.addFilter(filter);
        visitor.addFilter(config);
        update.accept(visitor);

        return RunKeyCollector.getKeys(collector);
    }

    /**
     * Wiring is circular: combinedFilter reads the context, variant and visitor filters, and
     * visitorFilter points back at the visitor. All links must be set before accept runs. Filters
     * are added in the order context, variant, visitor, combined, selection. Handlers run as
     * experimentHandler first, then classRegistry, then builderHandler.
     */
    private static void buildPipeline(Operation update, Map<Long, InstanceState> eventsById, Map<Long, InstanceState> instanceStates, Map<String, RawState> states, Set<Long> enrolledIds, Map<String, Long> idsByName, List<ScreenConfig> screens, ConfigBuilder configBuilder, Set<Long> target, RequestContext context, String appKey, String userKey, EvalContext sdk) {
        ClassRegistry classRegistry = new ClassRegistry(eventsById, instanceStates, enrolledIds, states, idsByName, screens, sdk);
        EventLogger experimentHandler = new EventLogger();
        PropertyListener builderHandler = new PropertyListener(configBuilder);
        ConfigFilter config = new ConfigFilter(context);
        CompositeHandler pipeline = new CompositeHandler(experimentHandler, new CompositeHandler(classRegistry, builderHandler));
        SelectionFilter selectionFilter = new SelectionFilter();
        VisitorFilter visitorFilter = new VisitorFilter();
        CombinedFilter combinedFilter = new CombinedFilter();
        VariantIdFilter filter = new VariantIdFilter(target);
        PipelineVisitor visitor = new PipelineVisitor(appKey, userKey, pipeline);
        visitor.addFilter(config);
        visitor.addFilter(filter);
        visitor.addFilter(visitorFilter);

        visitor.addFilter(combinedFilter);
        visitor.addFilter(selectionFilter);
        combinedFilter.visitorFilter = visitorFilter;
        combinedFilter.configFilter = config;
        combinedFilter.variantFilter = filter;
        visitorFilter.visitor = visitor;
        EventLogger.setConfigFilter(experimentHandler, config);
        EventLogger.setVariantFilter(experimentHandler, filter);
        EventLogger.setCombinedFilter(experimentHandler, combinedFilter);
        PropertyListener.setLogToggle(builderHandler, combinedFilter);
        ClassRegistry.setSource(classRegistry, selectionFilter);
        ClassRegistry.setEnabled(classRegistry, combinedFilter);

        update.accept(visitor);
    }

    /**
     * Fills states, idsByName and screens from the parts that pass the context filter and the
     * experiment-type filter.
     */
    private static void buildSimplePipeline(Operation update, Map<String, RawState> states, Map<String, Long> idsByName, List<ScreenConfig> screens, RequestContext context, EvalContext sdk) {
        MappingCollector mappingCollector = new MappingCollector(states, idsByName, screens, sdk);
        ExperimentTypeFilter expTypeFilter = new ExperimentTypeFilter();
        MappingCollector.setExperimentFilter(mappingCollector, expTypeFilter);
        ConfigFilter config = new ConfigFilter(context);
        MappingCollector.setConfigFilter(mappingCollector, config);
        update.accept(new SimpleVisitor(mappingCollector).addFilter(config).addFilter(expTypeFilter));
    }

    /**
     * Checks run in order, and the first that holds returns true: there is no existing state, the
     * version is higher, the existing task is not an Operation, the primary key differs, or the
     * identity differs. So existing version 5 with key A against proposed version 4 with key B
     * still counts as newer.
     */
    private static boolean isNewer(ExperimentConfig existing, ExperimentConfig proposed) {
        try {
            if (existing == null) {
                return true;
            }
        } catch (ClassCastException ce) {
            throw ce;
        }

        try {
            if (proposed.getTask().getVersion() > existing.getTask().getVersion()) {
                return true;
            }
        } catch (ClassCastException ce) {
            throw ce;
        }
        try {
            if (!(existing.getTask() instanceof Operation)) {
                return true;
            }
        } catch (ClassCastException ce) {
            throw ce;
        }
        try {
            if (!proposed.getPrimaryKey().equals(existing.getPrimaryKey())) {
                return true;
            }
        } catch (ClassCastException ce) {
            throw ce;
        }
        try {
            if (!proposed.getIdentity().equals(existing.getIdentity())) {
                return true;
            }
        } catch (ClassCastException ce) {
            throw ce;
        }

        return false;
    }

    public synchronized ExperimentConfig getCurrentState() {
        return current.get();
    }

    List<Observer> observers = new CopyOnWriteArrayList<Observer>();

    /**
     * Returns an immutable empty set when no snapshot is loaded.
     */
    public synchronized Set<Long> getKeys() {
        try {
            if (snapshot != null) {
                return snapshot.getIds();
            }
        } catch (ClassCastException ce) {
            throw ce;
        }
        return Collections.emptySet();
    }

    public synchronized ExperimentData getSnapshot() {
        return snapshot;
    }

    /**
     * Hands the batch to the task runner, then emits only the checksum.
     */
    private synchronized void publishEvents(EventBatch batch) {
        sdk.getTaskRunner().post(new EventPublishTask(this, batch));

        bridge.emit(
                strings[12],
                computeChecksum()
        );
    }

    synchronized void scheduleFlush() {
        sdk.getTaskRunner().post(new FlushTask(this));
    }

    /**
     * Compares references, not contents: the instance is pending exactly when current is any
     * holder other than original.
     */
    final synchronized boolean isPending() {
        try {
            return current != original;
        } catch (ClassCastException ce) {
            throw ce;
        }
    }

    /**
     * Shared evaluation context; supplies the task runner, the sync registry, the error reporter
     * and the parsers' dependencies.
     */
    private final EvalContext sdk;

    /**
     * Current ExperimentData. It is replaced by runWhenReady, restoreSnapshot and saveSnapshot,
     * and read under the lock by computeChecksum, getKeys and getSnapshot.
     */
    private ExperimentData snapshot;

}
