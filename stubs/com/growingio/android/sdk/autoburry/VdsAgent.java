// Stand-in for the GrowingIO auto-tracking hook (com.growingio.android.sdk.autoburry.VdsAgent); it only logs
// the new intent it was told about.
package com.growingio.android.sdk.autoburry;

import android.content.Intent;
import android.util.Log;

public class VdsAgent {
    private VdsAgent() {
    }

    public static void onNewIntent(Object owner, Intent intent) {
        Log.i("GrowingIOStub", "onNewIntent " + owner + " " + intent);
    }
}
