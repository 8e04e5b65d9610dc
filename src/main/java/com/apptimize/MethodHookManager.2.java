package com.apptimize;

import android.content.Context;
import android.os.Build;
import android.os.StrictMode;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class MethodHookManager {

    private static boolean enabled;
    private static boolean forced;
    private static HookRegistry registry;
    private static volatile boolean initialized;
    private static Map<Method, CopyOnWriteArrayList<MethodListener>> callbacksByMethod;
    private static Map<Method, HookEntry> hooksByMethod;
    private static Class<?> bridgeClass;
    private static Bridge bridge;
    public static String label;
    private static boolean loadAttempted;
    private static boolean loaded;
    static boolean bootstrapped;
    private static final String[] strings;

    // Loads the native bridge once and remembers the outcome for later calls.
    private static boolean loadNativeBridge(Context context, SdkContext sdkContext) {
        // The attempt flag is set before any check, so every exit marks loading as done. Later
        // calls never retry and return the cached result, which stays false unless a library was
        // actually loaded.
        if (loadAttempted) {
            return loaded;
        }
        loadAttempted = true;

        // With the modern bridge, a blocked configuration stops before any class or library is
        // touched.
        if (useModernBridge() && isBlocked(sdkContext)) {
            return false;
        }

        if (isUnsupportedDevice()) {
            sdkContext.getLogger().log(strings[71], strings[62], Build.BRAND + strings[56] + Build.MODEL);
            return false;
        }

        // Candidate libraries, tried in order until one loads.
        List<String> libraries = new ArrayList<>();
        // This method writes the library to app storage. Disk writes are allowed here, and the
        // previous policy is restored in the outer finally on every path.
        StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try {
            if (useModernBridge()) {
                // A missing bridge class is final for this process, because the attempt flag is
                // already set.
                bridgeClass = loadBridgeClass(context, strings[80], strings[84]);
                if (bridgeClass == null) {
                    return false;
                }
                ModernBridge modernBridge = new ModernBridge(bridgeClass, sdkContext);
                // The bridge field keeps this instance even if no library loads later.
                bridge = modernBridge;

                // An extra library may be needed even when the release check itself is false, so
                // either condition selects this branch.
                if (DeviceInfo.isPrimaryRelease() || DeviceInfo.needsPrimaryExtra()) {
                    if (DeviceInfo.needsPrimaryExtra()) {
                        String extra;
                        if (modernBridge.supportsPrimaryAbi()) {
                            extra = strings[89];
                        } else if (supportsSecondaryAbi()) {
                            extra = strings[92];
                        } else if (supportsTertiaryAbi()) {
                            extra = strings[76];
                        } else {
                            extra = strings[82];
                        }
                        // The extra is added before the main library, so it is tried first. A
                        // zero-length name is never added as a candidate.
                        if (extra.length() > 0) {
                            libraries.add(extra);
                        }
                    }

                    String library;
                    if (modernBridge.supportsPrimaryAbi()) {
                        library = strings[58];
                    } else if (supportsSecondaryAbi()) {
                        library = strings[66];
                    } else if (supportsTertiaryAbi()) {
                        library = strings[72];
                    } else {
                        library = strings[90];
                    }
                    if (library.length() > 0) {
                        libraries.add(library);
                    }
                } else if (DeviceInfo.isSecondaryRelease() || DeviceInfo.needsSecondaryExtra()) {
                    if (DeviceInfo.needsSecondaryExtra()) {
                        String extra;
                        if (modernBridge.supportsPrimaryAbi()) {
                            extra = strings[83];
                        } else if (supportsSecondaryAbi()) {
                            extra = strings[74];
                        } else if (supportsTertiaryAbi()) {
                            extra = strings[78];
                        } else {
                            extra = strings[87];
                        }
                        if (extra.length() > 0) {
                            libraries.add(extra);
                        }
                    }

                    String library;
                    if (modernBridge.supportsPrimaryAbi()) {
                        library = strings[67];
                    } else if (supportsSecondaryAbi()) {
                        library = strings[52];
                    } else if (supportsTertiaryAbi()) {
                        library = strings[59];
                    } else {
                        library = strings[91];
                    }
                    if (library.length() > 0) {
                        libraries.add(library);
                    }
                } else {
                    sdkContext.getLogger().log(strings[54], strings[93], DeviceInfo.describe());
                    return false;
                }
            } else {
                bridgeClass = loadBridgeClass(context, strings[70], strings[88]);
                if (bridgeClass == null) {
                    return false;
                }
                bridge = new LegacyBridge(bridgeClass, sdkContext);

                if (DeviceInfo.isPrimaryRelease()) {
                    libraries.add(strings[61]);
                } else if (DeviceInfo.isSecondaryRelease()) {
                    libraries.add(strings[73]);
                } else {
                    sdkContext.getLogger().log(strings[69], strings[81], DeviceInfo.describe());
                    return false;
                }
            }

            // This is reached only when every chosen name was zero-length.
            if (libraries.isEmpty()) {
                sdkContext.getLogger().log(strings[68], strings[60], DeviceInfo.describe());
                return false;
            }

            // One file is reused for all candidates. Each pass overwrites it, and the finally
            // block deletes it on every exit, including success.
            File file = new File(context.getFilesDir().getPath(), strings[55]);
            try {
                for (int i = 0; i < libraries.size(); i++) {
                    // The stream is closed before the load call, so the whole library is on disk
                    // when it is read.
                    OutputStream stream = new BufferedOutputStream(new FileOutputStream(file));
                    stream.write(EmbeddedResources.load(libraries.get(i)));
                    stream.close();
                    LoaderSetup.prepare(sdkContext);
                    try {
                        // The load method is static, so it is invoked with a null receiver on the
                        // absolute path of the written file.
                        bridgeClass.getMethod(strings[57], String.class)
                                .invoke(null, file.getAbsolutePath());
                        loaded = true;
                        return true;
                    } catch (InvocationTargetException e) {
                        // Only the failure of the last candidate is reported.
                        if (i == libraries.size() - 1) {
                            // A failure on any earlier candidate moves on to the next one. The
                            // last failure is rethrown, logged by the handler below, and makes the
                            // method return false.
                            throw e;
                        }
                    }
                }
                return false;
            } catch (IOException e) {
                sdkContext.getLogger().log(strings[65], strings[86] + e.getClass().getName() + strings[64], ErrorFormatter.format(e));
                return false;
            } catch (NoSuchMethodException e) {
                sdkContext.getLogger().log(strings[85], strings[79], ErrorFormatter.format(e));
                return false;
            } catch (IllegalAccessException e) {
                sdkContext.getLogger().log(strings[53], strings[75], ErrorFormatter.format(e));
                return false;
            } catch (InvocationTargetException e) {
                sdkContext.getLogger().log(strings[77], strings[63], ErrorFormatter.format(e));
                return false;
            } finally {
                file.delete();
            }
        } finally {
            StrictMode.setThreadPolicy(policy);
        }
    }
}
