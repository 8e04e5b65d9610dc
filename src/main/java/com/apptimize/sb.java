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
    private final ki h;
    private final f7 k;
    private final nq f;
    private final Context d;
    private final String e;
    private final it g;
    private final it l;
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

    public sb(f7 experimentManager, ki messageChannel, nq context, Context appContext, String apiKey, it coreStarter, it secondaryStarter, ApptimizeOptions options, Properties properties) {
        boolean flag = nq.b;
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
            f6.a++;
        }
    }

    // Runs the forced method of the test (or baseline when it cannot be used); returns an exception to rethrow, if any
    public static RuntimeException a(ApptimizeTest receiver, gn forcedCodeBlock, String testName, f7 variableStore) {
        boolean flag = nq.b;
        String methodName = p[56];
        try {
            if (forcedCodeBlock != null) {
                methodName = forcedCodeBlock.i();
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
                    f6.q(i, p[55] + reportedName + p[50] + testName + p[53]);
                    methodName = p[67];
                    receiver.baseline();
                    return null;
                }
            }
            if (forcedCodeBlock != null) {
                f6.d(i, p[52] + testName + p[54] + methodName + p[44]);
            }
            for (Class<?> exception : method.getExceptionTypes()) {
                if (!RuntimeException.class.isAssignableFrom(exception)) {
                    f6.q(i, p[42] + methodName + p[63] + testName + p[57]);
                    methodName = p[39];
                    receiver.baseline();
                    return null;
                }
                if (flag) {
                    break;
                }
            }
            if (forcedCodeBlock != null && variableStore != null) {
                variableStore.b(gt.a(p[43], null, testName));
            }
            try {
                method.invoke(receiver);
                return null;
            } catch (IllegalAccessException e4) {
                f6.d(i, p[45] + methodName + p[62] + testName + p[60], e4);
                methodName = p[47];
                receiver.baseline();
                return null;
            } catch (InvocationTargetException e6) {
                if (e6.getCause() instanceof RuntimeException) {
                    f6.d(i, p[38] + methodName + p[65] + testName + p[49], e6);
                    return (RuntimeException) e6.getCause();
                }
                f6.d(i, p[58] + methodName + p[40] + testName + p[46], e6);
                return null;
            }
        } catch (RuntimeException e3) {
            f6.d(i, p[64] + methodName + p[37] + testName + p[66], e3);
            return e3;
        }
    }

    public RuntimeException a(String testName, ApptimizeTest receiver) {
        gn forcedCodeBlock = null;
        try {
            String key = gt.a(p[19], null, testName);
            gl state = k.d(key);
            if (state == null) {
                f6.i(i, p[21] + testName + p[22]);
            }
            if (state instanceof gn) {
                forcedCodeBlock = (gn) state;
            } else if (state != null || nq.b) {
                f6.d(i, p[23] + testName + p[20]);
            }
        } catch (Exception e) {
            f6.k(i, p[24], e);
            try {
                receiver.baseline();
                return null;
            } catch (RuntimeException e1) {
                return e1;
            }
        }
        return a(receiver, forcedCodeBlock, testName, k);
    }

    public f7 d() {
        return k;
    }

    public ki c() {
        return h;
    }

    public ie f() {
        return f.c();
    }

    public void a(String key) {
        k.c(key);
    }

    public void b(String key, double value) {
        k.a(key, value);
    }

    public void a(String key, double value) {
        k.b(key, value);
    }

    public void a(String key, o5 eventAction, Map<String, Object> metrics) {
        HashMap<String, Object> metricResults = new HashMap<>(metrics);
        k.b(key, eventAction, metricResults);
    }

    public <T> T a(ApptimizeVar<T> variable) {
        Object defaultValue = ps.b(variable);
        String variableKey = ps.a(variable);
        gl state = k.d(variableKey);
        if (state == null) {
            f6.i(i, p[10] + gt.a(variableKey) + p[11]);
            return (T) defaultValue;
        }
        if (!state.c().equals(ps.c(variable))) {
            f6.q(i, p[18] + gt.a(variableKey) + p[12] + state.c() + p[17]);
            f.b().a(ir.b);
            return (T) defaultValue;
        }
        String typeNameInCode = ps.e(variable);
        if (typeNameInCode != null) {
            if (!(state instanceof g_)) {
                f6.q(i, p[8] + gt.a(variableKey) + p[7]);
                f.b().a(ir.b);
                return (T) defaultValue;
            }
            String actualTypeName = ((g_) state).i();
            if (!typeNameInCode.equals(actualTypeName)) {
                f6.q(i, p[9] + gt.a(variableKey) + p[16] + actualTypeName + p[14]);
                f.b().a(ir.b);
                return (T) defaultValue;
            }
        }
        k.b(variableKey);
        Object value;
        if (state.h()) {
            value = defaultValue;
            if (nq.b) {
                value = state.g();
            }
        } else {
            value = state.g();
        }
        f6.d(i, p[15] + gt.a(variableKey) + p[13] + value + "");
        return (T) value;
    }

    public void a(String variableKey, Object valueObject) {
        k.a(variableKey, valueObject);
        ki messageChannel = c();
        if (messageChannel != null) {
            messageChannel.f();
        }
    }

    public void a(ka keys, String variableKey, Object valueObject) {
        k.a(keys, variableKey, valueObject);
        ki messageChannel = c();
        if (messageChannel != null) {
            messageChannel.f();
        }
    }

    public void a(ka keys, Map<String, Object> keyToValueObjects) {
        k.a(keys, keyToValueObjects);
        ki messageChannel = c();
        if (messageChannel != null) {
            messageChannel.f();
        }
    }

    public void b(ka keys) {
        k.a(keys);
        ki messageChannel = c();
        if (messageChannel != null) {
            messageChannel.f();
        }
    }

    public Map<String, Object> a(ka keys) {
        return k.b(keys);
    }

    public Map<String, ApptimizeTestInfo> h() {
        return k.u();
    }

    public Map<Long, Map<String, Object>> l() {
        return k.o();
    }

    public void b(String key) {
        lh.b(d, key);
        k.a(key);
    }

    public String i() {
        return k.b();
    }

    public String g() {
        return k.y();
    }

    public void a(Apptimize.OnExperimentRunListener listener) {
        k.a(listener);
    }

    public void a(Apptimize.OnExperimentsProcessedListener listener) {
        k.a(listener);
    }

    public void b(Apptimize.OnExperimentsProcessedListener listener) {
        k.b(listener);
    }

    public static void g(Properties configProperties) {
        boolean flag = nq.b;
        Enumeration<?> names = configProperties.propertyNames();
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            String value = configProperties.getProperty(name);
            if (value == null || !a.contains(name)) {
                throw new hp(p[4] + name);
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
                throw new hp(p[6] + name + p[5] + raw);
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
                    f6.r(i, p[25]);
                }
                return pollInterval;
            } catch (NumberFormatException e) {
                throw new hp(p[26]);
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
                    f6.r(i, p[69]);
                }
                return uploadInterval;
            } catch (NumberFormatException e) {
                throw new hp(p[70]);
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

    public static void a(it coreStarter, it secondaryStarter, Context appContext, nq settings) {
        a(coreStarter, secondaryStarter);
        c.a().c(appContext);
        av.a(appContext, settings);
        hc.a(m9.a(appContext));
    }

    public static void a(it coreStarter, it secondaryStarter) {
        StrictMode.ThreadPolicy oldPolicy = StrictMode.allowThreadDiskWrites();
        try {
            coreStarter.a().a();
            secondaryStarter.a().a();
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
        return a(receiver, new gn(testName, nickname, false, null, null), testName, k);
    }

    // Single-character strings get their first character unmasked here; longer ones are returned as is
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        int length;
        do {
            length = chars.length;
            if (length >= 2) {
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
        do {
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
        } while (index < length);
        return new String(chars).intern();
    }
}
