/*
 * Decides at startup whether this device should be flagged, by checking for a leftover cache file,
 * the content of a stored server record and how close its timestamp is to a stored stats record,
 * and then gates log output and sending on stored device-id sets. The constructor resolves the
 * process name first, because the config, stats and cache file names are all built from it. It
 * then reads the records, the cache file and the device-id sets kept in KeyValueStore.
 * applyOptions later replaces those sets and can switch logging on, and flush hands what was found
 * to the error reporter.
 */
package com.apptimize;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.os.StrictMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigCache
{
    private static final String TAG;
    private static final String[] STRINGS;
    /**
     * Fixed in the constructor from the stored disabled-device set; when true, isSendable returns
     * false.
     */
    final private boolean disabledOnDevice;
    final private File cacheFile;
    final private Context appContext;
    /**
     * Stays empty unless disableOnStaleConfig is set and the running-process lookup finds this
     * pid; the name helpers below switch on this value.
     */
    private String processName = "";
    FileRecord serverConfig = null;
    FileRecord cachedConfig = null;
    /**
     * Non-null means the device was flagged this run; it holds either the leftover cache file text
     * or a constant naming the reason, and flush reports it.
     */
    private String cachedPayload = null;
    private boolean enabled = false;
    /**
     * True only when this device's id is in the enabled-device set; log then prefixes messages
     * with the device id.
     */
    private boolean flagged = false;
    private final boolean verboseLogging;

    public ConfigCache(
            Context context,
            EvalContext sdkContext,
            boolean disableOnStaleConfig,
            boolean verboseLogging) {

        appContext = context.getApplicationContext();
        this.verboseLogging = verboseLogging;



        // With neither option requested, or below API 14, the cache does nothing and logging stays
        // on; cacheFile is left null, so the flagging checks below never run.
        if ((!verboseLogging && !disableOnStaleConfig) || Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            cacheFile = null;
            disabledOnDevice = false;
            cachedPayload = null;
            flagged = false;
            enabled = true;

            if ((verboseLogging || disableOnStaleConfig) && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Apptimize.warn(STRINGS[20]);
            }
            return;
        }


        // The process lookup only runs for disableOnStaleConfig, so in verbose-only mode every
        // file name falls back to the shared form without a process name.
        if (disableOnStaleConfig) {
            try {
                final int pid = Process.myPid();

                ActivityManager manager = (ActivityManager) context
                        .getSystemService(STRINGS[23]);
                for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                    if (processInfo.pid == pid) {
                        processName = processInfo.processName;
                        break;
                    }
                }
            } catch (Exception e) {
                // the process name stays empty if the lookup fails
            }
        }

        // Must come after processName is settled, since getConfigName and getStatsName depend on
        // it.
        serverConfig = FileStore.readRecord(context, sdkContext, getConfigName());
        if(serverConfig != null) {
            Logger.debugLocal(TAG, STRINGS[19]+serverConfig.getTimestamp().getTime() + " "+ serverConfig.getTimestamp() + STRINGS[17] +serverConfig.getContent());
        }
        cachedConfig = FileStore.readStatsRecord(context, sdkContext, getStatsName());
        if(cachedConfig != null) {
            Logger.debugLocal(TAG, STRINGS[22]+cachedConfig.getTimestamp().getTime() + " "+ cachedConfig.getTimestamp());
        }

        // allowThreadDiskReads lifts the disk-read restriction for this thread and returns the
        // previous policy, which the finally block puts back even if reading throws.
        StrictMode.ThreadPolicy savedPolicy = StrictMode.allowThreadDiskReads();
        try {
            cacheFile = new File(context.getCacheDir(), getCacheFileName());
            cachedPayload = readCacheFile();
        } finally {
            StrictMode.setThreadPolicy(savedPolicy);
        }

        // A cache file surviving from an earlier run flags the device; deleting it means
        // readCacheFile returns null on the next start unless writeCache runs again.
        if (cachedPayload != null) {
            recordDevice();
            cacheFile.delete(); //won't complain if cacheFile doesn't exist
        }

        if (serverConfig != null &&
                serverConfig.getContent() != null && serverConfig.getContent().length() > 0) {
            // Only the first element of the split content is compared against the stored marker; a
            // match overrides any payload read from the cache file.
            final String parts[] = serverConfig.getContent().split("");
            if (parts.length > 0 && parts[0].equals(STRINGS[25])) {
                cachedPayload = STRINGS[26];
                recordDevice();
            }
        }

        // Stale check in milliseconds: with the stats record at 1,000,000 and the server record at
        // 1,030,000, 1,030,000 < 1,060,000, so the device is flagged; a gap of 60 seconds or more
        // is not.
        if (cachedPayload == null && serverConfig != null && cachedConfig != null &&
                serverConfig.getTimestamp().getTime() < cachedConfig.getTimestamp().getTime()+60000) {
            cachedPayload = STRINGS[18];
            recordDevice();
        }

        Set<String> disabledDevices = readStringSet(STRINGS[21]);
        // A missing or malformed stored set reads as empty, so the device then counts as not
        // disabled.
        disabledOnDevice = disabledDevices.contains(DeviceId.get());
        Logger.debugLocal(TAG, STRINGS[16]+disabledOnDevice + STRINGS[27]+disabledDevices);

        Set<String> enabledDevices = readStringSet(STRINGS[24]);
        flagged = enabledDevices.contains(DeviceId.get());
        // Logging starts on only for devices in the enabled set; applyOptions or setEnabled can
        // change this later.
        enabled = flagged;

    }

    /**
     * Returns null when the file is absent or unreadable; otherwise returns the first token under
     * the configured delimiter. A read error is logged and the scanner is still closed.
     */
    public String readCacheFile() {
        if (!cacheFile.exists()) {
            return null;
        }

        Scanner scanner = null;
        String contents = null;
        try {
            scanner = new Scanner(cacheFile, STRINGS[31]).useDelimiter(STRINGS[29]);
            contents = scanner.next();
        } catch (Exception e) {
            Logger.debugLocal(TAG, STRINGS[30]+e);
        } finally {
            if (scanner != null) {
                scanner.close();
            }
        }

        return contents;
    }

    /**
     * Logs the current payload, then reads the stored device-id set, adds this device and saves
     * the result as a JSON array; the set ignores an id that is already there.
     */
    private void recordDevice() {
        final String deviceId = DeviceId.get();
        Logger.warningAlways(TAG, STRINGS[13]+cachedPayload);

        Set<String> deviceIds = readStringSet(STRINGS[11]);
        deviceIds.add(deviceId);

        saveString(STRINGS[12], new JSONArray(deviceIds).toString());
    }

    /**
     * Absent keys in options parse to empty sets, so a save here can clear a previously stored
     * list.
     */
    public void applyOptions(JSONObject options) {
        Set<String> disabledDevices = parseStringSet(options, STRINGS[38]);
        Set<String> enabledDevices = parseStringSet(options, STRINGS[37]);

        try {
            saveString(STRINGS[21], new JSONArray(disabledDevices).toString());
            saveString(STRINGS[24], new JSONArray(enabledDevices).toString());
        } finally {
            if (enabledDevices.contains(DeviceId.get())) {
                boolean wasEnabled = false;
                synchronized (this) {
                    wasEnabled = enabled;
                    enabled = true;
                    flagged = true;
                }

                // The callback fires only on a false-to-true change and runs outside the lock.
                if (!wasEnabled) {
                    Apptimize.onLoggingEnabled();
                }
            }
        }
    }

    /**
     * Without a process name every process shares one file name per device; with one, each process
     * gets its own file.
     */
    private String getCacheFileName() {
        if (processName.equals("")) {
            return STRINGS[33]+DeviceId.get();
        } else {
            return STRINGS[32]+ processName + ""+DeviceId.get();
        }
    }

    private String getConfigName() {
        if(processName.equals("")) {
            return STRINGS[15];
        } else {
            return STRINGS[14]+processName;
        }
    }

    private String getStatsName() {
        if(processName.equals("")) {
            return STRINGS[2];
        } else {
            return STRINGS[1]+processName;
        }
    }

    /**
     * Returns the value of the "enabled" setting.
     *
     * @return the current value of the "enabled" setting
     */
    public synchronized boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the absolute path that config files will be persisted to
     *
     * @return absolute path to config files
     */
    public String getCachePath(Context context) {
        File file = FileStore.getFile(context, getConfigName());
        return file.getAbsolutePath();
    }

    /**
     * Sets the value of the "enabled" setting.
     *
     * @param enable the boolean state to set the "enabled" settings to
     */
    public synchronized void setEnabled(boolean enable) {
        enabled = enable;
    }

    /**
     * Logs the message with a prefix at the given level.
     *
     * @return true if logging is enabled; false if the log message was ignored
     */
    public boolean log(ApptimizeOptions.LogLevel level, String tag, String messageArg) {
        if(!isEnabled()) {
            return false;
        }

        String message;
        // flagged takes priority over verboseLogging when choosing the prefix; an unmatched level
        // logs nothing but still returns true.
        if(flagged) {
            message = STRINGS[10]+ DeviceId.get()+STRINGS[8]+messageArg;
        } else if(verboseLogging) {
            message = STRINGS[7]+messageArg;
        } else {
            message = STRINGS[9]+messageArg;
        }

        switch (level) {
            case VERBOSE:
                Logger.verboseAlwaysLocal(tag, message);
                break;
            case DEBUG:
                Logger.debugAlwaysLocal(tag, message);
                break;
            case INFO:
                Logger.infoAlwaysLocal(tag, message);
                break;
            case WARNING:
                Logger.warningAlwaysLocal(tag, message);
                break;
            case ERROR:
                Logger.errorAlwaysLocal(tag, message);
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Overwrites the cache file with the payload's bytes in the configured charset; returns false
     * if the write or the close fails. The outer finally restores the StrictMode policy on every
     * path.
     */
    public synchronized boolean writeCache(String payload) {
        StrictMode.ThreadPolicy savedPolicy = StrictMode.allowThreadDiskWrites();
        try {

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(cacheFile);
            final byte[] encodedPayload = payload.getBytes(STRINGS[28]);
            outputStream.write(encodedPayload, 0, encodedPayload.length);
            outputStream.flush();
        } catch (IOException e) {
            return false;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    return false;
                }
            }
        }

        return true;
        } finally {
            StrictMode.setThreadPolicy(savedPolicy);
        }
    }

    public synchronized void clearCache() {
        StrictMode.ThreadPolicy savedPolicy = StrictMode.allowThreadDiskWrites();
        try {
            cacheFile.delete(); //may not exist
        } finally {
            StrictMode.setThreadPolicy(savedPolicy);
        }
    }

    /**
     * Sending is allowed only when the device is neither disabled nor has logging enabled.
     */
    public synchronized boolean isSendable() {
        if (disabledOnDevice) {
            return false;
        }

        if (enabled) {
            return false;
        }

        return true;
    }

    /**
     * Entries read before a JSON parse error stay in the returned set; the error is logged and not
     * rethrown.
     */
    private synchronized Set<String> readStringSet(String name) {
        Set<String> returnValue = new HashSet<>();

        String jsonArray = KeyValueStore.getInstance().getString(appContext, name, null);
        if (jsonArray != null) {
            try {
                JSONArray array = new JSONArray(jsonArray);
                for (int i = 0; i < array.length(); i++) {
                    returnValue.add(array.getString(i));
                }
            } catch (JSONException e) {
                Logger.debugWithThrowable(TAG, STRINGS[6], e);
            }
        }

        return returnValue;
    }

    private synchronized void saveString(String key, String data) {
        KeyValueStore.getInstance().putString(appContext, key, data);
    }

    /**
     * A bad entry is logged and skipped by itself, so the other ids in the array are still kept.
     */
    private static Set<String> parseStringSet(JSONObject object, String name) {
        Set<String> returnValue = new HashSet<>();
        JSONArray deviceIds = object.optJSONArray(name);
        if (deviceIds != null) {
            for (int i = 0; i < deviceIds.length(); i++) {
                try {
                    returnValue.add(deviceIds.getString(i));
                } catch (JSONException e) {
                    Logger.debugWithThrowable(TAG, STRINGS[0], e);
                }
            }
        }

        return returnValue;
    }

    /**
     * serverConfig is set to null after its report, so a later flush does not report it again; the
     * flagged report takes priority over the disabled-device report.
     */
    public void flush(EvalContext sdkContext) {
        if(serverConfig != null) {
            Map<String, String> errorDetails = new HashMap<String, String>();
            if(serverConfig.getContent()!=null && serverConfig.getContent().length()>0) {
                errorDetails.put(STRINGS[34], serverConfig.getContent());
            }
            sdkContext.getErrorReporter().report(ErrorCode.STORED_RECORD, errorDetails);
            serverConfig = null;
        }

        if (cachedPayload != null && cachedPayload.length() != 0) {
            Map<String, String> errorDetails = new HashMap<String, String>();
            errorDetails.put(STRINGS[35], cachedPayload);
            sdkContext.getErrorReporter().report(ErrorCode.DEVICE_FLAGGED, errorDetails);
        } else if (disabledOnDevice) {
            sdkContext.getErrorReporter().report(ErrorCode.DEVICE_FLAGGED);
        }
    }

    /**
     * Hands each file whose name starts with one of three stored prefixes to FileStore.readRecord;
     * an empty or unlistable directory returns at once.
     */
    public static void resendStaleFiles(Context context, EvalContext sdkContext) {
        File directory = FileStore.getDirectory(context);
        File[] files = directory.listFiles();
        if (files == null || files.length <= 0) {
            return;
        }

        for (File file : files) {
            if (file.getName().startsWith(STRINGS[4])) {
                FileStore.readRecord(context, sdkContext, file.getName());
            } else if (file.getName().startsWith(STRINGS[5])) {
                FileStore.readRecord(context, sdkContext, file.getName());
            } else if (file.getName().startsWith(STRINGS[3])) {
                FileStore.readRecord(context, sdkContext, file.getName());
            }
        }
    }

    // Reverses the XOR masking applied to the string constants.
    private static String decode(String encoded) {
        // Each char is XORed with one of five keys picked by its index mod 5, so index 7 uses 48;
        // interning lets equal results share one instance.
        char[] chars = encoded.toCharArray();
        for (int n = 0; n < chars.length; n++) {
            int key;
            switch (n % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 96;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[n] = (char) (chars[n] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Each entry is decoded once when the class loads, so STRINGS is filled before any
        // constructor or static method uses it.
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", ""
        };
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
        TAG = ConfigCache.class.getSimpleName();
    }
}
