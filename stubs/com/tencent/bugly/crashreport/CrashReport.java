// Stand-in for the Bugly crash-report SDK (com.tencent.bugly.crashreport.CrashReport); nothing is sent,
// it keeps what it was given for tests.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class CrashReport {
    private static final String TAG = "BuglyStub";

    private static volatile Context initContext;
    private static volatile String appId;
    private static volatile boolean debug;
    private static volatile UserStrategy strategy;
    private static volatile boolean initialized;
    private static final Map<String, String> userData = Collections.synchronizedMap(new LinkedHashMap<>());

    private CrashReport() {
    }

    /**
     * Only records the arguments and logs them. Unlike Bugly, this installs no handler for
     * uncaught exceptions, so crashes are neither caught nor uploaded.
     */
    public static void initCrashReport(Context context, String id, boolean isDebug, UserStrategy userStrategy) {
        initContext = context;
        appId = id;
        debug = isDebug;
        strategy = userStrategy;
        initialized = true;
        Log.i(TAG, "initCrashReport " + id + " debug=" + isDebug + " " + userStrategy);
    }

    public static void putUserData(Context context, String key, String value) {
        userData.put(key, value);
        Log.i(TAG, "putUserData " + key + "=" + value);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static Context getInitContext() {
        return initContext;
    }

    public static boolean isDebug() {
        return debug;
    }

    /** A copy of the user data put so far, in the order first put (a key put again keeps the newest value). */
    public static Map<String, String> getUserData() {
        synchronized (userData) {
            return new LinkedHashMap<>(userData);
        }
    }

    /** For tests: forget everything. */
    public static void resetForTests() {
        initContext = null;
        appId = null;
        debug = false;
        strategy = null;
        initialized = false;
        userData.clear();
    }

    public static class UserStrategy {
        private final Context context;
        private String appChannel;
        private String appVersion;

        public UserStrategy(Context context) {
            this.context = context;
        }

        public UserStrategy setAppChannel(String channel) {
            this.appChannel = channel;
            return this;
        }

        public UserStrategy setAppVersion(String version) {
            this.appVersion = version;
            return this;
        }

        public Context getContext() {
            return context;
        }

        public String getAppVersion() {
            return appVersion;
        }

        @Override
        public String toString() {
            return "UserStrategy{channel=" + appChannel + ", version=" + appVersion + "}";
        }
    }
}
