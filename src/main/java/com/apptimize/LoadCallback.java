package com.apptimize;

/**
 * Told how the loading of one resource ended.
 */
interface LoadCallback {

    void onLoaded(String name);

    void onFailed(String name, Exception error);
}
