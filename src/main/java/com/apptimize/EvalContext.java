package com.apptimize;

/**
 * The environment shared by the SDK's components: the error reporter and task runner, the
 * evaluation options and the registry of cross-process bridges.
 */
public class EvalContext {
    static boolean flag;

    private final TaskRunner taskRunner;
    private final EvalOptions options;
    private final SyncRegistry syncRegistry;

    public EvalContext(TaskRunner taskRunner, EvalOptions options, SyncRegistry syncRegistry) {
        this.taskRunner = taskRunner;
        this.options = options;
        this.syncRegistry = syncRegistry;
    }

    /** Reports errors; the same object as the task runner. */
    public ErrorReporter getErrorReporter() {
        return taskRunner;
    }

    /** Runs background work, makes timers and tells the time. */
    public TaskRunner getTaskRunner() {
        return taskRunner;
    }

    public EvalOptions getOptions() {
        return options;
    }

    /** The registry of the bridges that keep components in step across processes. */
    public SyncRegistry getSyncRegistry() {
        return syncRegistry;
    }
}
