// Stand-in for the maker's BigData SDK tracker (us.renbenix.bigdata.BigDataTracker); nothing is sent,
// it keeps its config, whether it was started and the events, for tests.
package us.renbenix.bigdata;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import us.renbenix.bigdata.config.BDConfig;

public class BigDataTracker {
    private static final String TAG = "BigDataStub";

    private static volatile BDConfig config;
    private static volatile boolean started;
    private static final List<Event> events = new ArrayList<>();

    private BigDataTracker() {
    }

    public static void init(BDConfig bdConfig) {
        config = bdConfig;
        Log.i(TAG, "init " + bdConfig);
    }

    public static void start() {
        started = true;
        Log.i(TAG, "start");
    }

    public static void onEvent(String eventId, String attributes) {
        Event event = new Event(eventId, attributes);
        synchronized (events) {
            events.add(event);
        }
        Log.i(TAG, "onEvent " + event);
    }

    /** For tests: the config given to init, or null. */
    public static BDConfig getConfig() {
        return config;
    }

    /** For tests: whether start was called. */
    public static boolean isStarted() {
        return started;
    }

    /** For tests: a copy of the events so far, oldest first. */
    public static List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    /** For tests: forget config, start and events. */
    public static void resetForTests() {
        config = null;
        started = false;
        synchronized (events) {
            events.clear();
        }
    }

    /** One event as given to onEvent. */
    public static final class Event {
        public final String eventId;
        public final String attributes;

        Event(String eventId, String attributes) {
            this.eventId = eventId;
            this.attributes = attributes;
        }

        @Override
        public String toString() {
            return eventId + " [" + attributes + "]";
        }
    }
}
