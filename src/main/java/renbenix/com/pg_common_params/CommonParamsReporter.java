/*
 * Offers one shared reporter for events, pages and screens, with optional string values; every
 * method body is empty, so each call returns at once with no effect.
 */
package renbenix.com.pg_common_params;

/**
 * Event reporter whose methods do nothing.
 */
public final class CommonParamsReporter {
    public static final CommonParamsReporter INSTANCE = new CommonParamsReporter();

    private CommonParamsReporter() {
    }

    public final void logEvent(String event) {
    }

    public final void logEventWithValue(String event, String value) {
    }


    public final void logPage(String pageName) {
    }

    public final void logPageWithValue(String pageName, String value) {
    }

    public final void logScreen(String screenName) {
    }
}
