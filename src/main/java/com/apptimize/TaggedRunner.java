package com.apptimize;

/**
 * Runs code so that nothing it throws escapes: a throwable is logged under the given tag.
 */
class TaggedRunner {
    static void run(String tag, Runnable task) {
        try {
            task.run();
        } catch (Throwable t) {
            Logger.errorAlwaysWithThrowable(tag, t.getClass().getName(), t);
        }
    }

    /** Returns the source's result, or the fallback when it throws. */
    static Object run(String tag, Object fallback, ResultSource<?> source) {
        try {
            return source.getResult();
        } catch (Throwable t) {
            Logger.errorAlwaysWithThrowable(tag, t.getClass().getName(), t);
            return fallback;
        }
    }
}
