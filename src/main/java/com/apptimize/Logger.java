/*
 * Routes the SDK's log calls to Android's Log and to LogRecorder. Each public method fixes a level
 * and two switches. "Always" lets a call through when Config.debugMode is off, where plain calls
 * are dropped. "Local" keeps the message out of LogRecorder. Both write paths apply the same gates
 * in order: the debug-mode check, then recording, then the minLevel threshold. Because the
 * threshold applies only outside debug mode and only after recording, it limits logcat output but
 * not what LogRecorder receives. The throwable path may swap the exception for a trimmed copy
 * before either output.
 */
package com.apptimize;

import android.util.Log;

import com.apptimize.ApptimizeOptions.LogLevel;

public class Logger {
    /**
     * Threshold compared by enum ordinal in write and writeWithThrowable; it is ignored while
     * Config.debugMode is on.
     */
    private static LogLevel minLevel = LogLevel.VERBOSE;
    public static boolean forceLogging = false;
    public static int logCount = 0;
    private static final String[] messages;

    // Reverses the XOR obfuscation applied to the string table.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 31;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        messages = new String[] {
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode(""),
                decode("")
        };
    }

    /**
     * Takes effect on the next call, since both write paths read minLevel each time.
     */
    public static void setLevel(LogLevel logLevel) {
        minLevel = logLevel;
    }

    /**
     * Builds a parallel chain of plain Throwables. Each copy keeps only the message and the top
     * stack frame of the original and recurses into getCause, so a chain of three exceptions
     * yields three one-frame copies. The original exception classes are not kept. A null input,
     * including the end of the cause chain, gives null.
     */
    private static Throwable trimStackTrace(Throwable throwable) {
        if (throwable == null) {
            return null;
        }
  
        Throwable trimmed = new Throwable(throwable.getMessage(), trimStackTrace(throwable.getCause()));
        // An empty trace would make index 0 throw, so it is copied as empty.
        if (throwable.getStackTrace().length == 0) {
            trimmed.setStackTrace(new StackTraceElement[0]);
        } else {
            trimmed.setStackTrace(new StackTraceElement[]{throwable.getStackTrace()[0]});
        }

        return trimmed;
    }

    public static String stackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }

    /**
     * Non-Always variants below return immediately unless Config.debugMode is on.
     */
    public static void debug(String tag, String message) {
        write(LogLevel.DEBUG, false, false, tag, message);
    }

    public static void debugWithThrowable(String tag, String message, Throwable throwable) {
        writeWithThrowable(LogLevel.DEBUG, false, false, tag, message, throwable);
    }

    public static void error(String tag, String message) {
        write(LogLevel.ERROR, false, false, tag, message);
    }

    public static void errorWithThrowable(String tag, String message, Throwable throwable) {
        writeWithThrowable(LogLevel.ERROR, false, false, tag, message, throwable);
    }

    public static void info(String tag, String message) {
        write(LogLevel.INFO, false, false, tag, message);
    }

    public static void infoWithThrowable(String tag, String message, Throwable throwable) {
        writeWithThrowable(LogLevel.INFO, false, false, tag, message, throwable);
    }

    public static void verbose(String tag, String message) {
        write(LogLevel.VERBOSE, false, false, tag, message);
    }

    public static void warning(String tag, String message) {
        write(LogLevel.WARNING, false, false, tag, message);
    }

    public static void warningWithThrowable(String tag, String message, Throwable throwable) {
        writeWithThrowable(LogLevel.WARNING, false, false, tag, message, throwable);
    }

    /**
     * Always variants log even outside debug mode, under the fixed tag substituted in write.
     */
    public static void debugAlways(String tag, String message) {
        write(LogLevel.DEBUG, true, false, tag, message);
    }

    public static void errorAlways(String tag, String message) {
        write(LogLevel.ERROR, true, false, tag, message);
    }
    public static void errorAlwaysWithThrowable(String tag, String message, Throwable throwable) {
        writeWithThrowable(LogLevel.ERROR, true, false, tag, message, throwable);
    }

    public static void infoAlways(String tag, String message) {
        write(LogLevel.INFO, true, false, tag, message);
    }

    public static void infoAlwaysWithThrowable(String tag, String message, Throwable throwable) {
        writeWithThrowable(LogLevel.INFO, true, false, tag, message, throwable);
    }

    public static void verboseAlways(String tag, String message) {
        write(LogLevel.VERBOSE, true, false, tag, message);
    }

    public static void warningAlways(String tag, String message) {
        write(LogLevel.WARNING, true, false, tag, message);
    }

    public static void warningAlwaysWithThrowable(String tag, String message, Throwable throwable) {
        writeWithThrowable(LogLevel.WARNING, true, false, tag, message, throwable);
    }

    /**
     * Local variants skip LogRecorder and reach only Android's Log.
     */
    public static void debugLocal(String tag, String message) {
        write(LogLevel.DEBUG, false, true, tag, message);
    }

    public static void debugLocalWithThrowable(String tag, String message, Throwable throwable) {
        writeWithThrowable(LogLevel.DEBUG, false, true, tag, message, throwable);
    }

    public static void errorLocal(String tag, String message) {
        write(LogLevel.ERROR, false, true, tag, message);
    }

    public static void errorLocalWithThrowable(String tag, String message, Throwable throwable) {
        writeWithThrowable(LogLevel.ERROR, false, true, tag, message, throwable);
    }

    public static void infoLocal(String tag, String message) {
        write(LogLevel.INFO, false, true, tag, message);
    }

    public static void infoLocalWithThrowable(String tag, String message, Throwable throwable) {
        writeWithThrowable(LogLevel.INFO, false, true, tag, message, throwable);
    }

    public static void warningLocal(String tag, String message) {
        write(LogLevel.WARNING, false, true, tag, message);
    }

    public static void warningLocalWithThrowable(String tag, String message, Throwable throwable) {
        writeWithThrowable(LogLevel.WARNING, false, true, tag, message, throwable);
    }

    public static void debugAlwaysLocal(String tag, String message) {
        write(LogLevel.DEBUG, true, true, tag, message);
    }

    public static void errorAlwaysLocal(String tag, String message) {
        write(LogLevel.ERROR, true, true, tag, message);
    }

    public static void errorAlwaysLocalWithThrowable(String tag, String message, Throwable throwable) {
        writeWithThrowable(LogLevel.ERROR, true, true, tag, message, throwable);
    }

    public static void infoAlwaysLocal(String tag, String message) {
        write(LogLevel.INFO, true, true, tag, message);
    }

    public static void verboseAlwaysLocal(String tag, String message) {
        write(LogLevel.VERBOSE, true, true, tag, message);
    }

    public static void warningAlwaysLocal(String tag, String message) {
        write(LogLevel.WARNING, true, true, tag, message);
    }

    public static void warningAlwaysLocalWithThrowable(String tag, String message, Throwable throwable) {
        writeWithThrowable(LogLevel.WARNING, true, true, tag, message, throwable);
    }

    /**
     * Outside debug mode, only Always calls continue, and the caller's tag is replaced by one
     * fixed table entry. This means every such line shares a single tag.
     */
    private static void write(LogLevel level, boolean always, boolean local, String tag, String message) {
        if (!Config.debugMode) {
            if (!always) {
                return;
            }
            tag = messages[1];
        }
        // Recording happens before the level check, so a message below minLevel is still recorded.
        if (!local) {
            LogRecorder.record(level.getTag(), tag, message, null);
        }
        if (!Config.debugMode && minLevel.ordinal() > level.ordinal()) {
            return;
        }
        // Each level writes through its matching Log method with a level-specific prefix from the
        // table. ERROR is the last case, so it needs no return.
        switch (level) {
            case VERBOSE: {
                Log.v(tag, messages[3] + message);
                return;
            }
            case DEBUG: {
                Log.d(tag, messages[5] + message);
                return;
            }
            case INFO: {
                Log.i(tag, messages[2] + message);
                return;
            }
            case WARNING: {
                Log.w(tag, messages[4] + message);
                return;
            }
            case ERROR: {
                Log.e(tag, messages[0] + message);
            }
        }
    }

    /**
     * Same gate order as write, but it uses its own table entries for the tag and prefixes.
     */
    private static void writeWithThrowable(LogLevel level, boolean always, boolean local, String tag, String message, Throwable throwable) {
        if (!Config.debugMode) {
            if (!always) {
                return;
            }
            tag = messages[8];
        }

        Throwable trimmed = throwable;
        // The trace is trimmed only outside debug mode and while MethodHookManager reports pending
        // work. The trimmed copy then goes to both LogRecorder and logcat.
        if (MethodHookManager.hasPending() && !Config.debugMode) {
            trimmed = trimStackTrace(throwable);
        }

        if (!local) {
            LogRecorder.record(level.getTag(), tag, message, trimmed);
        }
        if (!Config.debugMode && minLevel.ordinal() > level.ordinal()) {
            return;
        }
        switch (level) {
            case VERBOSE: {
                Log.v(tag, messages[9] + message, trimmed);
                return;
            }
            case DEBUG: {
                Log.d(tag, messages[11] + message, trimmed);
                return;
            }
            case INFO: {
                Log.i(tag, messages[6] + message, trimmed);
                return;
            }
            case WARNING: {
                Log.w(tag, messages[10] + message, trimmed);
                return;
            }
            case ERROR: {
                Log.e(tag, messages[7] + message, trimmed);
            }
        }
    }
}
