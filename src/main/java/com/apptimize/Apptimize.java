package com.apptimize;

import android.app.Application;
import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * The facade of the SDK. Holds the running instance and the process-wide state that the
 * helper tasks read.
 */
public final class Apptimize {
    static final String logTag = Apptimize.class.getSimpleName();

    // the running SDK instance; null until set up, and again once disabled
    static volatile ApptimizeInstance instance;

    // the log gate: decides per device whether the SDK's own messages are shown
    static volatile ConfigCache guard;

    // the network switch that offline mode turns on and off
    static volatile Connectivity connectivity;

    // processed listeners added before the instance exists; handed to it at setup
    static final List<OnExperimentsProcessedListener> processedListeners = new CopyOnWriteArrayList<OnExperimentsProcessedListener>();

    // the experiment-run listener set before the instance exists; handed to it at setup
    static volatile OnExperimentRunListener runListener;

    // offline mode asked for before the network switch exists
    static volatile boolean offlineMode;

    // counted down once the first metadata has been processed
    static final CountDownLatch metaDataLatch = new CountDownLatch(1);

    static boolean flag;

    // the metadata download of the running instance
    static volatile SdkSession session;

    private Apptimize() {
    }

    public static void setup(Context context, String appKey) {
        setup(context, appKey, new ApptimizeOptions(), new Properties());
    }

    public static void setup(Context context, String appKey, ApptimizeOptions options) {
        setup(context, appKey, options, new Properties());
    }

    /**
     * Starts the SDK in this process with the app's key; a second call does nothing.
     *
     * @throws IllegalArgumentException when the app key is missing or the properties hold a key or
     *                                  value that the SDK does not allow
     */
    public static void setup(Context context, String appKey, ApptimizeOptions options, Properties properties) {
        if (appKey == null || appKey.trim().isEmpty()) {
            throw new IllegalArgumentException("no app key");
        }
        if (options == null) {
            options = new ApptimizeOptions();
        }
        properties = properties == null ? new Properties() : (Properties) properties.clone();
        ApptimizeInstance.validateProperties(properties);
        String serverUrl = ApptimizeInstance.getServerUrl(properties) != null ? ApptimizeInstance.getServerUrl(properties) : options.getServerUrl();
        String dashboardHost = ApptimizeInstance.getDashboardHost(properties) != null ? ApptimizeInstance.getDashboardHost(properties) : options.getDashboardHost();
        ApptimizeInstance.getPollInterval(properties);
        ApptimizeInstance.getUploadInterval(properties);
        synchronized (Apptimize.class) {
            if (instance != null) {
                warn(appKey);
                return;
            }
            start(context.getApplicationContext(), appKey.trim(), options, properties, serverUrl, dashboardHost);
        }
        new UpdateMetaDataWaiter(new UpdateRequest(options,
                new SdkException("the metadata was not processed within the update timeout"))).run();
    }

    private static void start(Context appContext, String appKey, ApptimizeOptions options, Properties properties,
                              String serverUrl, String dashboardHost) {
        Application application = (Application) appContext;
        EvalContext env = new EvalContextProvider().getResult();
        Boolean storageEnabled = ApptimizeInstance.getStorageEnabled(properties);
        if (storageEnabled != null) {
            env.getOptions().setStorageEnabled(storageEnabled);
        }
        env.getOptions().setMetaDataWaitEnabled(options.getUpdateMetaDataTimeout() != null);
        if (AppUtils.isMainProcess(appContext)) {
            SyncService.hub = new MessengerSyncChannel(env.getSyncRegistry(), appContext, env.getErrorReporter());
            env.getSyncRegistry().setChannel(SyncService.hub);
        } else {
            env.getSyncRegistry().setChannel(new NoOpSyncChannel());
            SyncService.connect(appContext, env.getSyncRegistry());
        }
        DeviceId.init(appContext);
        AppInfo.init(appContext);
        ConfigCache cache = new ConfigCache(appContext, env, ApptimizeInstance.isDisableOnStaleConfig(properties), ApptimizeInstance.isVerboseLogging(properties));
        // with neither of its properties set the cache is enabled and would log and skip every call
        if (ApptimizeInstance.isDisableOnStaleConfig(properties) || ApptimizeInstance.isVerboseLogging(properties)) {
            guard = cache;
        }
        LifecycleTracker lifecycle = new LifecycleTracker(application, env, cache);
        ActivityLifecycleTracker foreground = new ActivityLifecycleTracker(application, env, cache);
        Connectivity network = new Connectivity(offlineMode);
        connectivity = network;
        ApiClient client = new ApiClient(new ServerConfig(serverUrl), new Random(), new DeviceInfo(options.getDeviceName()), appKey, env, network);
        ViewTaskQueue queue = new ViewTaskQueue();
        ImageCache images = new ImageCache(appContext, queue, Executors.newCachedThreadPool(), network, env);
        Store store = new Store(new ConfigRepository(new ConfigSource(appContext, "sdk_config"), env, StoredConfig.forAppKey(appKey)));
        ResultsUploader uploads = new ResultsUploader(env, client, ApptimizeInstance.getUploadInterval(properties));
        // the events carry the stored user id, as they do once the app sets one
        Map<String, Object> userProperties = new HashMap<String, Object>();
        String storedUserId = AppUtils.loadStoredValue(appContext);
        if (storedUserId != null) {
            userProperties.put(Tracker.USER_ID_KEY, storedUserId);
        }
        AttributeManager attributes = new AttributeManager(new ConfigSource(appContext, "sdk_attributes"), env);
        ExperimentManager manager = new ExperimentManager(
                new StateHolder(new ConfigSource(appContext, "sdk_state"), env, false),
                new Tracker(appContext, userProperties, uploads),
                new StateHistory(10), new MetricsStore(env.getTaskRunner()), attributes, new Settings(),
                new PlatformBridge(DeviceTags.fromBuild(), new InlineDispatcher()),
                new ParticipationStore(new ConfigSource(appContext, "sdk_participation"), env),
                runListener, processedListeners, new SessionValues(), AppInfo.getAppVersion(), appKey,
                storedUserId, new HashMap<String, Object>(), new HashMap<String, Object>(),
                new ConfigSource(appContext, "sdk_snapshot"), new ConfigSource(appContext, "sdk_pending"),
                images, uploads, appContext, env, store, ApptimizeInstance.isVerboseLogging(properties), true);
        manager.registerCallback(lifecycle);
        ApptimizeMessageChannel channel = new ApptimizeMessageChannel(appKey, AppUtils.getSdkVersion(), manager.getUserId(),
                dashboardHost, new WebSocketConnectionFactory(), manager, store, env, offlineMode);
        if (dashboardHost != null) {
            channel.watchLifecycle(lifecycle);
        }
        MethodHookManager.initialize(appContext, env, false);
        new ViewTracker(appContext.getClassLoader(), lifecycle, channel, env, manager, queue, images, false);
        session = SdkSession.create(client, manager, properties, metaDataLatch, null, foreground, store, env, false);
        ApptimizeInstance engine = new ApptimizeInstance(manager, channel, env, appContext, appKey,
                env.getSyncRegistry().getBridge(AttributeManager.class.getName()),
                env.getSyncRegistry().getBridge(SnapshotManager.class.getName()), options, properties);
        engine.start();
        instance = engine;
    }

    /** The string variable's value for this user, or the default. */
    public static String getString(String name, String defaultValue) {
        return new StringVariableParams(defaultValue, name, null).getResult();
    }

    /** Runs the test's variant method chosen for this user, or its baseline. */
    public static void runTest(String testName, ApptimizeTest test) {
        ApptimizeInstance engine = instance;
        if (engine == null) {
            test.baseline();
            return;
        }
        RuntimeException failure = engine.runTest(testName, test);
        if (failure != null) {
            throw failure;
        }
    }

    /** Tracks an event. */
    public static void track(String eventName) {
        new TrackEventTask(eventName).run();
    }

    /** Tracks a metric with a value. */
    public static void track(String metricName, double value) {
        new MetricTask(metricName, value).run();
    }

    public static void setCustomerUserId(String userId) {
        new DeferredIdRunnable(userId).run();
    }

    public static String getCustomerUserId() {
        ApptimizeInstance engine = instance;
        return engine == null ? null : engine.getCustomerUserId();
    }

    public static void setUserAttribute(String name, Object value) {
        ApptimizeInstance engine = instance;
        if (engine != null) {
            engine.setUserAttribute(name, value);
        }
    }

    public static Object getUserAttribute(String name) {
        ApptimizeInstance engine = instance;
        return engine == null ? null : engine.getUserAttributes(AttributeScope.CUSTOM).get(name);
    }

    public static void setOffline(boolean offline) {
        new ModeSwitchTask(offline).run();
    }

    public static void addOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        new ProcessedNotifier(listener).run();
    }

    public static void setOnExperimentRunListener(OnExperimentRunListener listener) {
        new ExperimentRunTask(listener).run();
    }

    /** The integer variable's value for this user, or the default. */
    public static int getInteger(String name, int defaultValue) {
        return new IntVariableProvider(defaultValue, name, null).getResult();
    }

    /** The double variable's value for this user, or the default. */
    public static double getDouble(String name, double defaultValue) {
        return new DoubleVariable(defaultValue, name, null).getResult();
    }

    /** Runs the given method of the test (its baseline when the test has no such method). */
    public static void runTest(String testName, ApptimizeTest test, String methodName) {
        ApptimizeInstance engine = instance;
        if (engine == null) {
            test.baseline();
            return;
        }
        RuntimeException failure = engine.runTest(test, testName, methodName);
        if (failure != null) {
            throw failure;
        }
    }

    /** Tracks an event of a kind with its attributes. */
    public static void track(String eventName, EventType type, Map<String, Object> attributes) {
        ApptimizeInstance engine = instance;
        if (engine != null) {
            engine.trackEvent(eventName, type, attributes);
        }
    }

    /** Sets a metric to a value (where {@link #track(String, double)} adds one). */
    public static void setMetricValue(String metricName, double value) {
        ApptimizeInstance engine = instance;
        if (engine != null) {
            engine.setMetricValue(metricName, value);
        }
    }

    /** The tests this user is enrolled in, by test name. */
    public static Map<String, ApptimizeTestInfo> getTestInfo() {
        ApptimizeInstance engine = instance;
        return engine == null ? Collections.<String, ApptimizeTestInfo>emptyMap() : engine.getTestInfo();
    }

    /** The variants of the current experiments, by variant id. */
    public static Map<Long, Map<String, Object>> getExperimentData() {
        ApptimizeInstance engine = instance;
        return engine == null ? Collections.<Long, Map<String, Object>>emptyMap() : engine.getExperimentData();
    }

    public static void removeOnExperimentsProcessedListener(OnExperimentsProcessedListener listener) {
        processedListeners.remove(listener);
        ApptimizeInstance engine = instance;
        if (engine != null) {
            engine.removeOnExperimentsProcessedListener(listener);
        }
    }

    /** Sets an attribute of a scope; a null value removes it. */
    public static void setUserAttribute(AttributeScope scope, String name, Object value) {
        ApptimizeInstance engine = instance;
        if (engine != null) {
            engine.setUserAttribute(scope, name, value);
        }
    }

    /** Sets the attributes of a scope. */
    public static void setUserAttributes(AttributeScope scope, Map<String, Object> values) {
        ApptimizeInstance engine = instance;
        if (engine != null) {
            engine.setUserAttributes(scope, values);
        }
    }

    /** Removes every attribute of a scope. */
    public static void clearUserAttributes(AttributeScope scope) {
        ApptimizeInstance engine = instance;
        if (engine != null) {
            engine.clearUserAttributes(scope);
        }
    }

    public static Map<String, Object> getUserAttributes(AttributeScope scope) {
        ApptimizeInstance engine = instance;
        return engine == null ? Collections.<String, Object>emptyMap() : engine.getUserAttributes(scope);
    }

    /**
     * Stops the SDK in this process: the dashboard channel is closed for good and the
     * experiment manager shut down; later calls see no instance and use default values.
     * In the main process the hub is closed too, which disables the SDK in the app's other processes.
     */
    static synchronized void disable() {
        ApptimizeInstance engine = instance;
        instance = null;
        if (engine == null) {
            return;
        }
        ApptimizeMessageChannel channel = engine.getChannel();
        if (channel != null) {
            channel.stop();
        }
        engine.getExperimentManager().shutdownManager();
        if (SyncService.hub != null) {
            SyncService.hub.close();
        }
    }

    static void warn(String message) {
        Logger.warningAlways(logTag, message);
    }

    // The log gate has just been opened for this device: let every level through.
    static void onLoggingEnabled() {
        Logger.setLevel(ApptimizeOptions.LogLevel.VERBOSE);
    }

    /**
     * The variable's current value, or its default before setup and after disable.
     * The options are those the caller was given; the value does not depend on them.
     */
    static <T> T getVarValue(ApptimizeVar<T> var, ApptimizeOptions options) {
        ApptimizeInstance engine = instance;
        if (engine == null) {
            return ApptimizeVarAccessor.getDefaultValue(var);
        }
        return engine.getVarValue(var);
    }

    public static Session getSession() {
        ApptimizeInstance engine = instance;
        if (engine == null) {
            return null;
        }
        return engine.getExperimentManager().getUserAttributes();
    }

    /** Puts a value into the session ({@link #getSession()}); a null value removes it. */
    public static void setSessionValue(String key, Object value) {
        ApptimizeInstance engine = instance;
        if (engine != null) {
            ((SessionValues) engine.getExperimentManager().getUserAttributes()).put(key, value);
        }
    }

    public interface OnExperimentRunListener {
        void onExperimentRun(String testName, String variantName, boolean firstRun);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }
}
