/*
 * Builds a thread pool with one more thread than there are processors, an unbounded queue and a
 * 60-second keep-alive.
 */
package com.apptimize;

import android.os.Build;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class ThreadPoolFactory implements ResultSource<ThreadPoolExecutor> {

    @Override
    public ThreadPoolExecutor getResult() {
        int cpuCount = Runtime.getRuntime().availableProcessors();
        // With an unbounded LinkedBlockingQueue the pool never grows past its core size, so equal
        // core and maximum sizes make it fixed.
        ThreadPoolExecutor retval = new ThreadPoolExecutor(cpuCount + 1, cpuCount + 1, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());

        // The core thread time-out call is made only when SDK_INT is above Froyo.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            ExecutorCompat.allowCoreThreadTimeOut(retval, true);
        }

        return retval;
    }
}
