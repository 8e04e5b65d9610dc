/*
 * Static helpers that report on the host app and device: stored config strings, the current
 * thread, activity and process, the signing certificate, the CPU ABI, a device-info JSON object
 * and an app-key check. Every store key, reflection name, log message and comparison value they
 * use comes from stringTable. The static initializer at the bottom fills stringTable at class
 * load, before any method can run. Two results are cached in static fields: the signature verdict,
 * guarded by synchronization, and the CPU ABI. verifyKey blocks its caller until a token check
 * submitted to a background pool finishes.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal util class. This class should only contain util functions related to app.
 */
public class AppUtils {
    /**
     * The simple class name, assigned in the static initializer once stringTable exists. It is the
     * tag for every log call in this class.
     */
    public static final String logTag;

    /**
     * The tokens a signing certificate's subject must contain, every one of them, for
     * checkSignature to accept the app. It is built from stringTable entries 44 to 46 at class
     * load.
     */
    private static final Set<String> certificateTokens;

    /**
     * Returns the string stored under the key stringTable[37]. This is a different key from
     * stringTable[16], which loadStoredValue and setConfigString share.
     */
    public static String getConfigString(Context appContext, EvalContext sdkContext) {
        // Normalizing to the application context means the store is always accessed with the
        // app-wide context, whatever kind of context the caller passed.
        appContext = appContext.getApplicationContext();
        // A holder object is used so that the initializer passed to edit can hand a value back to
        // this method.
        AtomicReference<String> ret = new AtomicReference<String>(null);

        try {
            String value = KeyValueStore.getInstance().getString(appContext, stringTable[37], null);
            ret.set(value);

            // The initializer runs through the store's edit only when nothing is stored yet. It
            // gets the same key and the holder, so whatever it places in ret is returned. An
            // existing value is returned exactly as read.
            if (null == value) {
                KeyValueStore.getInstance().edit(appContext, new ConfigStringInitializer(stringTable[37], ret));
            }
        } catch (ClassCastException e) {
            throw e;
        }

        return ret.get();
    }

    /**
     * Reads the entry that setConfigString writes. Returns null if that entry was never written.
     */
    public static String loadStoredValue(Context appContext) {
        return KeyValueStore.getInstance().getString(appContext, stringTable[16], null);
    }

    public static void setConfigString(Context appContext, String value) {
        // Writes go through the store's edit method, with an updater object that carries the key
        // and the new value.
        KeyValueStore.getInstance().edit(appContext, new ConfigStringUpdater(stringTable[16], value));
    }

    /**
     * True only on the thread whose Looper is the main Looper. A thread without a Looper gets null
     * from myLooper, so it yields false.
     */
    public static boolean isOnMainThread() {
        if (Looper.getMainLooper() == Looper.myLooper())
            return true;
        return false;
    }

    /**
     * True only when findActivity locates an activity and that activity's window currently has
     * input focus. It is false whenever no activity is found.
     */
    public static boolean hasFocusedActivity(Context context) {
        Activity activity = findActivity(context);
        if (activity != null && activity.hasWindowFocus()) {
            return true;
        }
        return false;
    }

    /*
     * WARNING: This method falls back to reflection to find the current activity.
     */
    public static Activity findActivity(final Context context) {
        // The global flag is read once here. When it is set, the reflective scan below stops after
        // the first record, whatever that record holds.
        final boolean loopFlag = Apptimize.flag;
        if (context instanceof Activity) {
            return (Activity) context;
        }

        // Only one level of wrapping is unwrapped. A wrapper around another wrapper falls through
        // to the reflective lookup.
        if (context instanceof ContextWrapper) {
            Context baseContext = ((ContextWrapper) context).getBaseContext();
            if (baseContext instanceof Activity) {
                return (Activity) baseContext;
            }
        }

        try {
            // The reflective lookup loads the class named by stringTable[27] and calls its static
            // no-argument method stringTable[31] to get an instance. It then reads that instance's
            // private field stringTable[33].
            Class<?> activityThreadClass = Class.forName(stringTable[27]);
            Object activityThread = activityThreadClass.getMethod(stringTable[31]).invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField(stringTable[33]);
            activitiesField.setAccessible(true);

            // The field's value is treated as a Map. A null value ends the search with null, and a
            // non-Map value raises the ClassCastException caught below.
            Object activities = activitiesField.get(activityThread);
            if (activities == null)
                return null;
            // Records are visited in the map's own iteration order. The first record whose boolean
            // field stringTable[30] is false supplies its stringTable[36] field as the result.
            for (Object activityRecord : ((Map) activities).values()) {
                Class<?> activityRecordClass = activityRecord.getClass();
                Field pauseField = activityRecordClass.getDeclaredField(stringTable[30]);
                pauseField.setAccessible(true);
                if (!pauseField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField(stringTable[36]);
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
                if (loopFlag)
                    break;
            }
        } catch (ClassNotFoundException e) {
            // Each reflection failure is logged with its own message and then falls through to
            // return null. Callers therefore see the same result as when no record qualifies.
            Logger.errorLocalWithThrowable(logTag, stringTable[28], e);
        } catch (IllegalAccessException e) {
            Logger.errorLocalWithThrowable(logTag, stringTable[29], e);
        } catch (InvocationTargetException e) {
            Logger.errorLocalWithThrowable(logTag, stringTable[34], e);
        } catch (NoSuchFieldException e) {
            Logger.errorLocalWithThrowable(logTag, stringTable[26], e);
        } catch (NoSuchMethodException e) {
            Logger.errorLocalWithThrowable(logTag, stringTable[32], e);
        } catch (ClassCastException e) {
            Logger.errorLocalWithThrowable(logTag, stringTable[35], e);
        }

        // Reached when no record qualifies or a listed reflection exception was caught.
        return null;
    }

    /**
     * A null value means the check has not run yet. A boxed Boolean gives the three states:
     * unknown, true and false.
     */
    private static Boolean cachedSignatureValid = null;

    /**
     * Synchronized so that concurrent first callers compute the verdict only once. The verdict
     * then lasts for the life of the process, so the arguments of later calls have no effect.
     */
    public synchronized static boolean isValidSignature(Context context, EvalContext sdkContext) {
        try {
            if (null == cachedSignatureValid) {
                cachedSignatureValid = checkSignature(context, sdkContext);
            }
        } catch (ClassCastException e) {
            throw e;
        }
        return cachedSignatureValid.booleanValue();
    }

    private static boolean checkSignature(Context context, EvalContext sdkContext) {
        final boolean loopFlag = Apptimize.flag;
        // A debuggable build is accepted at once, without reading any certificates.
        if (0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
            return true;
        }

        PackageInfo packageInfo;
        try {
            // Asks the package manager for this package's signatures. If the package cannot be
            // found, the warning is logged and the check fails.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warningAlwaysWithThrowable(AppUtils.logTag, stringTable[39], e);
            return false;
        }

        CertificateFactory cf;
        try {
            // The certificate factory type comes from stringTable[41]. If the factory cannot be
            // created, the check fails.
            cf = CertificateFactory.getInstance(stringTable[41]);
        } catch (CertificateException e) {
            Logger.warningAlwaysWithThrowable(AppUtils.logTag, stringTable[40], e);
            return false;
        }

        // Each signer is parsed in turn, and the app is accepted as soon as one signer's subject
        // contains every required token.
        for (Signature s : packageInfo.signatures) {
            try {
                X509Certificate c = (X509Certificate)
                        cf.generateCertificate(new ByteArrayInputStream(s.toByteArray()));
                // The subject distinguished name is split into a set of tokens. certificateTokens
                // must be a subset of that set for the signer to match.
                String subjectName = c.getSubjectX500Principal().getName();
                Set<String> subjectTokens = new HashSet<String>(Arrays.asList(subjectName.split("")));
                if (subjectTokens.containsAll(AppUtils.certificateTokens)) {
                    return true;
                }
                // For a non-matching signer, a certificate mismatch is reported only when the
                // package's own flags mark it debuggable and an evaluation context was supplied.
                if ((0 != (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE)) &&
                        (null != sdkContext)) {
                    sdkContext.getErrorReporter().report(ErrorCode.CERTIFICATE_MISMATCH, new CertificateDetails(c));
                }
            } catch (CertificateException e) {
                // A signature that cannot be parsed is logged, and the loop moves on to the next
                // signer.
                Logger.warningWithThrowable(AppUtils.logTag, stringTable[38], e);
            }
            if (loopFlag)
                break;
        }

        // Reached when no signer matched, so the app is rejected.
        return false;
    }

    /**
     * A device name set in the options wins. Otherwise the result is the model plus a space plus
     * the first six characters of the identifier. For example, model "ModelX" and identifier
     * "a1b2c3d4e5" give "ModelX a1b2c3". An identifier shorter than six characters makes substring
     * throw StringIndexOutOfBoundsException.
     */
    public static String resolveDeviceName(ApptimizeOptions options, String uniqueIdentifier) {
        try {
            if (options.getDeviceName() != null) {
                return options.getDeviceName();
            }
        } catch (ClassCastException e) {
            throw e;
        }
        return Build.MODEL + " " + uniqueIdentifier.substring(0, 6);
    }

    /**
     * Builds a five-entry object: two constant key/value pairs from stringTable, the OS release
     * string, the Wi-Fi flag and the app's version name from getVersionName.
     */
    public static JSONObject buildDeviceInfo(Context context, boolean wifiConnection) throws JSONException {
        JSONObject deviceInfo = new JSONObject();
        deviceInfo.put(stringTable[12], stringTable[13]);
        deviceInfo.put(stringTable[11], stringTable[9]);
        deviceInfo.put(stringTable[15], Build.VERSION.RELEASE);
        deviceInfo.put(stringTable[10], wifiConnection);
        deviceInfo.put(stringTable[14], getVersionName(context));
        return deviceInfo;
    }

    /**
     * Caches the ABI lookup. It is unsynchronized, and each computation reads the same build
     * constants.
     */
    private static String cachedAbi = null;
    public static String getCpuAbi() {
        try {
            if (cachedAbi != null) {
                return cachedAbi;
            }

            // From API 21 on, or when the global flag is set, the first entry of SUPPORTED_ABIS is
            // used. That array lists ABIs in preference order. Older releases read the single
            // CPU_ABI field instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP || Apptimize.flag) {
                cachedAbi = Build.SUPPORTED_ABIS[0];
            } else {
                cachedAbi = Build.CPU_ABI;
            }
        } catch (ClassCastException e) {
            throw e;
        }
        return cachedAbi;
    }

    /**
     * True only when all three checks pass: the ABI starts with prefix stringTable[20], is not
     * exactly stringTable[21], and isX86Abi reports false.
     */
    public static boolean isEmulatorAbi() {
        String abi = AppUtils.getCpuAbi();
        try {
            if (!abi.startsWith(stringTable[20])) {
                return false;
            }
            if (abi.equals(stringTable[21])) {
                return false;
            }
            return (AppUtils.isX86Abi()) ? false : true;
        } catch (ClassCastException e) {
            throw e;
        }
    }

    /**
     * True when the ABI equals stringTable[22] exactly or starts with prefix stringTable[23].
     */
    public static boolean isX86Abi() {
        String abi = AppUtils.getCpuAbi();
        try {
            return (abi.equals(stringTable[22]) || abi.startsWith(stringTable[23])) ? true : false;
        } catch (ClassCastException e) {
            throw e;
        }
    }

    /**
     * A plain suffix test against stringTable[24] on the cached ABI.
     */
    public static boolean isSpecialAbi() {
        String abi = AppUtils.getCpuAbi();
        return abi.endsWith(stringTable[24]);
    }

    /**
     * An exact match against stringTable[43]. An ABI that merely shares that prefix does not
     * count.
     */
    public static boolean isArmAbi() {
        String abi = AppUtils.getCpuAbi();
        return abi.equals(stringTable[43]);
    }

    /**
     * Starts from a fresh AppConfig with one value preset to the empty string through its static
     * setter. On API 14 and above, the reader populates it. The reader returns the config,
     * possibly a different instance, and that is what this method returns.
     */
    public static AppConfig createConfig(Context context) {
        AppConfig ret = new AppConfig();
        AppConfig._access$002(ret, "");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                ret = AppConfigReader.populate(context, ret);
            } catch (ClassCastException e) {
                throw e;
            }
        }

        return ret;
    }

    /**
     * Checks run in order, and each can end the method: first a stored bypass flag, then a local
     * prefix match, then a blocking remote token check.
     */
    public static boolean verifyKey(Context context, String appKey, AppConfig appConfig,
            ApiClient apiClient,
            EvalContext sdkContext) {
        // When the stored flag under stringTable[7] is true, the key is accepted without any
        // further checks.
        if (KeyValueStore.getInstance().getBoolean(context, stringTable[7], false)) {
            Logger.debug(AppUtils.logTag, stringTable[5]);
            return true;
        }

        // The token must be at least 12 characters long, and appKey must end with the token's
        // first 12 characters. For example, token "abcdefghijklXYZ" requires appKey to end in
        // "abcdefghijkl". A shorter token fails before any network work starts.
        String token = AppConfig._access$000(appConfig);
        if (token.length() < 12 || !appKey.endsWith(token.substring(0, 12))) {
            return false;
        }

        // The task records its verdict in passed. The submitting thread then waits on the Future,
        // so the call blocks for the whole remote check.
        AtomicBoolean passed = new AtomicBoolean(false);
        Future<?> checker = ThreadPools.background.submit(
                new TokenCheckTask(token, apiClient, context, sdkContext, passed));
        try {
            // An interrupt while waiting restores the thread's interrupt flag before wrapping the
            // exception. A failure inside the task is also rethrown as a RuntimeException.
            checker.get();
        } catch (InterruptedException e) {
            // Restore interrupted state...
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }

        // On success, true is stored under stringTable[8]. Note that this is a separate entry from
        // the stringTable[7] flag read at the start.
        if (passed.get()) {
            KeyValueStore.getInstance().putBoolean(context, stringTable[8], true);
            return true;
        }

        // On failure, the log message includes the token that was checked.
        Logger.error(AppUtils.logTag, stringTable[6] + token);
        return false;
    }

    /**
     * @return true if the currently running process is the main process of the application.
     */
    public static boolean isMainProcess(Context context) {
        // Compares the process name declared in the manifest for the application with the name of
        // the running process. If the package lookup fails, it logs and returns false.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.applicationInfo.processName.equals(getCurrentProcessName(context));
        } catch (PackageManager.NameNotFoundException nnfe) {
            Logger.errorAlways(AppUtils.logTag,
                    stringTable[42]);
            return false;
        }
    }

    /**
     * True as soon as any declared activity runs in a process other than the application's default
     * process.
     */
    public static boolean hasActivityInOtherProcess(Context context) {
        final boolean loopFlag = Apptimize.flag;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);
            for (ActivityInfo activityInfo : packageInfo.activities) {
                if (!activityInfo.processName.equals(packageInfo.applicationInfo.processName)) {
                    return true;
                }
                if (loopFlag)
                    break;
            }
            return false;
        } catch (PackageManager.NameNotFoundException nnfe) {
            Logger.errorAlways(AppUtils.logTag,
                    stringTable[25]);
            // A failed package lookup is treated as meaning another process may exist, so the
            // method returns true.
            return true;
        }
    }

    /**
     * Finds this process's name by matching the current pid against the running app processes the
     * ActivityManager reports. The system service name comes from stringTable[18].
     */
    public static String getCurrentProcessName(Context context) {
        final boolean loopFlag = Apptimize.flag;
        ActivityManager manager = (ActivityManager)
                context.getSystemService(stringTable[18]);
        // A missing manager is treated the same as a missing process list.
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager == null ? null : manager.getRunningAppProcesses();

        try {
            // With no list, a warning is logged and an empty name is returned.
            if (null == runningAppProcesses) {
                Logger.warningAlways(AppUtils.logTag, stringTable[17]);
                return "";
            }
        } catch (ClassCastException e) {
            throw e;
        }

        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
            try {
                // The entry whose pid equals the current pid names this process.
                if (processInfo.pid == android.os.Process.myPid()) {
                    return processInfo.processName;
                }
            } catch (ClassCastException e) {
                throw e;
            }

            if (loopFlag)
                break;
        }

        // No entry matched the current pid, so a warning is logged and an empty name is returned.
        Logger.warningAlways(AppUtils.logTag, stringTable[19]);
        return "";
    }

    /**
     * Looks up the declared service whose class name equals serviceClassName and returns that
     * service's process name.
     */
    public static String getServiceProcessName(Context context, String serviceClassName) {
        final boolean loopFlag = Apptimize.flag;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SERVICES);
            // The services array is null-checked because the package manager may return no
            // services array.
            if (null != pi && null != pi.services) {
                for (ServiceInfo serviceInfo : pi.services) {
                    if (serviceInfo.name != null && serviceInfo.name.equals(serviceClassName))
                        return serviceInfo.processName;
                    if (loopFlag)
                        break;
                }
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
            // A failed package lookup logs an error and returns an empty name, without the
            // not-found warning below.
            Logger.errorAlways(AppUtils.logTag, stringTable[1]);
            return "";
        }

        // Service not found: log a warning and return an empty name.
        Logger.warningAlways(AppUtils.logTag,
                stringTable[2] + serviceClassName + stringTable[0]);
        return "";
    }

    /**
     * Returns the manifest's versionName. If the package cannot be found, it logs the error and
     * returns the fallback stringTable[4].
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo
                    (context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.errorWithThrowable(AppUtils.logTag, stringTable[3], e);
            return stringTable[4];
        }
    }

    /**
     * Capitalizes only the first letter of the manufacturer before appending the model. For
     * example, "acme" and "X1" give "Acme X1". An empty manufacturer string makes charAt(0) throw.
     */
    public static String getDeviceModelName() {
        String manufacturer = Build.MANUFACTURER;
        if (Character.isLowerCase(manufacturer.charAt(0))) {
            manufacturer = Character.toUpperCase(manufacturer.charAt(0)) + manufacturer.substring(1);
        }

        return manufacturer + " " + Build.MODEL;
    }

    /**
     * The API level as a decimal string, for example 30 becomes "30".
     */
    public static String getSdkVersion() {
        return Integer.toString(android.os.Build.VERSION.SDK_INT);
    }

    /**
     * A null activity yields false. Otherwise the method checks for the explicit-enable annotation
     * on the activity's runtime class.
     */
    public static boolean isExplicitlyEnabled(Activity activity) {
        try {
            return (activity != null) && activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
        } catch (ClassCastException e) {
            throw e;
        }
    }

    /**
     * Filled once by the static initializer. Every key, name and message index used above refers
     * into this array.
     */
    private static final String[] stringTable;
    /**
     * The table size: slots 0 through 46.
     */
    private static final int n = 47;
    /**
     * The length of the key cycle used when decoding each entry.
     */
    private static final int m = 5;
    // Decodes the string table at class load time.
    static {
        // Every case below stores into target, which always aliases strings.
        String[] strings = new String[n];
        String[] target = strings;
        int index = 0;
        String current = "";
        // A start value of -1 selects the default branch, which stores slot 0.
        int lastCase = -1;
        outer:
        while (true) {
            // Snapshot of the state that decides which slot the current entry goes into.
            int caseKey = lastCase;
            char[] chars = current.toCharArray();
            int length = chars.length;
            int j = 0;
            int specialM;
            // A one-character entry starts straight in decoding mode. Longer ones first check
            // whether decoding is already complete. Either way, one character is decoded per pass.
            if (length == 1) {
                specialM = 0;
            }
            else {
                specialM = 1;
            }
            while (true) {
                if (specialM == 0) {
                    // Decodes the character at position j.
                    int k = j;
                    while (true) {
                        char c = chars[k];
                        int specialModulo;
                        // The XOR key depends on the character's position modulo 5. For example,
                        // position 7 gives 7 % 5 = 2, so key 60. Position 10 gives 0, so key 79.
                        switch (j % m) {
                            case 0:
                                specialModulo = 79;
                                break;
                            case 1:
                                specialModulo = 83;
                                break;
                            case 2:
                                specialModulo = 60;
                                break;
                            case 3:
                                specialModulo = 69;
                                break;
                            default:
                                specialModulo = 114;
                                break;
                        }
                        chars[k] = (char) (c ^ specialModulo);
                        j++;
                        // For any non-empty entry, this stops after one character and returns to
                        // the completion check.
                        if (length != 0) {
                            break;
                        }
                        k = length;
                    }
                    specialM = 1;
                    continue;
                }
                // Once every character is processed, the entry is interned and stored.
                if (length <= j) {
                    String fin = new String(chars).intern();
                    // In case c, the entry is stored at slot c + 1, the next slot becomes c + 2,
                    // and the state advances to c + 1. This keeps entries in order from 0 to 46.
                    switch (caseKey) {
                        case 0:
                            target[index] = fin;
                            target = strings;
                            index = 2;
                            current = "";
                            lastCase = 1;
                            continue outer;
                        case 1:
                            target[index] = fin;
                            target = strings;
                            index = 3;
                            current = "";
                            lastCase = 2;
                            continue outer;
                        case 2:
                            target[index] = fin;
                            target = strings;
                            index = 4;
                            current = "";
                            lastCase = 3;
                            continue outer;
                        case 3:
                            target[index] = fin;
                            target = strings;
                            index = 5;
                            current = "";
                            lastCase = 4;
                            continue outer;
                        case 4:
                            target[index] = fin;
                            target = strings;
                            index = 6;
                            current = "";
                            lastCase = 5;
                            continue outer;
                        case 5:
                            target[index] = fin;
                            target = strings;
                            index = 7;
                            current = "";
                            lastCase = 6;
                            continue outer;
                        case 6:
                            target[index] = fin;
                            target = strings;
                            index = 8;
                            current = "";
                            lastCase = 7;
                            continue outer;
                        case 7:
                            target[index] = fin;
                            target = strings;
                            index = 9;
                            current = "";
                            lastCase = 8;
                            continue outer;
                        case 8:
                            target[index] = fin;
                            target = strings;
                            index = 10;
                            current = "";
                            lastCase = 9;
                            continue outer;
                        case 9:
                            target[index] = fin;
                            target = strings;
                            index = 11;
                            current = "";
                            lastCase = 10;
                            continue outer;
                        case 10:
                            target[index] = fin;
                            target = strings;
                            index = 12;
                            current = "";
                            lastCase = 11;
                            continue outer;
                        case 11:
                            target[index] = fin;
                            target = strings;
                            index = 13;
                            current = "";
                            lastCase = 12;
                            continue outer;
                        case 12:
                            target[index] = fin;
                            target = strings;
                            index = 14;
                            current = "";
                            lastCase = 13;
                            continue outer;
                        case 13:
                            target[index] = fin;
                            target = strings;
                            index = 15;
                            current = "";
                            lastCase = 14;
                            continue outer;
                        case 14:
                            target[index] = fin;
                            target = strings;
                            index = 16;
                            current = "";
                            lastCase = 15;
                            continue outer;
                        case 15:
                            target[index] = fin;
                            target = strings;
                            index = 17;
                            current = "";
                            lastCase = 16;
                            continue outer;
                        case 16:
                            target[index] = fin;
                            target = strings;
                            index = 18;
                            current = "";
                            lastCase = 17;
                            continue outer;
                        case 17:
                            target[index] = fin;
                            target = strings;
                            index = 19;
                            current = "";
                            lastCase = 18;
                            continue outer;
                        case 18:
                            target[index] = fin;
                            target = strings;
                            index = 20;
                            current = "";
                            lastCase = 19;
                            continue outer;
                        case 19:
                            target[index] = fin;
                            target = strings;
                            index = 21;
                            current = "";
                            lastCase = 20;
                            continue outer;
                        case 20:
                            target[index] = fin;
                            target = strings;
                            index = 22;
                            current = "";
                            lastCase = 21;
                            continue outer;
                        case 21:
                            target[index] = fin;
                            target = strings;
                            index = 23;
                            current = "";
                            lastCase = 22;
                            continue outer;
                        case 22:
                            target[index] = fin;
                            target = strings;
                            index = 24;
                            current = "";
                            lastCase = 23;
                            continue outer;
                        case 23:
                            target[index] = fin;
                            target = strings;
                            index = 25;
                            current = "";
                            lastCase = 24;
                            continue outer;
                        case 24:
                            target[index] = fin;
                            target = strings;
                            index = 26;
                            current = "";
                            lastCase = 25;
                            continue outer;
                        case 25:
                            target[index] = fin;
                            target = strings;
                            index = 27;
                            current = "";
                            lastCase = 26;
                            continue outer;
                        case 26:
                            target[index] = fin;
                            target = strings;
                            index = 28;
                            current = "";
                            lastCase = 27;
                            continue outer;
                        case 27:
                            target[index] = fin;
                            target = strings;
                            index = 29;
                            current = "";
                            lastCase = 28;
                            continue outer;
                        case 28:
                            target[index] = fin;
                            target = strings;
                            index = 30;
                            current = "";
                            lastCase = 29;
                            continue outer;
                        case 29:
                            target[index] = fin;
                            target = strings;
                            index = 31;
                            current = "";
                            lastCase = 30;
                            continue outer;
                        case 30:
                            target[index] = fin;
                            target = strings;
                            index = 32;
                            current = "";
                            lastCase = 31;
                            continue outer;
                        case 31:
                            target[index] = fin;
                            target = strings;
                            index = 33;
                            current = "";
                            lastCase = 32;
                            continue outer;
                        case 32:
                            target[index] = fin;
                            target = strings;
                            index = 34;
                            current = "";
                            lastCase = 33;
                            continue outer;
                        case 33:
                            target[index] = fin;
                            target = strings;
                            index = 35;
                            current = "";
                            lastCase = 34;
                            continue outer;
                        case 34:
                            target[index] = fin;
                            target = strings;
                            index = 36;
                            current = "";
                            lastCase = 35;
                            continue outer;
                        case 35:
                            target[index] = fin;
                            target = strings;
                            index = 37;
                            current = "";
                            lastCase = 36;
                            continue outer;
                        case 36:
                            target[index] = fin;
                            target = strings;
                            index = 38;
                            current = "";
                            lastCase = 37;
                            continue outer;
                        case 37:
                            target[index] = fin;
                            target = strings;
                            index = 39;
                            current = "";
                            lastCase = 38;
                            continue outer;
                        case 38:
                            target[index] = fin;
                            target = strings;
                            index = 40;
                            current = "";
                            lastCase = 39;
                            continue outer;
                        case 39:
                            target[index] = fin;
                            target = strings;
                            index = 41;
                            current = "";
                            lastCase = 40;
                            continue outer;
                        case 40:
                            target[index] = fin;
                            target = strings;
                            index = 42;
                            current = "";
                            lastCase = 41;
                            continue outer;
                        case 41:
                            target[index] = fin;
                            target = strings;
                            index = 43;
                            current = "";
                            lastCase = 42;
                            continue outer;
                        case 42:
                            target[index] = fin;
                            target = strings;
                            index = 44;
                            current = "";
                            lastCase = 43;
                            continue outer;
                        case 43:
                            target[index] = fin;
                            target = strings;
                            index = 45;
                            current = "";
                            lastCase = 44;
                            continue outer;
                        case 44:
                            target[index] = fin;
                            target = strings;
                            index = 46;
                            current = "";
                            lastCase = 45;
                            continue outer;
                        // The last state stores slot 46, the final one, and leaves the decoding
                        // loop.
                        case 45:
                            target[index] = fin;
                            break outer;
                        default:
                            target[index] = fin;
                            target = strings;
                            index = 1;
                            current = "";
                            lastCase = 0;
                            continue outer;
                    }
                }
                // Not finished yet, so the next pass decodes another character.
                specialM = 0;
            }
        }
        // The table is published only after all 47 slots are filled.
        stringTable = strings;

        // Assigned after the table because the fields that follow depend on it.
        logTag = AppUtils.class.getSimpleName();

        // Subject tokens that checkSignature requires, taken from slots 45, 44 and 46.
        certificateTokens =
                new HashSet<String>(Arrays.asList(new String[]{stringTable[45], stringTable[44], stringTable[46]}));

        // Both caches start empty, so the first call to each method computes its value.
        cachedSignatureValid = null;

        cachedAbi = null;
    }

}
