/*
 * Builds a new EvalContext on each call, with one TaskRunner shared by the context and its
 * SyncRegistry. It registers the context with KeyValueStore before returning it.
 */
package com.apptimize;

final class EvalContextProvider implements ResultSource<EvalContext> {

    public EvalContext getResult() {
        TaskRunner runner = new TaskRunner();

        EvalContext result = new EvalContext(runner, new EvalOptions(), new SyncRegistry(runner));

        KeyValueStore.register(result);

        return result;
    }
}
