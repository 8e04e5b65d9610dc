package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * The facade of the SDK. Holds the running instance and the process-wide state that the
 * helper tasks read.
 */
public final class Apptimize {
    static final String logTag = Apptimize.class.getSimpleName();

    // the running SDK instance; null until set up, and again once disabled
    static volatile sb instance;

    // the log gate: decides per device whether the SDK's own messages are shown
    static volatile ConfigCache guard;

    // the network switch that offline mode turns on and off
    static volatile Connectivity connectivity;

    // processed listeners added before the instance exists; handed to it at setup
    static final List<OnExperimentsProcessedListener> processedListeners = new CopyOnWriteArrayList<OnExperimentsProcessedListener>();

    // offline mode asked for before the network switch exists
    static volatile boolean offlineMode;

    // counted down once the first metadata has been processed
    static final CountDownLatch metaDataLatch = new CountDownLatch(1);

    static boolean flag;

    private Apptimize() {
    }

    /**
     * Stops the SDK in this process: the dashboard channel is closed for good and the
     * experiment manager shut down; later calls see no instance and use default values.
     */
    static synchronized void disable() {
        sb engine = instance;
        instance = null;
        if (engine == null) {
            return;
        }
        ApptimizeMessageChannel channel = engine.getChannel();
        if (channel != null) {
            channel.stop();
        }
        engine.d().shutdownManager();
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
        sb engine = instance;
        if (engine == null) {
            return ApptimizeVarAccessor.getDefaultValue(var);
        }
        return engine.a(var);
    }

    public static Session getSession() {
        sb engine = instance;
        if (engine == null) {
            return null;
        }
        return engine.d().getUserAttributes();
    }

    public interface OnExperimentRunListener {
        void onExperimentRun(String testName, String variantName, boolean firstRun);
    }

    public interface OnExperimentsProcessedListener {
        void onExperimentsProcessed();
    }
}
