/*
 * Drives periodic fetching of remote configuration. create builds the session, registers it with
 * the store and foreground monitor, sets the poll period through getInterval and starts the
 * PeriodicTask. hasMatchingExperiment picks API keys, attemptRequest tries them through
 * ApiClient.fetchConfig, and handleResponse passes the reply to the ResponseListener or else to
 * ExperimentManager.trackEvent. A CountDownLatch tracks readiness: its count is the reported
 * checksum and selects the key list.
 */
package com.apptimize;

import android.app.Activity;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkSession implements ActivityListener, SyncedComponent {
    static final String tag;
    private EvalContext environment;
    private final ResponseListener listener;
    private final Store storage;
    private final TaskRunner clock;
    private final ExperimentManager manager;
    /**
     * Readiness latch shared with the caller; while its count is above zero, hasMatchingExperiment
     * uses the initial or session key lists instead of the full list.
     */
    private final CountDownLatch readyLatch;
    private final ApiClient network;
    private final boolean cachedOnly;
    private final ForegroundMonitor gate;
    /**
     * Poll interval from the properties; when non-null it overrides the stored intervals in
     * getInterval unless SessionFlags.altFlow is set.
     */
    private final Long overrideValue;
    private final PeriodicTask scheduler;
    private EventBridge config;
    private final String apiKey;
    private final String apiKeyHash;
    private EventBridge sync;
    private static final String[] strings;

    static {
        tag = SdkSession.class.getSimpleName();
        strings = new String[]{
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
    }

    /**
     * Reports the latch's remaining count, so 0 means ready; markReady sends this value through
     * the config bridge.
     */
    @Override
    public long computeChecksum() {
        return this.readyLatch.getCount();
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void flush() {
    }

    private String resolveApiKey(Properties props) {
        String apiKey = ApptimizeInstance.getApiKey(props);
        if (apiKey == null) {
            apiKey = SdkDefaults.API_KEY;
        }
        return apiKey;
    }

    private SdkSession(ApiClient network,
                       ExperimentManager manager,
                       Properties properties,
                       CountDownLatch countDownLatch,
                       ResponseListener listener, ForegroundMonitor gate,
                       Store store,
                       EvalContext environment,
                       boolean cachedOnly) {
        this.network = network;
        this.manager = manager;
        this.clock = environment.getTaskRunner();
        this.readyLatch = countDownLatch;
        this.listener = listener;
        this.gate = gate;
        this.storage = store;

        this.environment = environment;
        this.cachedOnly = cachedOnly;
        this.overrideValue = ApptimizeInstance.getPollInterval(properties);
        apiKey = resolveApiKey(properties);
        // With no key and SessionFlags.altFlow clear, no hash is computed; otherwise the key is
        // digested as a one-element list alongside three empty lists.
        if (this.apiKey == null && !SessionFlags.altFlow) {
            this.apiKeyHash = null;
        } else {
            ArrayList<String> apiKeys = new ArrayList<String>();
            apiKeys.add(this.apiKey);
            this.apiKeyHash = Crypto.digestSorted(apiKeys, new ArrayList<String>(), new ArrayList<String>(), new ArrayList<String>());
        }

        MethodBinder configBinder = new MethodBinder(this);
        MethodBinder syncBinder = new MethodBinder(this);
        try {
            configBinder
                    .registerMethod(strings[16], SdkSession.class.getDeclaredMethod(""));
            syncBinder
                    .registerMethod(strings[15], SdkSession.class.getDeclaredMethod(""))
                    .registerMethod(strings[13], SdkSession.class.getDeclaredMethod(""));
        } catch (NoSuchMethodException e) {
            Logger.errorAlwaysWithThrowable(SdkSession.tag, strings[17], e);
        }
        this.config = configBinder.bind(environment.getSyncRegistry());
        this.sync = syncBinder.bind(environment.getSyncRegistry());

        this.scheduler = clock.createPeriodicTask(new ConfigPollTask(this), manager.getCurrentSessionId());
        this.sync.emit(strings[14]);
    }

    /**
     * Counts the latch down, then announces the remaining count; with a latch of 1 this reports 0,
     * and later calls keep reporting 0 because countDown stops at zero.
     */
    final void markReady() {
        this.readyLatch.countDown();
        config.emit(strings[23], computeChecksum());
    }

    private void checkReady() {
        this.environment.getSyncRegistry().flush();
        if (this.readyLatch.getCount() <= 0) {
            markReady();
        }
    }

    public static SdkSession create(ApiClient network,
                                    ExperimentManager manager,
                                    Properties options,
                                    CountDownLatch readyLatch,
                                    ResponseListener listener,
                                    ForegroundMonitor gate,
                                    Store store,
                                    EvalContext environment,
                                    boolean cachedOnly) {
        SdkSession s = new SdkSession(network, manager, options, readyLatch, listener, gate, store, environment, cachedOnly);
        store.addListener(s);
        s.attachGate(gate);
        // getInterval also passes the period to scheduler.setPeriod, so it must run before
        // scheduler.start; starting first would schedule with whatever period the task held
        // before.
        long period = s.getInterval();
        Long sessionId = manager.getCurrentSessionId();
        // The session id is compared as a millisecond time: with session 1,000,000, period 60,000
        // and now 1,030,000, 1,030,000 < 1,060,000, so the latch is counted down once without a
        // fetch.
        if (sessionId != null && environment.getTaskRunner().now() < sessionId + period) {
            readyLatch.countDown();
        }
        s.scheduler.start();

        return s;
    }

    /**
     * PeriodicTask.stop is final: afterwards start, reset and setPeriod all return early, so
     * resumeScheduler cannot restart polling.
     */
    public void stopScheduler() {
        this.scheduler.stop();
    }

    /**
     * With an empty sync registry the timer is reset so its next run has no delay; otherwise, or
     * when SessionFlags.altFlow is set, an event is emitted on the sync bridge.
     */
    public void resumeScheduler() {
        if (this.environment.getSyncRegistry().isEmpty()) {
            this.scheduler.reset();
            if (!SessionFlags.altFlow) {
                return;
            }
        }
        this.sync.emit(strings[24]);
    }

    /**
     * Without a session key the stored config decides: cached keys when cachedOnly, initial keys
     * while not ready and either in background or without a session, session keys while not ready
     * in foreground, and all keys once ready or when SessionFlags.altFlow is set.
     */
    final boolean hasMatchingExperiment() {
        boolean b = SessionFlags.altFlow;
        Logger.debug(SdkSession.tag, strings[21]);
        List<String> cacheKeys;
        String key;
        if (this.apiKey == null || b) {
            synchronized (this.manager) {
                synchronized (this.storage) {
                    if (this.cachedOnly && !b) {
                        cacheKeys = this.storage.getConfig().getCachedApiKeys();
                    } else if (this.readyLatch.getCount() > 0L) {
                        if (b) {
                            cacheKeys = this.storage.getConfig().getApiKeys();
                        } else if (!this.isForeground() || this.manager.getCurrentSessionId() == null) {
                            cacheKeys = this.storage.getConfig().getInitialApiKeys();
                        } else {
                            cacheKeys = this.storage.getConfig().getSessionApiKeys();
                        }
                    } else {
                        cacheKeys = this.storage.getConfig().getApiKeys();
                    }
                    key = this.storage.getConfig().getApiKeyHash();
                }
            }
        } else {
            cacheKeys = new ArrayList<>();
            cacheKeys.add(this.apiKey);
            key = this.apiKeyHash;
        }
        return attemptRequest(cacheKeys, key);
    }

    /**
     * Tries keys in list order and stops at the first whose request was sent: for [a, b] where a
     * fails and b succeeds, b is logged and true returned. An empty list or all keys failing logs
     * a warning and returns false; SessionFlags.altFlow stops after the first failure.
     */
    private boolean attemptRequest(List<String> cacheKeys, String key) {
        for (String k : cacheKeys) {
            boolean requestSent = this.requestConfig(k, key);
            if (requestSent) {
                Logger.info(SdkSession.tag, strings[19] + k + strings[18]);
                return true;
            }
            Logger.info(SdkSession.tag, strings[20] + k);
            if (SessionFlags.altFlow) {
                break;
            }
        }

        Logger.warning(SdkSession.tag, strings[22] + cacheKeys);
        return false;
    }

    /**
     * For session 0 and now 259,200,001 the data counts as stale. A stored config still at its
     * default is left alone; otherwise storage is cleared and the timer reset so the next poll has
     * no delay.
     */
    void expireStale() {
        Long sessionId = this.manager.getCurrentSessionId();
        // 259200000 ms = 72 hours
        if (sessionId != null && sessionId + 259200000 < this.clock.now()) {
            StoredConfig stats = this.storage.getConfig();
            if (stats.isDefault()) {
                return;
            }

            Logger.warning(SdkSession.tag, strings[11] + 72 + strings[9]);
            Logger.warning(SdkSession.tag, strings[12] + stats);
            Logger.warning(SdkSession.tag, strings[8]);
            this.storage.clear();
            Logger.warning(SdkSession.tag, strings[10] + this.storage.getConfig());
            Logger.warning(SdkSession.tag, strings[7]);
            this.scheduler.reset();
        }
    }

    /**
     * The override key is used only when the current experiment data was saved for the same app
     * version that is now running.
     */
    private boolean requestConfig(String apiKey, String apiKeyHash) {
        Logger.info(SdkSession.tag, strings[26]);
        String overrideKey = null;
        ExperimentConfig config = this.manager.getCurrentExperimentData();
        if (config != null && config.getAppVersion() != null && AppInfo.getAppVersion().equals(config.getAppVersion())) {
            overrideKey = config.getSecondaryKey();
        }
        // The handler may set this flag, but it is read right after fetchConfig returns, so a true
        // result needs the handler to set it before that return; a later set is not seen.
        AtomicBoolean setAppDataSent = new AtomicBoolean(false);
        network.fetchConfig(apiKey, overrideKey, new ConfigResponseHandler(this, setAppDataSent, apiKeyHash));
        return setAppDataSent.get();
    }

    /**
     * The ResponseListener sees the reply first and can stop further handling by reporting it
     * handled. Otherwise the reply becomes an Operation, a response header is read from the
     * connection, and both go with the API key to trackEvent; a JSONException is logged and not
     * rethrown.
     */
    final void handleResponse(JSONObject response, HttpURLConnection connection, String apiKey) {
        Logger.infoAlways(SdkSession.tag, strings[3]);
        MethodTrace.trace("", response);
        Logger.debugAlways(SdkSession.tag, strings[6] + response.toString());
        try {
            if (this.listener != null) {
                this.listener.onResponse(response);
                if (this.listener.isHandled()) {
                    return;
                }
            }
            Operation operation = Operation.fromJson(response, this.environment);
            String rtaHeader = connection.getHeaderField(strings[4]);
            this.manager.trackEvent(operation, apiKey, rtaHeader);
        } catch (JSONException e) {
            Logger.errorWithThrowable(SdkSession.tag, strings[5], e);
        }
    }

    /**
     * Under the storage lock, the properties override wins, then the active interval in foreground
     * or the inactive one in background; SessionFlags.altFlow forces the inactive one. setPeriod
     * reschedules a running timer from its last run: period 60,000 with a run 20,000 ms ago gives
     * a 40,000 ms delay, clamped between 0 and the period.
     */
    public long getInterval() {
        boolean b = SessionFlags.altFlow;
        synchronized (this.storage) {
            long interval;
            if (this.overrideValue != null && !b) {
                interval = this.overrideValue;
            } else if (this.isForeground() && !b) {
                interval = this.storage.getConfig().getActiveInterval();
            } else {
                interval = this.storage.getConfig().getInactiveInterval();
            }
            this.scheduler.setPeriod(interval);
            return interval;
        }
    }

    final void logStart() {
        Logger.infoAlways(SdkSession.tag, strings[0]);
    }

    final void flushAndClear() {
        Logger.info(SdkSession.tag, strings[25]);
        this.manager.sendSessionStart();
    }

    final void logStop() {
        Logger.info(SdkSession.tag, strings[1]);
    }

    private void attachGate(ForegroundMonitor gate) {
        if (gate != null) {
            gate.addListener(this);
        }
    }

    /**
     * A missing foreground monitor counts as foreground, so the active interval and the session
     * key list apply.
     */
    private boolean isForeground() {
        return this.gate != null ? this.gate.isForeground() : true;
    }

    // the app went to the background (told by the foreground monitor), or the settings changed (by the store)
    @Override
    public void onEvent() {
        getInterval();
        // In background, the owners of the AttributeManager and SnapshotManager bridges are
        // stopped and the event sink is told to stop.
        if (!isForeground()) {
            SyncRegistry registry = this.environment.getSyncRegistry();
            registry.getBridge(AttributeManager.class.getName()).getOwner().stop();
            registry.getBridge(SnapshotManager.class.getName()).getOwner().stop();
            this.manager.eventRecorder.eventSink.onStop();
        }
    }

    // the app came to the foreground
    @Override
    public void onForeground(Activity activity) {
        getInterval();
        this.manager.eventRecorder.eventSink.onStart();
    }

}
