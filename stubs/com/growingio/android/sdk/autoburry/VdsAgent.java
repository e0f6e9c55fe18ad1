// Stand-in for the GrowingIO auto-tracking hook (com.growingio.android.sdk.autoburry.VdsAgent); it only keeps
// the last new intent it was told about.
package com.growingio.android.sdk.autoburry;

import android.content.Intent;

public class VdsAgent {
    private static volatile Object lastNewIntentOwner;
    private static volatile Intent lastNewIntent;

    private VdsAgent() {
    }

    public static void onNewIntent(Object owner, Intent intent) {
        lastNewIntentOwner = owner;
        lastNewIntent = intent;
    }

    /** For tests: the object last passed to onNewIntent, or null. */
    public static Object getLastNewIntentOwner() {
        return lastNewIntentOwner;
    }

    /** For tests: the intent last passed to onNewIntent, or null. */
    public static Intent getLastNewIntent() {
        return lastNewIntent;
    }

    /** For tests: forget the last new intent. */
    public static void resetForTests() {
        lastNewIntentOwner = null;
        lastNewIntent = null;
    }
}
