/*
 * Static Logcat wrappers at DEBUG, INFO and WARN: methods without a tag log under the fixed tag,
 * and those with one pass it through. debug(tag, msg) and debugWithTag do exactly the same thing.
 */
package common.log.util.debug;

import android.util.Log;

/**
 * Logcat helper for the editing view.
 */
public final class DebugLog {
    private static final String TAG = "DebugLog";

    private DebugLog() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void debugWithTag(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void warnWithArgs(String tag, String msg) {
        Log.w(tag, msg);
    }
}
