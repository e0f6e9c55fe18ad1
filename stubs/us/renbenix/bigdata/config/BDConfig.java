// Stand-in for the maker's BigData SDK configuration (us.renbenix.bigdata.config.BDConfig); a plain holder.
package us.renbenix.bigdata.config;

import android.app.Application;

/**
 * Immutable after build(), which copies the Builder's application, debug flag and channel;
 * toString leaves out the application.
 */
public class BDConfig {
    private final Application application;
    private final boolean debug;
    private final String channel;

    private BDConfig(Builder builder) {
        this.application = builder.application;
        this.debug = builder.debug;
        this.channel = builder.channel;
    }

    public Application getApplication() {
        return application;
    }

    public boolean isDebug() {
        return debug;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public String toString() {
        return "BDConfig{debug=" + debug + ", channel=" + channel + "}";
    }

    public static class Builder {
        private final Application application;
        private boolean debug;
        private String channel;

        public Builder(Application application) {
            this.application = application;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setChannel(String channel) {
            this.channel = channel;
            return this;
        }

        public BDConfig build() {
            return new BDConfig(this);
        }
    }
}
