package com.apptimize;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Executor calls that not every Android release has.
 */
class ExecutorCompat {
    static void allowCoreThreadTimeOut(ThreadPoolExecutor executor, boolean allow) {
        executor.allowCoreThreadTimeOut(allow);
    }
}
