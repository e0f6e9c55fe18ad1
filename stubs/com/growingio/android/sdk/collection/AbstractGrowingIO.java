// Stand-in for the GrowingIO tracker base (com.growingio.android.sdk.collection.AbstractGrowingIO); nothing is sent,
// tracked events are kept in memory for tests.
package com.growingio.android.sdk.collection;

import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractGrowingIO {
    private static final String TAG = "GrowingIOStub";

    private static final List<TrackedEvent> events = new ArrayList<>();

    AbstractGrowingIO() {
    }

    /** The one tracker (GrowingIO). */
    public static AbstractGrowingIO getInstance() {
        return GrowingIO.INSTANCE;
    }

    public void track(String eventName, JSONObject variables) {
        TrackedEvent event = new TrackedEvent(eventName, variables == null ? null : variables.toString());
        synchronized (events) {
            events.add(event);
        }
        Log.i(TAG, "track " + event);
    }

    /** For tests: a copy of the events tracked so far, oldest first. */
    public static List<TrackedEvent> getTrackedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    static void clearTrackedEvents() {
        synchronized (events) {
            events.clear();
        }
    }

    /** One tracked event: its name and its variables as JSON text (null when none were given). */
    public static final class TrackedEvent {
        public final String name;
        public final String variablesJson;

        TrackedEvent(String name, String variablesJson) {
            this.name = name;
            this.variablesJson = variablesJson;
        }

        @Override
        public String toString() {
            return name + " " + variablesJson;
        }
    }
}
