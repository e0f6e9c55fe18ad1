// Stand-in for the GrowingIO analytics SDK entry (com.growingio.android.sdk.collection.GrowingIO); nothing is sent,
// it keeps the application and configuration it was started with for tests.
package com.growingio.android.sdk.collection;

import android.app.Application;
import android.util.Log;

public class GrowingIO extends AbstractGrowingIO {
    private static final String TAG = "GrowingIOStub";

    static final GrowingIO INSTANCE = new GrowingIO();

    private static volatile Application application;
    private static volatile Configuration configuration;
    private static volatile boolean started;

    private GrowingIO() {
    }

    public static GrowingIO startWithConfiguration(Application app, Configuration config) {
        application = app;
        configuration = config;
        started = true;
        Log.i(TAG, "startWithConfiguration " + app + " " + config);
        return INSTANCE;
    }

    /** For tests: whether startWithConfiguration was called. */
    public static boolean isStarted() {
        return started;
    }

    /** For tests: the application given to startWithConfiguration (may be null if null was given). */
    public static Application getStartedApplication() {
        return application;
    }

    /** For tests: forget the start and all tracked events. */
    public static void resetForTests() {
        application = null;
        configuration = null;
        started = false;
        clearTrackedEvents();
    }
}
