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
    static final Set<String> allowedPropertyKeys;
    static final Map<String, String> serverUrlOptions;
    static final Map<String, String> intervalServerOptions;
    static final Map<String, String> dashboardHostOptions;
    private final ApptimizeMessageChannel channel;
    private final ExperimentManager manager;
    private final EvalContext evalContext;
    private final Context appContext;
    private final String appKey;
    private final EventBridge coreStarter;
    private final EventBridge secondaryStarter;
    private final ApptimizeOptions options;
    private final Properties properties;
    private static final String[] p;

    // Decodes the string table, the allowed property keys and the option maps
    static {
        p = new String[]{
            a(toChars("")), a(toChars("")), a(toChars("")), a(toChars("")),
            a(toChars("")), a(toChars("")), a(toChars("")), a(toChars("")),
            a(toChars("")), a(toChars("")), a(toChars("")), a(toChars("")),
            a(toChars("")), a(toChars("")), a(toChars("")), a(toChars("")),
            a(toChars("")), a(toChars("")), a(toChars("")), a(toChars("")),
            a(toChars("")), a(toChars("")), a(toChars("")), a(toChars("")),
            a(toChars("")), a(toChars("")), a(toChars("")), a(toChars("")),
            a(toChars("")), a(toChars("")), a(toChars("")), a(toChars("")),
            a(toChars("")), a(toChars("")), a(toChars("")), a(toChars("")),
            a(toChars("")), a(toChars("")), a(toChars("")), a(toChars("")),
            a(toChars("")), a(toChars("")), a(toChars("")), a(toChars("")),
            a(toChars("")), a(toChars("")), a(toChars("")), a(toChars("")),
            a(toChars("")), a(toChars("")), a(toChars("")), a(toChars("")),
            a(toChars("")), a(toChars("")), a(toChars("")), a(toChars("")),
            a(toChars("")), a(toChars("")), a(toChars("")), a(toChars("")),
            a(toChars("")), a(toChars("")), a(toChars("")), a(toChars("")),
            a(toChars("")), a(toChars("")), a(toChars("")), a(toChars("")),
            a(toChars("")), a(toChars("")), a(toChars("")), a(toChars(""))
        };
        TAG = ApptimizeInstance.class.getSimpleName();
        j = a(toChars(""));
        Set<String> keys = new HashSet<>();
        keys.add(a(toChars("")));
        keys.add(a(toChars("")));
        keys.add(a(toChars("")));
        keys.add(a(toChars("")));
        keys.add(a(toChars("")));
        keys.add(a(toChars("")));
        keys.add(a(toChars("")));
        keys.add(a(toChars("")));
        keys.add(a(toChars("")));
        allowedPropertyKeys = Collections.unmodifiableSet(keys);
        Map<String, String> firstOptions = new HashMap<>();
        firstOptions.put(a(toChars("")), a(toChars("")));
        firstOptions.put(a(toChars("")), a(toChars("")));
        serverUrlOptions = Collections.unmodifiableMap(firstOptions);
        Map<String, String> secondOptions = new HashMap<>();
        secondOptions.put(a(toChars("")), a(toChars("")));
        secondOptions.put(a(toChars("")), a(toChars("")));
        intervalServerOptions = Collections.unmodifiableMap(secondOptions);
        Map<String, String> thirdOptions = new HashMap<>();
        thirdOptions.put(a(toChars("")), a(toChars("")));
        thirdOptions.put(a(toChars("")), a(toChars("")));
        dashboardHostOptions = Collections.unmodifiableMap(thirdOptions);
    }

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
        String methodName = p[56];
        try {
            if (forcedCodeBlock != null) {
                methodName = forcedCodeBlock.getMethodName();
            }
            Method method;
            try {
                method = receiver.getClass().getMethod(methodName);
            } catch (NoSuchMethodException e) {
                method = null;
                String alternate = null;
                String reportedName = methodName;
                if (methodName.contains(p[51])) {
                    alternate = methodName.replace(p[59], p[61]);
                } else if (methodName.contains(p[41])) {
                    alternate = methodName.replace(p[48], p[68]);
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
                if (method == null) {
                    Logger.warningAlways(TAG, p[55] + reportedName + p[50] + testName + p[53]);
                    methodName = p[67];
                    receiver.baseline();
                    return null;
                }
            }
            if (forcedCodeBlock != null) {
                Logger.debug(TAG, p[52] + testName + p[54] + methodName + p[44]);
            }
            for (Class<?> exception : method.getExceptionTypes()) {
                if (!RuntimeException.class.isAssignableFrom(exception)) {
                    Logger.warningAlways(TAG, p[42] + methodName + p[63] + testName + p[57]);
                    methodName = p[39];
                    receiver.baseline();
                    return null;
                }
                if (flag) {
                    break;
                }
            }
            if (forcedCodeBlock != null && variableStore != null) {
                variableStore.markExperimentRun(VarKeyFormatter.format(p[43], null, testName));
            }
            try {
                method.invoke(receiver);
                return null;
            } catch (IllegalAccessException e4) {
                Logger.debugWithThrowable(TAG, p[45] + methodName + p[62] + testName + p[60], e4);
                methodName = p[47];
                receiver.baseline();
                return null;
            } catch (InvocationTargetException e6) {
                if (e6.getCause() instanceof RuntimeException) {
                    Logger.debugWithThrowable(TAG, p[38] + methodName + p[65] + testName + p[49], e6);
                    return (RuntimeException) e6.getCause();
                }
                Logger.debugWithThrowable(TAG, p[58] + methodName + p[40] + testName + p[46], e6);
                return null;
            }
        } catch (RuntimeException e3) {
            Logger.debugWithThrowable(TAG, p[64] + methodName + p[37] + testName + p[66], e3);
            return e3;
        }
    }

    public RuntimeException runTest(String testName, ApptimizeTest receiver) {
        CodeBlockState forcedCodeBlock = null;
        try {
            String key = VarKeyFormatter.format(p[19], null, testName);
            RawState state = manager.getExperimentValue(key);
            if (state == null) {
                Logger.info(TAG, p[21] + testName + p[22]);
            }
            if (state instanceof CodeBlockState) {
                forcedCodeBlock = (CodeBlockState) state;
            } else if (state != null || EvalContext.flag) {
                Logger.debug(TAG, p[23] + testName + p[20]);
            }
        } catch (Exception e) {
            Logger.errorAlwaysWithThrowable(TAG, p[24], e);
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
        HashMap<String, Object> metricResults = new HashMap<>(metrics);
        manager.recordEventWithAttributes(key, eventAction, metricResults);
    }

    public <T> T getVarValue(ApptimizeVar<T> variable) {
        Object defaultValue = ApptimizeVarAccessor.getDefaultValue(variable);
        String variableKey = ApptimizeVarAccessor.describe(variable);
        RawState state = manager.getExperimentValue(variableKey);
        if (state == null) {
            Logger.info(TAG, p[10] + VarKeyFormatter.format(variableKey) + p[11]);
            return (T) defaultValue;
        }
        if (!state.getType().equals(ApptimizeVarAccessor.getType(variable))) {
            Logger.warningAlways(TAG, p[18] + VarKeyFormatter.format(variableKey) + p[12] + state.getType() + p[17]);
            evalContext.getErrorReporter().report(ErrorCode.VARIABLE_TYPE_MISMATCH);
            return (T) defaultValue;
        }
        String typeNameInCode = ApptimizeVarAccessor.getNestedType(variable);
        if (typeNameInCode != null) {
            if (!(state instanceof TypedState)) {
                Logger.warningAlways(TAG, p[8] + VarKeyFormatter.format(variableKey) + p[7]);
                evalContext.getErrorReporter().report(ErrorCode.VARIABLE_TYPE_MISMATCH);
                return (T) defaultValue;
            }
            String actualTypeName = ((TypedState) state).getNestedType();
            if (!typeNameInCode.equals(actualTypeName)) {
                Logger.warningAlways(TAG, p[9] + VarKeyFormatter.format(variableKey) + p[16] + actualTypeName + p[14]);
                evalContext.getErrorReporter().report(ErrorCode.VARIABLE_TYPE_MISMATCH);
                return (T) defaultValue;
            }
        }
        manager.markExperimentRun(variableKey);
        Object value;
        if (state.isDefault()) {
            value = defaultValue;
            if (EvalContext.flag) {
                value = state.getValue();
            }
        } else {
            value = state.getValue();
        }
        Logger.debug(TAG, p[15] + VarKeyFormatter.format(variableKey) + p[13] + value + "");
        return (T) value;
    }

    public void setUserAttribute(String variableKey, Object valueObject) {
        manager.setAttribute(variableKey, valueObject);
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

    public static void validateProperties(Properties configProperties) {
        boolean flag = EvalContext.flag;
        Enumeration<?> names = configProperties.propertyNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            String value = configProperties.getProperty(name);
            if (value == null || !allowedPropertyKeys.contains(name)) {
                throw new IllegalArgumentException(p[4] + name);
            }
            configProperties.setProperty(name, value.trim());
            if (flag) {
                break;
            }
        }
    }

    public static String getServerUrl(Properties configProperties) {
        if (configProperties.containsKey(p[2])) {
            return configProperties.getProperty(p[1]);
        }
        return mapOption(configProperties, p[0], serverUrlOptions);
    }

    public static String getIntervalServer(Properties configProperties) {
        if (configProperties.containsKey(p[34])) {
            return configProperties.getProperty(p[32]);
        }
        return mapOption(configProperties, p[33], intervalServerOptions);
    }

    public static String getDashboardHost(Properties configProperties) {
        if (configProperties.containsKey(p[29])) {
            return configProperties.getProperty(p[31]);
        }
        return mapOption(configProperties, p[30], dashboardHostOptions);
    }

    private static String mapOption(Properties configProperties, String name, Map<String, String> options) {
        if (configProperties.containsKey(name)) {
            String raw = configProperties.getProperty(name);
            if (!options.containsKey(raw)) {
                throw new IllegalArgumentException(p[6] + name + p[5] + raw);
            }
            return options.get(raw);
        }
        return null;
    }

    public static Long getPollInterval(Properties configProperties) {
        if (getIntervalServer(configProperties) == null) {
            return null;
        }
        String raw = configProperties.getProperty(p[27]);
        if (raw != null) {
            try {
                Long pollInterval = Long.parseLong(raw);
                if (pollInterval == null) {
                    return null;
                }
                if (pollInterval < 3000L) {
                    pollInterval = 3000L;
                    Logger.warningAlways(TAG, p[25]);
                }
                return pollInterval;
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(p[26]);
            }
        }
        return null;
    }

    public static Long getUploadInterval(Properties configProperties) {
        if (getIntervalServer(configProperties) == null) {
            return null;
        }
        String raw = configProperties.getProperty(p[71]);
        if (raw != null) {
            try {
                Long uploadInterval = Long.parseLong(raw);
                if (uploadInterval == null) {
                    return null;
                }
                if (uploadInterval < 3000L) {
                    uploadInterval = 3000L;
                    Logger.warningAlways(TAG, p[69]);
                }
                return uploadInterval;
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(p[70]);
            }
        }
        return null;
    }

    public static Boolean getStorageEnabled(Properties configProperties) {
        String value = configProperties.getProperty(p[35]);
        return value != null ? Boolean.valueOf(value) : null;
    }

    public static String getApiKey(Properties configProperties) {
        return configProperties.getProperty(p[36]);
    }

    public static boolean isDisableOnStaleConfig(Properties configProperties) {
        String value = configProperties.getProperty(p[28]);
        return value != null ? Boolean.valueOf(value).booleanValue() : false;
    }

    public static boolean isVerboseLogging(Properties configProperties) {
        String value = configProperties.getProperty(p[3]);
        return value != null ? Boolean.valueOf(value).booleanValue() : false;
    }

    public void start() {
        start(coreStarter, secondaryStarter, appContext, evalContext);
    }

    public static void start(EventBridge coreStarter, EventBridge secondaryStarter, Context appContext, EvalContext settings) {
        startBridges(coreStarter, secondaryStarter);
        DeviceId.init(appContext);
        ConfigCache.resendStaleFiles(appContext, settings);
        AppInfo.init(appContext);
    }

    public static void startBridges(EventBridge coreStarter, EventBridge secondaryStarter) {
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
        return runCodeBlock(receiver, new CodeBlockState(testName, methodName, false), testName, manager);
    }

    // Single-character strings get their first character unmasked here; longer ones are returned as is
    private static char[] toChars(String s) {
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
    private static String a(char[] chars) {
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
        return new String(chars).intern();
    }
}
