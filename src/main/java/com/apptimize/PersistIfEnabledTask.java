/*
 * Runnable that saves through the persister only if storage is enabled when it runs, so disabling
 * storage after scheduling still suppresses the save.
 */
package com.apptimize;

final class PersistIfEnabledTask implements Runnable {
    final EvalContext env;
    final StatePersister persister;

    PersistIfEnabledTask(EvalContext env, StatePersister persister) {
        this.env = env;
        this.persister = persister;
    }

    @Override
    public void run() {
        if (env.getOptions().isStorageEnabled()) {
            persister.save();
        }
    }
}
