package com.apptimize;

/** Saves all registered values of a {@link Storage}. */
final class SaveTask implements Runnable {
    final Storage storage;

    SaveTask(Storage storage) {
        this.storage = storage;
    }

    @Override
    public void run() {
        storage.saveAll();
    }
}
