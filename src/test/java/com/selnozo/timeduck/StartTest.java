/*
 * Boots the main activity and calls each plugin channel through ChannelConsole, requiring every
 * one to answer with success. The version channels must report the device's Android release. Then
 * the platform-views channel must create a Unity view that is attached to the activity's window
 * and reachable through its own channel, named after the view id.
 */
package com.selnozo.timeduck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.renbenix.pg_unity_view.UnityPlatformView;

import io.flutter.plugin.platform.PlatformView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsAndEveryChannelAnswers() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getApplication() instanceof IDCApplication);

        String android = "Android " + Build.VERSION.RELEASE;
        // A LinkedHashMap keeps the insertion order, so the channels are called in the order
        // listed and a failure names the first channel that broke.
        Map<String, String> versions = new LinkedHashMap<>();
        versions.put("pg_pay", android);
        versions.put("plugins.flutter.io/image_picker", android);
        versions.put("pg_albums", android);
        versions.put("pg_stats", android);
        versions.put("pg_universal_detector", android);
        // Unlike the other channels, pg_common_params answers with the bare release number,
        // without the "Android " prefix.
        versions.put("pg_common_params", Build.VERSION.RELEASE);
        for (Map.Entry<String, String> e : versions.entrySet()) {
            ChannelConsole.Answer answer = ChannelConsole.call(activity, e.getKey(), "getPlatformVersion", null);
            assertTrue(answer.toString(), answer.isSuccess());
            assertEquals(e.getKey(), e.getValue(), answer.value());
        }
        assertEquals(true, ChannelConsole.call(activity, "pg_image_editor", "requestPermissions", null).value());

        Map<String, Object> create = new HashMap<>();
        create.put("id", 0);
        create.put("viewType", "pg_unity_view");
        // The create call answers with the id it was given.
        assertEquals(0, ChannelConsole.call(activity, "flutter/platform_views", "create", create).value());
        PlatformView view = activity.getMessenger().getPlatformView(0);
        assertTrue(String.valueOf(view), view instanceof UnityPlatformView);
        // The view's root is the activity's decor view, which shows the platform view was added to
        // the activity window.
        assertSame(activity.getWindow().getDecorView(), view.getView().getRootView());
        // The per-view channel is pg_unity_view_ followed by the id passed to create, here 0.
        assertEquals(0, ChannelConsole.call(activity, "pg_unity_view_0", "create", null).value());
    }
}
