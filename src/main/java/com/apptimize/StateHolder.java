package com.apptimize;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one experiment state and keeps it on disk. A pending holder (a state that is not in use yet)
 * writes only when asked to persist; once committed it writes every change like the others.
 */
public class StateHolder {
    private static final String TAG = StateHolder.class.getSimpleName();
    private final ConfigSource source;
    private final EvalContext context;
    private boolean pending;
    private boolean loaded = false;
    private ExperimentConfig value;

    public StateHolder(ConfigSource source, EvalContext context, boolean pending) {
        this.source = source;
        this.context = context;
        this.pending = pending;
    }

    public synchronized ExperimentConfig get() {
        if (!loaded) {
            value = load();
            loaded = true;
        }
        return value;
    }

    public synchronized void set(ExperimentConfig config) {
        value = config;
        loaded = true;
        if (!pending) {
            persist();
        }
    }

    /** Writes the state as it is now. */
    public synchronized void persist() {
        if (!context.getOptions().isStorageEnabled()) {
            return;
        }
        try {
            source.write(get() == null ? null : value.toJson().toString());
        } catch (JSONException e) {
            Logger.warningWithThrowable(TAG, e.toString(), e);
            context.getErrorReporter().report(ErrorCode.JSON_ERROR, e);
        }
    }

    /** The state is now the one in use: from here on every change is written. */
    public synchronized void commit() {
        pending = false;
    }

    private ExperimentConfig load() {
        String text = source.read();
        if (text == null) {
            return null;
        }
        try {
            return ExperimentConfig.fromJson(new JSONObject(text), context);
        } catch (JSONException e) {
            Logger.warningWithThrowable(TAG, e.toString(), e);
            context.getErrorReporter().report(ErrorCode.JSON_ERROR, e);
        } catch (ApptimizeException e) {
            Logger.warningWithThrowable(TAG, e.toString(), e);
            context.getErrorReporter().report(ErrorCode.JSON_ERROR, e);
        }
        return null;
    }
}
