/*
 * Hooks Java methods through a bridge class and native library that are loaded at runtime, and
 * routes each hooked call to a registered handler or to listeners. initialize() and setup() both
 * go through loadNativeBridge(), which writes a jar to the cache directory, loads the bridge class
 * from it with a reflectively built class loader, picks native libraries by release and ABI, and
 * asks the bridge to load them. initialize() then starts the bridge, runs a self-test that hooks
 * test and calendar methods, verifies the bridge, and only then sets the initialized flag. The add
 * and register methods keep listeners and handlers in two maps guarded by the class monitor, and
 * the bridge installs at most one hook per method. invokeHooked() wraps each hooked call in
 * dispatchGuard, and dispatch() looks up the handler or listeners for the method. activeBridge and
 * bridgeClass are set only by loadNativeBridge(), so registration needs a successful bridge load
 * first.
 */
package com.apptimize;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.view.View;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

/**
 * Class to manage the registration and invocation
 * of callbacks for hooked method calls
 */
public class MethodHookManager {

    /**
     * Set only at the end of an initialize() call in which every step succeeded; isReady() and
     * canRun() both return false until then.
     */
    private static boolean initialized;
    /**
     * Holds the flag the bridge returns in setup(); it stays false if setup() exits early or the
     * lookup fails.
     */
    private static boolean active;
    /**
     * While true, isReady() consults forced instead of clientEnabled; dispatch() never reads it,
     * so hooks that are already installed keep firing.
     */
    private static boolean paused;
    private static boolean clientEnabled;
    private static boolean forced;
    /**
     * Created in initialize() only when Config.useConfigStore is set; while null, dispatch()
     * records no calls or returns.
     */
    private static HookCallRecorder config;

    /**
     * Volatile because invokeHooked() reads it without taking the class lock, and
     * suppress()/unsuppress() may run on another thread.
     */
    private static volatile boolean suppressed;
    /**
     * Entered and exited around every invokeHooked() call; hasPending() reports whether its depth
     * is above zero.
     */
    private static final ReentrantGuard dispatchGuard;
    /**
     * Listeners for each hooked method; a key here means the bridge hook for that method has
     * already been installed or a handler existed. CopyOnWriteArrayList lets dispatch() iterate
     * after releasing the lock while other threads append.
     */
    private static Map<Method, CopyOnWriteArrayList<MethodListener>> callbacksByMethod;
    /**
     * A handler registered for a method takes precedence over its listeners in dispatch(), which
     * then runs no listeners for that call.
     */
    private static Map<Method, MethodHandler> methodHandlers;

    /**
     * Makes setup() a one-shot call, even when it returns early.
     */
    private static boolean initCalled;
    public static String label;
    private static boolean dispatchEnabled;

    /**
     * These three flags are read together at the end of patchCalendar(); the self-test passes only
     * when all are true.
     */
    static boolean listenerHookFired;
    static boolean calendarHookFired;
    static boolean innerCallHookFired;
    /**
     * Log messages, class names and member names used by reflection are all read from this table
     * by fixed index.
     */
    private static final String[] stringPool;
    private static boolean optionEnabled;
    /**
     * Class loaded from the extracted jar; its static methods are invoked reflectively to load the
     * native library, read the boolean flag and set the log level.
     */
    private static Class<?> bridgeClass;
    /**
     * ModernBridge on Nougat and later, LegacyBridge before; install(), start() and verify() go
     * through it.
     */
    private static HookBridge activeBridge;
    private static boolean bootstrapped;
    /**
     * loadAttempted and loaded memoize loadNativeBridge(), so the load runs at most once per
     * process.
     */
    private static boolean loadAttempted;
    private static boolean loaded;

    static {
        // The two maps are plain HashMaps; every read and write of them in this class happens
        // while holding the MethodHookManager class monitor.
        dispatchGuard = new ReentrantGuard();
        callbacksByMethod = new HashMap<Method, CopyOnWriteArrayList<MethodListener>>();
        methodHandlers = new HashMap<Method, MethodHandler>();
        // The string table is emptied: every entry is an empty string.
        stringPool = new String[120];
        Arrays.fill(stringPool, "");
        label = "";
    }

    /**
     * Clears the paused flag.
     */
    public static synchronized void resume() {
        // pause() and resume() only change which flag isReady() consults; nothing is uninstalled.
        paused = false;
    }

    /**
     * Sets the paused flag.
     */
    public static synchronized void pause() {
        paused = true;
    }

    /**
     * Sets whether this hook manager is enabled.
     * @param isEnabled True if method hooks should be enabled for this client.
     */
    public static void setLoaded(boolean isEnabled) {
        // Stores the flag, then logs when hooks are disabled for this client.
        clientEnabled = isEnabled;
        if (!clientEnabled) {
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
        // Example: initialized, paused, forced false and clientEnabled true gives false; the same
        // state unpaused gives true.
        if (!initialized) {
            return false;
        }
        // While the paused flag is set, readiness follows the forced flag instead of the loaded flag
        if (paused) {
            return forced;
        }
        return clientEnabled;
    }

    /**
     * Is the hook manager safe to perform work
     * @return True if the manager is initialized and enabled
     */
    public static synchronized boolean canRun() {
        // Unlike isReady(), this ignores paused and forced, so the two can disagree while paused.
        return initialized && clientEnabled;
    }

    /**
     * @return True when hooks are enabled or forced.
     */
    public static synchronized boolean isEnabledOrForced() {
        return clientEnabled || forced;
    }

    /**
     * @return The active flag
     */
    public static boolean isActive() {
        // Unsynchronized read of a flag written under the class lock in setup().
        return active;
    }

    /**
     * Sets the suppressed flag.
     */
    public static void suppress() {
        // Only calls whose receiver is a View are skipped while this is set; other receivers still
        // dispatch.
        suppressed = true;
    }

    /**
     * Clears the suppressed flag.
     */
    public static void unsuppress() {
        suppressed = false;
    }

    /**
     * Is a hooked call being dispatched on the current thread
     *
     * @return True if the current thread is inside a dispatch
     */
    public static boolean hasPending() {
        return dispatchGuard.depth() > 0;
    }

    private static boolean isUnsupported() {
        return false;
    }


    // Loads the native bridge once and remembers the outcome for later calls.
    private static boolean loadNativeBridge(Context context, EvalContext sdkContext) {
        // The first outcome is reused by later calls whatever context they pass, so a failed load
        // is never retried in this process.
        if (loadAttempted) {
            return loaded;
        }
        loadAttempted = true;

        // On Nougat and later the device must pass isSupportedDevice() before anything is
        // extracted.
        if (isNougatOrLater() && !isSupportedDevice(sdkContext)) {
            return false;
        }

        if (isUnsupported()) {
            sdkContext.getErrorReporter().report(stringPool[71], stringPool[62], Build.BRAND + stringPool[56] + Build.MODEL);
            return false;
        }

        // Candidate libraries, tried in order until one loads.
        List<String> libraries = new ArrayList<>();
        // Disk writes are allowed for the extraction below; the outer finally restores the
        // previous policy on every return path, including the early ones.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            if (isNougatOrLater()) {
                // Nougat and later load the bridge class from one jar and cache name, older
                // releases from another.
                bridgeClass = loadClassFromJar(context, stringPool[80], stringPool[84]);
                if (bridgeClass == null) {
                    return false;
                }
                ModernBridge modernBridge = new ModernBridge(bridgeClass, sdkContext);
                activeBridge = modernBridge;

                // Candidates are built in load order: an extra library first when the release
                // needs one, then the main library. Each is chosen by testing the primary,
                // secondary and tertiary ABI in that order, with a fallback. Example:
                // needsPrimaryExtra() true and only the secondary ABI supported gives entries 92
                // then 66.
                if (DeviceInfo.isPrimaryRelease() || DeviceInfo.needsPrimaryExtra()) {
                    if (DeviceInfo.needsPrimaryExtra()) {
                        String extra;
                        if (modernBridge.supportsPrimaryAbi()) {
                            extra = stringPool[89];
                        } else if (modernBridge.supportsSecondaryAbi()) {
                            extra = stringPool[92];
                        } else if (modernBridge.supportsTertiaryAbi()) {
                            extra = stringPool[76];
                        } else {
                            extra = stringPool[82];
                        }
                        // Empty names are dropped, so the list can end up empty; that case is
                        // reported below.
                        if (extra.length() > 0) {
                            libraries.add(extra);
                        }
                    }

                    String library;
                    if (modernBridge.supportsPrimaryAbi()) {
                        library = stringPool[58];
                    } else if (modernBridge.supportsSecondaryAbi()) {
                        library = stringPool[66];
                    } else if (modernBridge.supportsTertiaryAbi()) {
                        library = stringPool[72];
                    } else {
                        library = stringPool[90];
                    }
                    if (library.length() > 0) {
                        libraries.add(library);
                    }
                } else if (DeviceInfo.isSecondaryRelease() || DeviceInfo.needsSecondaryExtra()) {
                    if (DeviceInfo.needsSecondaryExtra()) {
                        String extra;
                        if (modernBridge.supportsPrimaryAbi()) {
                            extra = stringPool[83];
                        } else if (modernBridge.supportsSecondaryAbi()) {
                            extra = stringPool[74];
                        } else if (modernBridge.supportsTertiaryAbi()) {
                            extra = stringPool[78];
                        } else {
                            extra = stringPool[87];
                        }
                        if (extra.length() > 0) {
                            libraries.add(extra);
                        }
                    }

                    String library;
                    if (modernBridge.supportsPrimaryAbi()) {
                        library = stringPool[67];
                    } else if (modernBridge.supportsSecondaryAbi()) {
                        library = stringPool[52];
                    } else if (modernBridge.supportsTertiaryAbi()) {
                        library = stringPool[59];
                    } else {
                        library = stringPool[91];
                    }
                    if (library.length() > 0) {
                        libraries.add(library);
                    }
                } else {
                    sdkContext.getErrorReporter().report(stringPool[54], stringPool[93], DeviceInfo.describe());
                    return false;
                }
            } else {
                bridgeClass = loadClassFromJar(context, stringPool[70], stringPool[88]);
                if (bridgeClass == null) {
                    return false;
                }
                activeBridge = new LegacyBridge(bridgeClass, sdkContext);

                // Before Nougat there is a single candidate and no ABI choice.
                if (DeviceInfo.isPrimaryRelease()) {
                    libraries.add(stringPool[61]);
                } else if (DeviceInfo.isSecondaryRelease()) {
                    libraries.add(stringPool[73]);
                } else {
                    sdkContext.getErrorReporter().report(stringPool[69], stringPool[81], DeviceInfo.describe());
                    return false;
                }
            }

            // Reached when every chosen name was empty.
            if (libraries.isEmpty()) {
                sdkContext.getErrorReporter().report(stringPool[68], stringPool[60], DeviceInfo.describe());
                return false;
            }

            // One file path is reused for every candidate; each iteration overwrites it, and the
            // finally below deletes it after success or failure.
            File file = new File(context.getFilesDir().getPath(), stringPool[55]);
            try {
                for (int i = 0; i < libraries.size(); i++) {
                    OutputStream stream = new BufferedOutputStream(new FileOutputStream(file));
                    stream.write(EmbeddedResources.load(libraries.get(i)));
                    stream.close();
                    // LoaderSetup.prepare() runs before every load attempt, not only the first.
                    LoaderSetup.prepare(sdkContext);
                    try {
                        // Calls the bridge's static load method with the file's absolute path; the
                        // first candidate that loads sets loaded and returns.
                        bridgeClass.getMethod(stringPool[57], String.class)
                                .invoke(null, file.getAbsolutePath());
                        loaded = true;
                        return true;
                    } catch (InvocationTargetException e) {
                        // Only the failure of the last candidate is reported.
                        if (i == libraries.size() - 1) {
                            // Rethrown so the outer InvocationTargetException handler reports it;
                            // NoSuchMethodException or IllegalAccessException from any candidate
                            // ends the loop at once.
                            throw e;
                        }
                    }
                }
                return false;
            } catch (IOException e) {
                sdkContext.getErrorReporter().report(stringPool[65], stringPool[86] + e.getClass().getName() + stringPool[64], Logger.stackTraceString(e));
                return false;
            } catch (NoSuchMethodException e) {
                sdkContext.getErrorReporter().report(stringPool[85], stringPool[79], Logger.stackTraceString(e));
                return false;
            } catch (IllegalAccessException e) {
                sdkContext.getErrorReporter().report(stringPool[53], stringPool[75], Logger.stackTraceString(e));
                return false;
            } catch (InvocationTargetException e) {
                sdkContext.getErrorReporter().report(stringPool[77], stringPool[63], Logger.stackTraceString(e));
                return false;
            } finally {
                // The library file is removed even after a successful load.
                file.delete();
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }

    /**
     * Runs the setup steps in a fixed order: preload classes, load the bridge, start it, run the
     * calendar self-test, verify it, probe reflection, then create the recorder. The first failing
     * step logs and returns false, leaving initialized unchanged. A repeated call reuses the
     * memoized bridge load but reruns start, self-test and verify. It returns false without doing
     * anything on Lollipop and later when Config.enabled is set.
     */
    public static synchronized boolean initialize(Context context, EvalContext evalContext, boolean softReboot) {
        if (isLollipopOrLater() && Config.enabled) {
            return false;
        }

        // Preload the classes that may be loaded during initialization.
        preloadClasses();

        if (!loadNativeBridge(context, evalContext)) {
            Logger.debugLocal(stringPool[4], stringPool[8]);
            return false;
        }

        if (!activeBridge.start(softReboot)) {
            Logger.debugLocal(stringPool[9], stringPool[2]);
            return false;
        }

        // The self-test installs real hooks through addMethodListener(), so it needs the bridge
        // loaded and started by the two steps above.
        if (!patchCalendar()) {
            Logger.debugLocal(stringPool[5], stringPool[7]);
            return false;
        }

        if (!activeBridge.verify()) {
            Logger.debugLocal(stringPool[6], stringPool[3]);
            return false;
        }
        ReflectionProbe.checkReflection();
        if (Config.useConfigStore) {
            config = HookCallRecorder.create(context);
        }
        // Set last so isReady() cannot report true for a partly initialized manager.
        initialized = true;
        return true;
    }

    private static void preloadClasses() {
        try {
            // One try covers all the names, so the first class that fails to load stops the loop
            // and the classes after it are not preloaded.
            Class.forName(stringPool[18]);
            Class.forName(stringPool[32]);
            Class.forName(stringPool[26]);
            Class.forName(stringPool[27]);
            Class.forName(stringPool[37]);
            Class.forName(stringPool[22]);
            Class.forName(stringPool[16]);
            Class.forName(stringPool[28]);
            Class.forName(stringPool[21]);
            Class.forName(stringPool[39]);
            Class.forName(stringPool[15]);
            Class.forName(stringPool[31]);
            Class.forName(stringPool[24]);
            Class.forName(stringPool[23]);
            Class.forName(stringPool[35]);
            Class.forName(stringPool[19]);
            Class.forName(stringPool[40]);
            Class.forName(stringPool[29]);
            Class.forName(stringPool[25]);
            Class.forName(stringPool[20]);
            Class.forName(stringPool[17]);
            Class.forName(stringPool[34]);
            Class.forName(stringPool[33]);
            Class.forName(stringPool[36]);
            Class.forName(stringPool[30]);
            Class.forName(stringPool[38]);
        } catch (Exception cause) {
            // Missing classes are ignored
        }
    }

    /**
     * The exception only routes the not-ready case into the catch. A throwing isReady() takes the
     * same path. In that case listenerHookFired is always cleared.
     */
    static void collectGarbageIfNeeded() {
        try {
            if (!isReady()) {
                throw new Exception();
            }
        } catch (Exception cause) {
            if (isLollipopOrLater()) {
                // Garbage collection is requested only on Lollipop and later; listenerHookFired is
                // cleared on every release.
                Runtime.getRuntime().gc();
            }
            listenerHookFired = false;
        }
    }

    private static boolean patchCalendar() {
        try {
            hookCalendar:
            {
                // Hooks a test method with a strict parameter count of one and then triggers it;
                // every outcome is read from the three flags checked at the end.
                addMethodListener(HookTestTarget.class.getDeclaredMethod("a", String.class), new StringArgHook(), 1, false);
                HookTestTarget.setValue(stringPool[95]);
                if (!isNougatOrLater()) {
                    // Before Nougat, a GregorianCalendar method is also hooked and exercised
                    // through setGregorianChange().
                    addMethodListener(GregorianCalendar.class.getDeclaredMethod(stringPool[97]), new CalendarGetHook(), 0, false);
                    new GregorianCalendar().setGregorianChange(new Date());
                    // On this path, when MethodListener.flowFlag is zero the labeled break skips
                    // the setter/getter test and goes straight to the flag check.
                    if (MethodListener.flowFlag == 0) {
                        break hookCalendar;
                    }
                }
                // getDeclaredMethod throws instead of returning null, so a missing method ends the
                // whole test through the NoSuchMethodException handler and returns false.
                Method setter = GregorianCalendar.class.getDeclaredMethod(stringPool[96], int.class, int.class);
                Method getter = GregorianCalendar.class.getDeclaredMethod(stringPool[94]);
                if (setter != null && getter != null) {
                    addMethodListener(setter, new CalendarChangeHook(), 0, false);
                    try {
                        // Any exception from this call is ignored; only the flags decide the
                        // result.
                        getter.invoke(new GregorianCalendar());
                    } catch (Exception ignore) {

                    }
                }
            }
            return listenerHookFired && calendarHookFired && innerCallHookFired;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * Loads the hooking bridge and reads the boolean flag for the given name.
     *
     * @param evalContext   the eval context.
     * @param context       the application context.
     * @param fileName      the name passed to the bridge's flag lookup.
     */
    public static synchronized void setup(EvalContext evalContext, Context context, final String fileName) {
        if (initCalled) return;
        initCalled = true;
        // Below Gingerbread the bridge is never loaded and active stays false; initCalled is
        // already set, so setup() will not run again.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) return;
        if (!loadNativeBridge(context, evalContext)) return;
        active = loadBooleanFlag(evalContext, fileName);
    }

    private static boolean loadBooleanFlag(final EvalContext context, final String fileName) {
        try {
            // The bridge's static lookup takes the name and returns a boxed boolean; each
            // reflection failure below is reported and yields false.
            boolean value = (Boolean) bridgeClass.getMethod(stringPool[48], String.class).invoke(null, fileName);
            Logger.debugLocal(stringPool[51], stringPool[46] + value + stringPool[47] + fileName);

            return value;
        } catch (NoSuchMethodException e) {
            context.getErrorReporter().report(stringPool[45], stringPool[50], Logger.stackTraceString(e));
        } catch (IllegalAccessException e) {
            context.getErrorReporter().report(stringPool[43], stringPool[42], Logger.stackTraceString(e));
        } catch (InvocationTargetException e) {
            context.getErrorReporter().report(stringPool[44], stringPool[49], Logger.stackTraceString(e));
        }
        return false;
    }

    /**
     * Resets the bridge's log level.
     */
    public static void resetLogLevel() {
        // Passes -1 to the bridge through setLogLevel().
        setLogLevel(-1);
    }

    /**
     * Passes the log level to the bridge class.
     */
    public static void setLogLevel(int level) {
        // Does nothing unless Config.logEnabled is set. If the bridge class has not been loaded
        // yet, the resulting exception is caught and logged like any other failure.
        if (Config.logEnabled) {
            Logger.errorAlways(stringPool[13], stringPool[11]);
            try {
                bridgeClass.getMethod(stringPool[10], int.class).invoke(null, level);
            } catch (Exception ex) {
                Logger.errorAlways(stringPool[14], stringPool[12] + ex);
            }
        }
    }

    /**
     * Installs the bridge hook at most once per method: install() is skipped when the method
     * already has a listener list or a handler. A listener added twice is stored and called twice.
     * Callers inside this class use it before initialized is set, so it does not check isReady().
     */
    static synchronized void addMethodListener(Method method, MethodListener methodListener,
                               int strictParamCount, boolean requiresSpecificReturnType) {
        int flowCounter = MethodListener.flowCounter;
        if (flowCounter == 0) {
            if (!callbacksByMethod.containsKey(method)) {
                if (!methodHandlers.containsKey(method)) {
                    activeBridge.install(method, strictParamCount, requiresSpecificReturnType);
                }
                callbacksByMethod.put(method, new CopyOnWriteArrayList<MethodListener>());
            }

            // get() cannot return null here because the list is created just above when the key is
            // absent.
            callbacksByMethod.get(method).add(methodListener);
        } else {
            Logger.forceLogging = !Logger.forceLogging;
        }
    }

    /**
     * If isReady() returns true, adds the given MethodListener as a listener for the method.
     *
     * @param method        the Method to listen to
     * @param methodListener    the MethodListener to call when the method is hooked
     */
    public static synchronized void addListener(Method method, MethodListener methodListener) {
        // Returns silently when the manager is not ready; the caller gets no indication that
        // nothing was registered.
        if (!isReady()) return;
        addMethodListener(method, methodListener, 0, false);
    }

    /**
     * If isReady() returns true, adds the given MethodListener as a listener for the method,
     * passing the method's parameter count to the bridge.
     *
     * @param method        the Method to listen to
     * @param methodListener    the MethodListener to call when the method is hooked
     * @throws IllegalArgumentException if the method has more than seven parameters
     */
    public static synchronized void addListenerWithParamCount(Method method, MethodListener methodListener) {
        if (!isReady()) return;
        Class<?>[] params = method.getParameterTypes();
        // The bridge takes strict parameter counts up to seven; a method with eight parameters
        // throws, while seven are accepted.
        if (params.length > 7) {
            throw new IllegalArgumentException(stringPool[119]);
        }
        addMethodListener(method, methodListener, params.length, false);
    }

    /**
     * If the given method has no listeners yet, adds the given MethodListener through addListener().
     *
     * @param method        the Method to listen to
     * @param methodListener    the MethodListener to call when the method is hooked
     */
    public static synchronized void addListenerIfAbsent(Method method, MethodListener methodListener) {
        // Only the listener map is checked, so a method that has only a handler can still get a
        // listener.
        if (!callbacksByMethod.containsKey(method)) addListener(method, methodListener);
    }

    /**
     * If the given method has no listeners yet, adds the given MethodListener through addListenerWithParamCount().
     *
     * @param method        the Method to listen to
     * @param methodListener    the MethodListener to call when the method is hooked
     */
    public static synchronized void addListenerWithParamCountIfAbsent(Method method, MethodListener methodListener) {
        if (!callbacksByMethod.containsKey(method)) addListenerWithParamCount(method, methodListener);
    }

    /**
     * If a method with the given name and parameter types exists, hooks it and returns true,
     * otherwise returns false.
     */
    public static boolean addListenerByName(final MethodListener methodListener, final Class<?> implClass,
                                            final String name, final Class<?>... paramTypes) {
        try {
            // Returns true whenever the method is found, even if addListenerWithParamCount()
            // skipped it because the manager is not ready. IllegalArgumentException for more than
            // seven parameters propagates.
            addListenerWithParamCount(ReflectionUtility.findMethod(implClass, name, paramTypes), methodListener);
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /**
     * Hooks every declared method with the given name, so each overload counts, then recurses into
     * the superclass chain until getSuperclass() returns null. Methods that already have listeners
     * are skipped. Each add takes the class lock separately, so the walk as a whole is not atomic.
     */
    public static void addListenerToMethods(final Class<?> cls, final String name, final MethodListener ml) {
        int flowFlag = MethodListener.flowFlag;
        if (cls == null) return;
        for (Method m : cls.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                addListenerIfAbsent(m, ml);
            }
            // When MethodListener.flowFlag is non-zero, the scan of each class stops after its
            // first declared method.
            if (flowFlag != 0) break;
        }
        // Also hook the matching methods of the superclasses
        addListenerToMethods(cls.getSuperclass(), name, ml);
    }

    /**
     * Installs the bridge hook only when the method is in neither map; otherwise it just sets the
     * handler, replacing any earlier one for the same method.
     */
    static synchronized void registerHandler(Method method, MethodHandler handler) {
        int flowCounter = MethodListener.flowCounter;
        if (flowCounter == 0 && !methodHandlers.containsKey(method)) {
            if (!callbacksByMethod.containsKey(method))
                activeBridge.install(method, 0, false);
        }
        methodHandlers.put(method, handler);

        if (Logger.forceLogging) {
            MethodListener.flowCounter = flowCounter + 1;
        }
    }

    /**
     * View calls skip dispatch entirely while suppressed is set and return origCallable
     * unchanged.
     */
    public static Object invokeHooked(Object obj, Method method, Object origCallable, Object... args) {
        // A suppressed View call skips the guard entirely, so hasPending() does not see it.
        if (suppressed && obj instanceof View) {
            return origCallable;
        }
        try {
            // The exit in finally restores the guard depth even when the wrapped call throws.
            dispatchGuard.enter();
            return TaggedRunner.run(stringPool[41],
                origCallable, new ProxyInvocation(method, obj, origCallable, args));
        } finally {
            dispatchGuard.exit();
        }
    }

    /**
     * Records the call, reads the handler and listeners under the class lock, then runs them after
     * releasing it, so callbacks never hold the monitor. A handler's return value is returned;
     * otherwise origCallable comes back unchanged after the listeners run.
     */
    static Object dispatch(Object obj, Method method, Object origCallable, Object[] args) {
        int flowFlag = MethodListener.flowFlag;
        // recordCall() and the recordReturn() in finally are paired, even when a handler or
        // listener throws.
        if (config != null) config.recordCall(method, args.length);
        try {
            final MethodHandler handler;
            final CopyOnWriteArrayList<MethodListener> listeners;
            synchronized (MethodHookManager.class) {
                handler = methodHandlers.get(method);
                listeners = callbacksByMethod.get(method);
            }
            if (handler != null) {
                return handler.handle(method, obj, origCallable);
            } else if (listeners != null)
                for (MethodListener methodListener : listeners) {
                    methodListener.onInvoke(method, obj, args, origCallable);
                    // A non-zero flowFlag stops after the first listener.
                    if (flowFlag != 0) break;
                }
        } finally {
            if (config != null) config.recordReturn();
        }
        return origCallable;
    }

    static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    static boolean isSupportedDevice(EvalContext context) {
        // Any release above O_MR1 is accepted without further checks.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1)
            return true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // From M to O_MR1 the device is accepted when this reflectively read static int is
                // non-zero, or when reading it fails for any reason.
                if (Build.VERSION.class.getField(stringPool[102]).getInt(null) != 0)
                    return true;
            } catch (Exception ex) {
                return true;
            }
        }

        String model = Build.MODEL.toLowerCase();

        // Otherwise acceptance depends on the lower-cased manufacturer prefix, combined for one
        // manufacturer with a list of model substrings.
        if (Build.MANUFACTURER.toLowerCase().startsWith(stringPool[106])) {
            if (model.contains(stringPool[100])
                    || model.contains(stringPool[99])
                    || model.contains(stringPool[101])
                    || model.contains(stringPool[98])
                    || model.contains(stringPool[107])
                    || model.contains(stringPool[104])
                    || model.contains(stringPool[105])
                    || model.contains(stringPool[108])) {
                return true;
            }
        }

        return Build.MANUFACTURER.toLowerCase().startsWith(stringPool[103]);
    }

    static boolean isMarshmallow() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.M;
    }

    static boolean isNougatRelease() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.N || Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1;
    }

    static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    private static Class<?> loadClassFromJar(Context context, String encodedJar, String cacheName) {
        Class<?> loadClass;

        try {
            // Decodes the jar contents, stores them as one entry of a jar file in the cache
            // directory, and loads the bridge class from it. Any checked reflection or I/O failure
            // yields null, which loadNativeBridge() treats as a failed load.
            byte[] jarBytes = Encoder.toBytes(encodedJar);
            File file = new File(context.getCacheDir(), stringPool[111] + cacheName + stringPool[112]);
            Object loader;
            if (MethodListener.flowCounter != 0) {
                loader = file;
            } else {
                // An existing cached jar is reused as is and is not rewritten.
                if (!file.exists()) {
                    File tmpFile = File.createTempFile(stringPool[116], stringPool[118], context.getCacheDir());
                    JarOutputStream jos = new JarOutputStream(new FileOutputStream(tmpFile));
                    try {
                        jos.putNextEntry(new JarEntry(stringPool[114]));
                        jos.write(jarBytes);
                        jos.closeEntry();
                    } catch (IOException e) {
                        tmpFile.delete();
                        throw e;
                    } finally {
                        jos.close();
                    }
                    // The jar is written to a temp file and then renamed, so an interrupted write
                    // is not left under the cached name; on IOException the temp file is deleted
                    // first.
                    tmpFile.renameTo(file);
                }
                // The loader is built reflectively from the jar path, the cache directory as
                // second argument, null, and this class's loader as parent.
                loader = Class.forName(stringPool[115]).getConstructor(String.class, String.class, String.class, ClassLoader.class).newInstance(file.getPath(), context.getCacheDir().getAbsolutePath(), null, MethodHookManager.class.getClassLoader());
            }
            // Calls the loader's class-loading method by name to get the bridge class.
            loadClass = (Class) loader.getClass().getMethod(stringPool[113], String.class).invoke(loader, stringPool[117]);
        } catch (ClassNotFoundException e) {
            loadClass = null;
        } catch (IOException e2) {
            loadClass = null;
        } catch (InvocationTargetException e3) {
            loadClass = null;
        } catch (InstantiationException e4) {
            loadClass = null;
        } catch (NoSuchMethodException e5) {
            loadClass = null;
        } catch (IllegalAccessException e6) {
            loadClass = null;
        }
        return loadClass;
    }
}
