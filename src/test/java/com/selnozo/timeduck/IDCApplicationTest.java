/*
 * Starts the main activity once and checks two effects of application start-up: debug mode is off,
 * and ApplicationHolder holds the same Application object the activity runs in.
 */
package com.selnozo.timeduck;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import app.core.common.config.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.dormelia.applicationmanager.ApplicationHolder;

@RunWith(RobolectricTestRunner.class)
public class IDCApplicationTest {

    @Test
    public void startSwitchesDebugOffAndHoldsTheApplication() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(AppConfig.isDebugMode());
        assertSame(activity.getApplication(), ApplicationHolder.getInstance().getApplication());
    }
}
