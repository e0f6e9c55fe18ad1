// Stand-in for the GrowingIO start configuration (com.growingio.android.sdk.collection.Configuration); a plain holder.
package com.growingio.android.sdk.collection;

/**
 * Only holds start options: each setter stores its value and returns this for chaining, and
 * nothing in this stub applies any of them.
 */
public class Configuration {
    private boolean trackAllFragments;
    private long flushInterval;
    private boolean debugMode;
    private String channel;

    public Configuration() {
    }

    public Configuration trackAllFragments() {
        this.trackAllFragments = true;
        return this;
    }

    public Configuration setFlushInterval(long interval) {
        this.flushInterval = interval;
        return this;
    }

    public Configuration setDebugMode(boolean debug) {
        this.debugMode = debug;
        return this;
    }

    public Configuration setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public String toString() {
        return "Configuration{trackAllFragments=" + trackAllFragments + ", flushInterval=" + flushInterval
                + ", debugMode=" + debugMode + ", channel=" + channel + "}";
    }
}
