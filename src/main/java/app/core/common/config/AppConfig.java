/*
 * Holds one process-wide debug flag, on until setDebugMode changes it; it is read and written as a
 * plain static field without locking.
 */
package app.core.common.config;

/**
 * Process-wide settings of the app.
 */
public final class AppConfig {
    private static boolean debugMode = true;

    private AppConfig() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }
}
