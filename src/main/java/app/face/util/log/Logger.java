/*
 * Sends log lines to Logcat: log writes at DEBUG under the fixed tag or the caller's tag, and
 * print writes at INFO under the fixed tag.
 */
package app.face.util.log;

import android.util.Log;

/**
 * Writes the app's log lines to Logcat under one tag.
 */
public final class Logger {
    private static final String TAG = "Logger";

    private Logger() {
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void print(String msg) {
        Log.i(TAG, msg);
    }
}
