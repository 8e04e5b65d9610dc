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

public class sb {
    private static final String i;
    public static String j;
    static final Set<String> a;
    static final Map<String, String> o;
    static final Map<String, String> m;
    static final Map<String, String> n;
    private final ApptimizeMessageChannel h;
    private final ExperimentManager k;
    private final EvalContext f;
    private final Context d;
    private final String e;
    private final EventBridge g;
    private final EventBridge l;
    private final ApptimizeOptions options;
    private final Properties b;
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
        i = sb.class.getSimpleName();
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
        a = Collections.unmodifiableSet(keys);
        Map<String, String> firstOptions = new HashMap<>();
        firstOptions.put(a(toChars("")), a(toChars("")));
        firstOptions.put(a(toChars("")), a(toChars("")));
        o = Collections.unmodifiableMap(firstOptions);
        Map<String, String> secondOptions = new HashMap<>();
        secondOptions.put(a(toChars("")), a(toChars("")));
        secondOptions.put(a(toChars("")), a(toChars("")));
        m = Collections.unmodifiableMap(secondOptions);
        Map<String, String> thirdOptions = new HashMap<>();
        thirdOptions.put(a(toChars("")), a(toChars("")));
        thirdOptions.put(a(toChars("")), a(toChars("")));
        n = Collections.unmodifiableMap(thirdOptions);
    }

    public sb(ExperimentManager experimentManager, ApptimizeMessageChannel messageChannel, EvalContext context, Context appContext, String apiKey, EventBridge coreStarter, EventBridge secondaryStarter, ApptimizeOptions options, Properties properties) {
        boolean flag = EvalContext.flag;
        this.k = experimentManager;
        this.h = messageChannel;
        this.f = context;
        this.d = appContext;
        this.e = apiKey;
        this.g = coreStarter;
        this.l = secondaryStarter;
        this.options = options;
        this.b = properties;
        if (flag) {
            Logger.logCount++;
        }
    }

    // Runs the forced method of the test (or baseline when it cannot be used); returns an exception to rethrow, if any
    public static RuntimeException a(ApptimizeTest receiver, CodeBlockState forcedCodeBlock, String testName, ExperimentManager variableStore) {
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
                    Logger.warningAlways(i, p[55] + reportedName + p[50] + testName + p[53]);
                    methodName = p[67];
                    receiver.baseline();
                    return null;
                }
            }
            if (forcedCodeBlock != null) {
                Logger.debug(i, p[52] + testName + p[54] + methodName + p[44]);
            }
            for (Class<?> exception : method.getExceptionTypes()) {
                if (!RuntimeException.class.isAssignableFrom(exception)) {
                    Logger.warningAlways(i, p[42] + methodName + p[63] + testName + p[57]);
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
                Logger.debugWithThrowable(i, p[45] + methodName + p[62] + testName + p[60], e4);
                methodName = p[47];
                receiver.baseline();
                return null;
            } catch (InvocationTargetException e6) {
                if (e6.getCause() instanceof RuntimeException) {
                    Logger.debugWithThrowable(i, p[38] + methodName + p[65] + testName + p[49], e6);
                    return (RuntimeException) e6.getCause();
                }
                Logger.debugWithThrowable(i, p[58] + methodName + p[40] + testName + p[46], e6);
                return null;
            }
        } catch (RuntimeException e3) {
            Logger.debugWithThrowable(i, p[64] + methodName + p[37] + testName + p[66], e3);
            return e3;
        }
    }

    public RuntimeException a(String testName, ApptimizeTest receiver) {
        CodeBlockState forcedCodeBlock = null;
        try {
            String key = VarKeyFormatter.format(p[19], null, testName);
            RawState state = k.getExperimentValue(key);
            if (state == null) {
                Logger.info(i, p[21] + testName + p[22]);
            }
            if (state instanceof CodeBlockState) {
                forcedCodeBlock = (CodeBlockState) state;
            } else if (state != null || EvalContext.flag) {
                Logger.debug(i, p[23] + testName + p[20]);
            }
        } catch (Exception e) {
            Logger.errorAlwaysWithThrowable(i, p[24], e);
            try {
                receiver.baseline();
                return null;
            } catch (RuntimeException e1) {
                return e1;
            }
        }
        return a(receiver, forcedCodeBlock, testName, k);
    }

    public ExperimentManager d() {
        return k;
    }

    public ApptimizeMessageChannel getChannel() {
        return h;
    }

    public EvalOptions getSettings() {
        return f.getOptions();
    }

    public void trackMetric(String key) {
        k.recordMetric(key);
    }

    public void trackMetric(String key, double value) {
        k.recordDoubleMetric(key, value);
    }

    public void a(String key, double value) {
        k.recordMetricValue(key, value);
    }

    public void a(String key, EventType eventAction, Map<String, Object> metrics) {
        HashMap<String, Object> metricResults = new HashMap<>(metrics);
        k.recordEventWithAttributes(key, eventAction, metricResults);
    }

    public <T> T a(ApptimizeVar<T> variable) {
        Object defaultValue = ApptimizeVarAccessor.getDefaultValue(variable);
        String variableKey = ApptimizeVarAccessor.describe(variable);
        RawState state = k.getExperimentValue(variableKey);
        if (state == null) {
            Logger.info(i, p[10] + VarKeyFormatter.format(variableKey) + p[11]);
            return (T) defaultValue;
        }
        if (!state.getType().equals(ApptimizeVarAccessor.getType(variable))) {
            Logger.warningAlways(i, p[18] + VarKeyFormatter.format(variableKey) + p[12] + state.getType() + p[17]);
            f.getErrorReporter().report(ErrorCode.VARIABLE_TYPE_MISMATCH);
            return (T) defaultValue;
        }
        String typeNameInCode = ApptimizeVarAccessor.getNestedType(variable);
        if (typeNameInCode != null) {
            if (!(state instanceof TypedState)) {
                Logger.warningAlways(i, p[8] + VarKeyFormatter.format(variableKey) + p[7]);
                f.getErrorReporter().report(ErrorCode.VARIABLE_TYPE_MISMATCH);
                return (T) defaultValue;
            }
            String actualTypeName = ((TypedState) state).getNestedType();
            if (!typeNameInCode.equals(actualTypeName)) {
                Logger.warningAlways(i, p[9] + VarKeyFormatter.format(variableKey) + p[16] + actualTypeName + p[14]);
                f.getErrorReporter().report(ErrorCode.VARIABLE_TYPE_MISMATCH);
                return (T) defaultValue;
            }
        }
        k.markExperimentRun(variableKey);
        Object value;
        if (state.isDefault()) {
            value = defaultValue;
            if (EvalContext.flag) {
                value = state.getValue();
            }
        } else {
            value = state.getValue();
        }
        Logger.debug(i, p[15] + VarKeyFormatter.format(variableKey) + p[13] + value + "");
        return (T) value;
    }

    public void a(String variableKey, Object valueObject) {
        k.setAttribute(variableKey, valueObject);
        ApptimizeMessageChannel messageChannel = getChannel();
        if (messageChannel != null) {
            messageChannel.sendAttributeKeys();
        }
    }

    public void a(AttributeScope keys, String variableKey, Object valueObject) {
        k.setAttributeForScope(keys, variableKey, valueObject);
        ApptimizeMessageChannel messageChannel = getChannel();
        if (messageChannel != null) {
            messageChannel.sendAttributeKeys();
        }
    }

    public void a(AttributeScope keys, Map<String, Object> keyToValueObjects) {
        k.setAttributesForScope(keys, keyToValueObjects);
        ApptimizeMessageChannel messageChannel = getChannel();
        if (messageChannel != null) {
            messageChannel.sendAttributeKeys();
        }
    }

    public void b(AttributeScope keys) {
        k.refreshScope(keys);
        ApptimizeMessageChannel messageChannel = getChannel();
        if (messageChannel != null) {
            messageChannel.sendAttributeKeys();
        }
    }

    public Map<String, Object> a(AttributeScope keys) {
        return k.getAttributesForScope(keys);
    }

    public Map<String, ApptimizeTestInfo> h() {
        return k.getTestInfoMap();
    }

    public Map<Long, Map<String, Object>> l() {
        return k.getExperimentDataMap();
    }

    public void b(String key) {
        AppUtils.setConfigString(d, key);
        k.setUserId(key);
    }

    public String i() {
        return k.getUserId();
    }

    public String g() {
        return k.getApiKey();
    }

    public void a(Apptimize.OnExperimentRunListener listener) {
        k.setRunListener(listener);
    }

    public void a(Apptimize.OnExperimentsProcessedListener listener) {
        k.addProcessedListener(listener);
    }

    public void b(Apptimize.OnExperimentsProcessedListener listener) {
        k.removeProcessedListener(listener);
    }

    public static void g(Properties configProperties) {
        boolean flag = EvalContext.flag;
        Enumeration<?> names = configProperties.propertyNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            String value = configProperties.getProperty(name);
            if (value == null || !a.contains(name)) {
                throw new IllegalArgumentException(p[4] + name);
            }
            configProperties.setProperty(name, value.trim());
            if (flag) {
                break;
            }
        }
    }

    public static String h(Properties configProperties) {
        if (configProperties.containsKey(p[2])) {
            return configProperties.getProperty(p[1]);
        }
        return a(configProperties, p[0], o);
    }

    public static String d(Properties configProperties) {
        if (configProperties.containsKey(p[34])) {
            return configProperties.getProperty(p[32]);
        }
        return a(configProperties, p[33], m);
    }

    public static String i(Properties configProperties) {
        if (configProperties.containsKey(p[29])) {
            return configProperties.getProperty(p[31]);
        }
        return a(configProperties, p[30], n);
    }

    private static String a(Properties configProperties, String name, Map<String, String> options) {
        if (configProperties.containsKey(name)) {
            String raw = configProperties.getProperty(name);
            if (!options.containsKey(raw)) {
                throw new IllegalArgumentException(p[6] + name + p[5] + raw);
            }
            return options.get(raw);
        }
        return null;
    }

    public static Long j(Properties configProperties) {
        if (d(configProperties) == null) {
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
                    Logger.warningAlways(i, p[25]);
                }
                return pollInterval;
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(p[26]);
            }
        }
        return null;
    }

    public static Long c(Properties configProperties) {
        if (d(configProperties) == null) {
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
                    Logger.warningAlways(i, p[69]);
                }
                return uploadInterval;
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(p[70]);
            }
        }
        return null;
    }

    public static Boolean f(Properties configProperties) {
        String value = configProperties.getProperty(p[35]);
        return value != null ? Boolean.valueOf(value) : null;
    }

    public static String b(Properties configProperties) {
        return configProperties.getProperty(p[36]);
    }

    public static boolean a(Properties configProperties) {
        String value = configProperties.getProperty(p[28]);
        return value != null ? Boolean.valueOf(value).booleanValue() : false;
    }

    public static boolean e(Properties configProperties) {
        String value = configProperties.getProperty(p[3]);
        return value != null ? Boolean.valueOf(value).booleanValue() : false;
    }

    public void a() {
        a(g, l, d, f);
    }

    public static void a(EventBridge coreStarter, EventBridge secondaryStarter, Context appContext, EvalContext settings) {
        a(coreStarter, secondaryStarter);
        DeviceId.init(appContext);
        ConfigCache.resendStaleFiles(appContext, settings);
        AppInfo.init(appContext);
    }

    public static void a(EventBridge coreStarter, EventBridge secondaryStarter) {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            coreStarter.getOwner().start();
            secondaryStarter.getOwner().start();
        } finally {
            StrictMode.setThreadPolicy(oldPolicy);
        }
    }

    public Context e() {
        return d;
    }

    public String k() {
        return e;
    }

    public ApptimizeOptions b() {
        return options;
    }

    public Properties j() {
        return b;
    }

    public RuntimeException a(ApptimizeTest receiver, String testName, String nickname) {
        return a(receiver, new CodeBlockState(testName, nickname, false), testName, k);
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
