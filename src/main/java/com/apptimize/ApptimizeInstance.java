/*
 * Wraps the running experiment manager and dashboard channel behind the calls the public facade
 * makes, and holds the static helpers that check and read the setup properties. A test run looks
 * up the test's stored state and picks a method of the test object by reflection. It falls back to
 * baseline when the method is missing, inaccessible or declares checked exceptions, and it returns
 * a RuntimeException from the chosen code instead of throwing it, so the facade can rethrow it. A
 * variable read compares the stored state's type and nested type with the variable's before using
 * the value. Messages and property names are fetched by index from a table the static initializer
 * builds.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ApptimizeInstance {
    private static final String TAG;
    public static String j;
    /**
     * Every property name passed at setup must be in this set, or validateProperties throws.
     */
    static final Set<String> allowedPropertyKeys;
    /**
     * Each of the three option maps turns an accepted choice into the value returned for it; a
     * choice missing from its map makes mapOption throw.
     */
    static final Map<String, String> serverUrlOptions;
    static final Map<String, String> intervalServerOptions;
    static final Map<String, String> dashboardHostOptions;
    private final ApptimizeMessageChannel channel;
    private final ExperimentManager manager;
    private final EvalContext evalContext;
    private final Context appContext;
    private final String appKey;
    /**
     * Both bridges' owners are started by startBridges when start() runs, this one first.
     */
    private final EventBridge coreStarter;
    private final EventBridge secondaryStarter;
    private final ApptimizeOptions options;
    private final Properties properties;
    /**
     * Message fragments and property names looked up by index; the initializer fills 72 entries,
     * so indices 0 to 71 are valid.
     */
    private static final String[] strings;

    // Decodes the string table, the allowed property keys and the option maps
    static {
        // Filled first in the initializer. The methods read entries only by index, so reordering
        // entries changes which message or key each call uses.
        strings = new String[]{
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars(""))
        };
        TAG = ApptimizeInstance.class.getSimpleName();
        j = decode(toChars(""));
        Set<String> keys = new HashSet<>();
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        keys.add(decode(toChars("")));
        // Wrapped unmodifiable, so the allowed names and the option maps cannot change after class
        // load.
        allowedPropertyKeys = Collections.unmodifiableSet(keys);
        Map<String, String> firstOptions = new HashMap<>();
        firstOptions.put(decode(toChars("")), decode(toChars("")));
        firstOptions.put(decode(toChars("")), decode(toChars("")));
        serverUrlOptions = Collections.unmodifiableMap(firstOptions);
        Map<String, String> secondOptions = new HashMap<>();
        secondOptions.put(decode(toChars("")), decode(toChars("")));
        secondOptions.put(decode(toChars("")), decode(toChars("")));
        intervalServerOptions = Collections.unmodifiableMap(secondOptions);
        Map<String, String> thirdOptions = new HashMap<>();
        thirdOptions.put(decode(toChars("")), decode(toChars("")));
        thirdOptions.put(decode(toChars("")), decode(toChars("")));
        dashboardHostOptions = Collections.unmodifiableMap(thirdOptions);
    }

    /**
     * Only stores its collaborators; nothing is started until start() is called.
     */
    public ApptimizeInstance(ExperimentManager experimentManager, ApptimizeMessageChannel messageChannel, EvalContext context, Context appContext, String apiKey, EventBridge coreStarter, EventBridge secondaryStarter, ApptimizeOptions options, Properties properties) {
        boolean flag = EvalContext.flag;
        this.manager = experimentManager;
        this.channel = messageChannel;
        this.evalContext = context;
        this.appContext = appContext;
        this.appKey = apiKey;
        this.coreStarter = coreStarter;
        this.secondaryStarter = secondaryStarter;
        this.options = options;
        this.properties = properties;
        if (flag) {
            Logger.logCount++;
        }
    }

    // Runs the forced method of the test (or baseline when it cannot be used); returns an exception to rethrow, if any
    public static RuntimeException runCodeBlock(ApptimizeTest receiver, CodeBlockState forcedCodeBlock, String testName, ExperimentManager variableStore) {
        boolean flag = EvalContext.flag;
        // Without a forced block, the method name defaults to a fixed entry of the table.
        String methodName = strings[56];
        try {
            if (forcedCodeBlock != null) {
                methodName = forcedCodeBlock.getMethodName();
            }
            Method method;
            try {
                // getMethod finds only public methods that take no parameters, inherited ones
                // included.
                method = receiver.getClass().getMethod(methodName);
            } catch (NoSuchMethodException e) {
                method = null;
                String alternate = null;
                String reportedName = methodName;
                // When the exact name is missing, one rewritten name is tried. Which substring is
                // replaced depends on which of two markers the name contains, and a name with
                // neither marker gets no second try.
                if (methodName.contains(strings[51])) {
                    alternate = methodName.replace(strings[59], strings[61]);
                } else if (methodName.contains(strings[41])) {
                    alternate = methodName.replace(strings[48], strings[68]);
                    // For the second rewrite the warning reports the rewritten name; for the first
                    // it reports the name that was asked for.
                    reportedName = alternate;
                }
                if (alternate != null) {
                    try {
                        method = receiver.getClass().getMethod(alternate);
                        methodName = alternate;
                    } catch (NoSuchMethodException e2) {
                        method = null;
                    }
                }
                // Neither name resolved: a warning is always logged, baseline runs, and null means
                // there is nothing to rethrow.
                if (method == null) {
                    Logger.warningAlways(TAG, strings[55] + reportedName + strings[50] + testName + strings[53]);
                    methodName = strings[67];
                    receiver.baseline();
                    return null;
                }
            }
            if (forcedCodeBlock != null) {
                Logger.debug(TAG, strings[52] + testName + strings[54] + methodName + strings[44]);
            }
            // Any declared checked exception stops the call. A variant method declaring
            // IOException is never invoked, even if it cannot throw it, and baseline runs instead.
            for (Class<?> exception : method.getExceptionTypes()) {
                if (!RuntimeException.class.isAssignableFrom(exception)) {
                    Logger.warningAlways(TAG, strings[42] + methodName + strings[63] + testName + strings[57]);
                    methodName = strings[39];
                    receiver.baseline();
                    return null;
                }
                if (flag) {
                    break;
                }
            }
            // The run is recorded before invoking, and only when there is a forced block and a
            // store, so it counts even when the method then throws.
            if (forcedCodeBlock != null && variableStore != null) {
                variableStore.markExperimentRun(VarKeyFormatter.format(strings[43], null, testName));
            }
            try {
                method.invoke(receiver);
                return null;
            } catch (IllegalAccessException e4) {
                Logger.debugWithThrowable(TAG, strings[45] + methodName + strings[62] + testName + strings[60], e4);
                methodName = strings[47];
                receiver.baseline();
                return null;
            } catch (InvocationTargetException e6) {
                // A RuntimeException from the variant comes back unwrapped for the caller to
                // rethrow. An Error or other cause is only logged, and the call returns null.
                if (e6.getCause() instanceof RuntimeException) {
                    Logger.debugWithThrowable(TAG, strings[38] + methodName + strings[65] + testName + strings[49], e6);
                    return (RuntimeException) e6.getCause();
                }
                Logger.debugWithThrowable(TAG, strings[58] + methodName + strings[40] + testName + strings[46], e6);
                return null;
            }
        } catch (RuntimeException e3) {
            Logger.debugWithThrowable(TAG, strings[64] + methodName + strings[37] + testName + strings[66], e3);
            return e3;
        }
    }

    public RuntimeException runTest(String testName, ApptimizeTest receiver) {
        CodeBlockState forcedCodeBlock = null;
        try {
            String key = VarKeyFormatter.format(strings[19], null, testName);
            RawState state = manager.getExperimentValue(key);
            if (state == null) {
                Logger.info(TAG, strings[21] + testName + strings[22]);
            }
            // Only a CodeBlockState forces a method. Any other state, or no state, leaves the
            // default method, and a log line says so.
            if (state instanceof CodeBlockState) {
                forcedCodeBlock = (CodeBlockState) state;
            } else if (state != null || EvalContext.flag) {
                Logger.debug(TAG, strings[23] + testName + strings[20]);
            }
        } catch (Exception e) {
            Logger.errorAlwaysWithThrowable(TAG, strings[24], e);
            try {
                receiver.baseline();
                return null;
            } catch (RuntimeException e1) {
                return e1;
            }
        }
        return runCodeBlock(receiver, forcedCodeBlock, testName, manager);
    }

    public ExperimentManager getExperimentManager() {
        return manager;
    }

    public ApptimizeMessageChannel getChannel() {
        return channel;
    }

    public EvalOptions getSettings() {
        return evalContext.getOptions();
    }

    public void trackMetric(String key) {
        manager.recordMetric(key);
    }

    public void trackMetric(String key, double value) {
        manager.recordDoubleMetric(key, value);
    }

    public void setMetricValue(String key, double value) {
        manager.recordMetricValue(key, value);
    }

    public void trackEvent(String key, EventType eventAction, Map<String, Object> metrics) {
        // Copies the caller's map, so later changes by the caller don't reach the manager; a null
        // map throws NullPointerException here.
        HashMap<String, Object> metricResults = new HashMap<>(metrics);
        manager.recordEventWithAttributes(key, eventAction, metricResults);
    }

    /**
     * Falls back to the variable's default in three cases: there is no state, the state's type
     * differs, or the variable has a nested type and the state carries none or another one. Each
     * mismatch logs a warning and is reported as a type mismatch.
     */
    public <T> T getVarValue(ApptimizeVar<T> variable) {
        Object defaultValue = ApptimizeVarAccessor.getDefaultValue(variable);
        String variableKey = ApptimizeVarAccessor.describe(variable);
        RawState state = manager.getExperimentValue(variableKey);
        if (state == null) {
            Logger.info(TAG, strings[10] + VarKeyFormatter.format(variableKey) + strings[11]);
            return (T) defaultValue;
        }
        if (!state.getType().equals(ApptimizeVarAccessor.getType(variable))) {
            Logger.warningAlways(TAG, strings[18] + VarKeyFormatter.format(variableKey) + strings[12] + state.getType() + strings[17]);
            evalContext.getErrorReporter().report(ErrorCode.VARIABLE_TYPE_MISMATCH);
            return (T) defaultValue;
        }
        // A null nested type means the variable has none, so only the top-level type is compared.
        String typeNameInCode = ApptimizeVarAccessor.getNestedType(variable);
        if (typeNameInCode != null) {
            if (!(state instanceof TypedState)) {
                Logger.warningAlways(TAG, strings[8] + VarKeyFormatter.format(variableKey) + strings[7]);
                evalContext.getErrorReporter().report(ErrorCode.VARIABLE_TYPE_MISMATCH);
                return (T) defaultValue;
            }
            String actualTypeName = ((TypedState) state).getNestedType();
            if (!typeNameInCode.equals(actualTypeName)) {
                Logger.warningAlways(TAG, strings[9] + VarKeyFormatter.format(variableKey) + strings[16] + actualTypeName + strings[14]);
                evalContext.getErrorReporter().report(ErrorCode.VARIABLE_TYPE_MISMATCH);
                return (T) defaultValue;
            }
        }
        // The run is marked only after every check has passed, so a default returned for a
        // mismatch or a missing state never counts as a run.
        manager.markExperimentRun(variableKey);
        Object value;
        // A state flagged as default yields the variable's own default, unless EvalContext.flag is
        // set; in that case the stored value is returned instead.
        if (state.isDefault()) {
            value = defaultValue;
            if (EvalContext.flag) {
                value = state.getValue();
            }
        } else {
            value = state.getValue();
        }
        Logger.debug(TAG, strings[15] + VarKeyFormatter.format(variableKey) + strings[13] + value + "");
        return (T) value;
    }

    public void setUserAttribute(String variableKey, Object valueObject) {
        manager.setAttribute(variableKey, valueObject);
        // After the manager records the change, the channel, when one exists, sends the attribute
        // keys. The other setters and clearUserAttributes follow the same order.
        ApptimizeMessageChannel messageChannel = getChannel();
        if (messageChannel != null) {
            messageChannel.sendAttributeKeys();
        }
    }

    public void setUserAttribute(AttributeScope scope, String variableKey, Object valueObject) {
        manager.setAttributeForScope(scope, variableKey, valueObject);
        ApptimizeMessageChannel messageChannel = getChannel();
        if (messageChannel != null) {
            messageChannel.sendAttributeKeys();
        }
    }

    public void setUserAttributes(AttributeScope scope, Map<String, Object> keyToValueObjects) {
        manager.setAttributesForScope(scope, keyToValueObjects);
        ApptimizeMessageChannel messageChannel = getChannel();
        if (messageChannel != null) {
            messageChannel.sendAttributeKeys();
        }
    }

    public void clearUserAttributes(AttributeScope scope) {
        manager.clearScope(scope);
        ApptimizeMessageChannel messageChannel = getChannel();
        if (messageChannel != null) {
            messageChannel.sendAttributeKeys();
        }
    }

    public Map<String, Object> getUserAttributes(AttributeScope scope) {
        return manager.getAttributesForScope(scope);
    }

    public Map<String, ApptimizeTestInfo> getTestInfo() {
        return manager.getTestInfoMap();
    }

    public Map<Long, Map<String, Object>> getExperimentData() {
        return manager.getExperimentDataMap();
    }

    public void setCustomerUserId(String key) {
        // The id is written to the app's stored config first and then given to the manager.
        AppUtils.setConfigString(appContext, key);
        manager.setUserId(key);
    }

    public String getCustomerUserId() {
        return manager.getUserId();
    }

    public String getApiKey() {
        return manager.getApiKey();
    }

    public void setOnExperimentRunListener(Apptimize.OnExperimentRunListener listener) {
        manager.setRunListener(listener);
    }

    public void addOnExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        manager.addProcessedListener(listener);
    }

    public void removeOnExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        manager.removeProcessedListener(listener);
    }

    /**
     * Each property needs an allowed name and a String value (getProperty gives null for any other
     * value), or IllegalArgumentException names it. Accepted values are trimmed in place, so "
     * 5000 " reads as "5000" afterwards. The given Properties is changed, which is why setup
     * passes a clone.
     */
    public static void validateProperties(Properties configProperties) {
        boolean flag = EvalContext.flag;
        Enumeration<?> names = configProperties.propertyNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            String value = configProperties.getProperty(name);
            if (value == null || !allowedPropertyKeys.contains(name)) {
                throw new IllegalArgumentException(strings[4] + name);
            }
            configProperties.setProperty(name, value.trim());
            if (flag) {
                break;
            }
        }
    }

    public static String getServerUrl(Properties configProperties) {
        // When a property is present under index 2, the value under index 1 is returned as given.
        // Otherwise a choice under index 0 must map through serverUrlOptions. The interval-server
        // and dashboard-host readers below follow the same two steps with their own entries and
        // maps.
        if (configProperties.containsKey(strings[2])) {
            return configProperties.getProperty(strings[1]);
        }
        return mapOption(configProperties, strings[0], serverUrlOptions);
    }

    public static String getIntervalServer(Properties configProperties) {
        if (configProperties.containsKey(strings[34])) {
            return configProperties.getProperty(strings[32]);
        }
        return mapOption(configProperties, strings[33], intervalServerOptions);
    }

    public static String getDashboardHost(Properties configProperties) {
        if (configProperties.containsKey(strings[29])) {
            return configProperties.getProperty(strings[31]);
        }
        return mapOption(configProperties, strings[30], dashboardHostOptions);
    }

    /**
     * An absent name gives null. A present value must be a key of the map, or
     * IllegalArgumentException names the property and the value; otherwise its mapped value is
     * returned.
     */
    private static String mapOption(Properties configProperties, String name, Map<String, String> options) {
        if (configProperties.containsKey(name)) {
            String raw = configProperties.getProperty(name);
            if (!options.containsKey(raw)) {
                throw new IllegalArgumentException(strings[6] + name + strings[5] + raw);
            }
            return options.get(raw);
        }
        return null;
    }

    /**
     * The interval counts only when an interval server is configured; without one it is null even
     * if set. mapOption may already throw here for a bad server choice.
     */
    public static Long getPollInterval(Properties configProperties) {
        if (getIntervalServer(configProperties) == null) {
            return null;
        }
        String raw = configProperties.getProperty(strings[27]);
        if (raw != null) {
            try {
                Long pollInterval = Long.parseLong(raw);
                if (pollInterval == null) {
                    return null;
                }
                // Values below 3000 are raised, with a warning: 1000 becomes 3000, while 5000
                // stays 5000.
                if (pollInterval < 3000L) {
                    pollInterval = 3000L;
                    Logger.warningAlways(TAG, strings[25]);
                }
                return pollInterval;
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(strings[26]);
            }
        }
        return null;
    }

    /**
     * Same rules as getPollInterval, read under its own key: used only with an interval server,
     * raised to at least 3000, and rejected when it is not a number.
     */
    public static Long getUploadInterval(Properties configProperties) {
        if (getIntervalServer(configProperties) == null) {
            return null;
        }
        String raw = configProperties.getProperty(strings[71]);
        if (raw != null) {
            try {
                Long uploadInterval = Long.parseLong(raw);
                if (uploadInterval == null) {
                    return null;
                }
                if (uploadInterval < 3000L) {
                    uploadInterval = 3000L;
                    Logger.warningAlways(TAG, strings[69]);
                }
                return uploadInterval;
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(strings[70]);
            }
        }
        return null;
    }

    public static Boolean getStorageEnabled(Properties configProperties) {
        // Unset gives null, so setup leaves the storage option as it was. "TRUE" gives true, and
        // any text other than true, in any case, gives false.
        String value = configProperties.getProperty(strings[35]);
        return value != null ? Boolean.valueOf(value) : null;
    }

    public static String getApiKey(Properties configProperties) {
        return configProperties.getProperty(strings[36]);
    }

    public static boolean isDisableOnStaleConfig(Properties configProperties) {
        // Unset, or any text but true ignoring case, gives false; isVerboseLogging below reads its
        // own key the same way.
        String value = configProperties.getProperty(strings[28]);
        return value != null ? Boolean.valueOf(value).booleanValue() : false;
    }

    public static boolean isVerboseLogging(Properties configProperties) {
        String value = configProperties.getProperty(strings[3]);
        return value != null ? Boolean.valueOf(value).booleanValue() : false;
    }

    /**
     * Must follow construction; setup publishes the instance only after this returns.
     */
    public void start() {
        start(coreStarter, secondaryStarter, appContext, evalContext);
    }

    public static void start(EventBridge coreStarter, EventBridge secondaryStarter, Context appContext, EvalContext settings) {
        // The bridges start first; then the device id is read, stale config files are resent and
        // the app version is read.
        startBridges(coreStarter, secondaryStarter);
        DeviceId.init(appContext);
        ConfigCache.resendStaleFiles(appContext, settings);
        AppInfo.init(appContext);
    }

    public static void startBridges(EventBridge coreStarter, EventBridge secondaryStarter) {
        // Disk writes are allowed on this thread while the owners start, and the finally block
        // restores the previous policy even when a start throws.
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            coreStarter.getOwner().start();
            secondaryStarter.getOwner().start();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public Context getContext() {
        return appContext;
    }

    public String getAppKey() {
        return appKey;
    }

    public ApptimizeOptions getOptions() {
        return options;
    }

    public Properties getProperties() {
        return properties;
    }

    public RuntimeException runTest(ApptimizeTest receiver, String testName, String methodName) {
        // A new forced block carries the given method name, so the test's stored state is not
        // consulted.
        return runCodeBlock(receiver, new CodeBlockState(testName, methodName, false), testName, manager);
    }

    // Single-character strings get their first character unmasked here; longer ones are returned as is
    private static char[] toChars(String s) {
        // toCharArray returns a fresh array, so the change below never touches the input string.
        char[] chars = s.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length >= 2 || length == 0) {
                return chars;
            }
        } while (length == 0);
        chars[0] ^= 0x25;
        return chars;
    }

    // XORs every character with a repeating five-value key
    private static String decode(char[] chars) {
        int length = chars.length;
        int index = 0;
        while (index < length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 105;
                    break;
                case 1:
                    key = 41;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        // Interning makes equal decoded entries share one String instance.
        return new String(chars).intern();
    }
}
