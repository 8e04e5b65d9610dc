package com.apptimize;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Class to manage the registration and invocation
 * of callbacks for hooked method calls
 */
public class MethodHookManager {

    private static boolean initialized;
    private static boolean active;
    private static boolean paused;
    private static boolean hooksEnabled2;
    private static boolean forced;
    private static ConfigStore2 config;

    /**
     * Volatile so that suppress and unsuppress, which take no lock, make the new value visible to
     * other threads.
     */
    private static volatile boolean hooksEnabled;
    private static final ReentrantGuard queue;
    private static Map<Method, CopyOnWriteArrayList<MethodListener>> callbacksByMethod;
    private static Map<Method, MethodHandler> methodHandlers;

    private static boolean initCalled;
    public static String label;
    private static boolean dispatchEnabled;

    static boolean enabled;
    static boolean calendarFlag;
    static boolean calendarEnabled;
    private static final String[] stringPool;

    /**
     * Sets the paused flag.
     */
    public static synchronized void resume() {
        paused = true;
    }

    /**
     * Clears the paused flag.
     */
    public static synchronized void pause() {
        paused = false;
    }

    /**
     * Sets whether this hook manager is enabled.
     * @param isEnabled True if method hooks should be enabled for this client.
     */
    public static void setLoaded(boolean isEnabled) {
        hooksEnabled2 = isEnabled;
        // Logs on every call with false, even when the flag was already clear.
        if (!hooksEnabled2) {
            Logger.infoAlways(stringPool[1], stringPool[0]);
        }
    }

    /**
     * Sets the forced flag; logs when it is cleared.
     */
    public static void setForced(boolean isForced) {
        forced = isForced;
        if (!forced) {
            Logger.infoAlways(stringPool[110], stringPool[109]);
        }
    }

    /**
     * Is this manager currently active (ie running and available to add callbacks/hooks)
     * @return True if the manager can be used
     */
    public static synchronized boolean isReady() {
        // Initialization takes priority over the paused, forced and loaded flags.
        if (!initialized) {
            return false;
        }
        // While the paused flag is set, readiness follows the forced flag instead of the loaded flag
        if (paused) {
            return forced;
        }
        return hooksEnabled2;
    }

    /**
     * Is the hook manager safe to perform work
     * @return True if the manager is initialized and enabled
     */
    public static synchronized boolean canRun() {
        // Unlike isReady, this ignores the paused and forced flags, so a forced manager that is
        // not loaded can report ready yet still be unable to run.
        return initialized && hooksEnabled2;
    }

    /**
     * @return True when hooks are enabled or forced.
     */
    public static synchronized boolean isEnabledOrForced() {
        // Initialization is not checked, so this can return true before isReady does.
        return hooksEnabled2 || forced;
    }

    /**
     * @return The active flag
     */
    public static boolean isActive() {
        return active;
    }

    /**
     * Sets the hooksEnabled flag.
     */
    public static void suppress() {
        hooksEnabled = true;
    }

    /**
     * Clears the hooksEnabled flag.
     */
    public static void unsuppress() {
        hooksEnabled = false;
    }

    /**
     * Are there hook queue tasks to process
     *
     * @return True if the queue is not empty
     */
    public static boolean hasPending() {
        return queue.size() > 0;
    }

    private static boolean isUnsupported() {
        return false;
    }

}
