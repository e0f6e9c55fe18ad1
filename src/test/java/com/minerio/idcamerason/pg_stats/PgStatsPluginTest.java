/*
 * Covers pg_stats: initReportSdk starts the analytics, crash-report and WeChat SDKs and a Unity
 * player once per process, growingStat tracks only after that, and reportCrash and bigDataStat
 * answer true. setUp clears the plugin's static once-only flag by reflection and tears down any
 * Unity player. startAnew then clears each SDK's static test record and builds a MainActivity.
 * Because those records are static, a test that calls startAnew again sees only what happens after
 * that point.
 */
package com.minerio.idcamerason.pg_stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.growingio.android.sdk.collection.AbstractGrowingIO;
import com.growingio.android.sdk.collection.GrowingIO;
import com.renbenix.pg_unity_view.unity.UnityManager;
import com.selnozo.timeduck.ChannelConsole;
import com.selnozo.timeduck.MainActivity;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import us.renbenix.bigdata.BigDataTracker;

@RunWith(RobolectricTestRunner.class)
public class PgStatsPluginTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // the once-only flag lives for the whole process; each test starts as a fresh process
        Field initialized = PgStatsPlugin.class.getDeclaredField("reportInitialized");
        initialized.setAccessible(true);
        initialized.setBoolean(null, false);
        // The Unity player is shared through UnityManager.INSTANCE, so one left by an earlier test
        // is destroyed and marked hidden.
        UnityManager.INSTANCE.destroyPlayer();
        UnityManager.INSTANCE.setShown(false);
        startAnew();
    }

    private void startAnew() {
        BigDataTracker.resetForTests();
        GrowingIO.resetForTests();
        CrashReport.resetForTests();
        WXAPIFactory.resetForTests();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Object call(String method, Object args) {
        ChannelConsole.Answer answer = ChannelConsole.call(activity, "pg_stats", method, args);
        // Every method here must answer success; the answer's text becomes the failure message.
        assertTrue(answer.toString(), answer.isSuccess());
        return answer.value();
    }

    private boolean playerShownHere() {
        UnityPlayer player = UnityManager.INSTANCE.getLoadedPlayer();
        // The player counts only when it is shown and attached to this activity's decor view, not
        // merely loaded.
        return UnityManager.INSTANCE.isShown() && player != null
                && player.getRootView() == activity.getWindow().getDecorView();
    }

    /** Also waits for the player thread, so that it posts nothing into a later test. */
    private void initReportSdk() {
        assertEquals(true, call("initReportSdk", null));
        assertTrue("player attached and shown", ChannelConsole.idleUntil(this::playerShownHere, 5000));
    }

    @Test
    public void initReportSdkStartsTheSdksAndTheUnityPlayer() {
        initReportSdk();
        assertSame(activity.getApplication(), BigDataTracker.getConfig().getApplication());
        assertTrue(BigDataTracker.isStarted());
        assertSame(activity.getApplication(), GrowingIO.getStartedApplication());
        assertSame(activity.getApplicationContext(), CrashReport.getInitContext());
        assertEquals("YOUR_WECHAT_APP_ID", WXAPIFactory.getLastRegisteredAppId());
    }

    @Test
    public void laterInitReportSdkInitsNothingAgain() {
        initReportSdk();
        startAnew(); // the activity made again registers the plugin anew
        assertEquals(true, call("initReportSdk", null));
        // The second init answers true, yet the SDK records stay empty because the static flag is
        // still set from the first.
        assertNull(BigDataTracker.getConfig());
        assertFalse(GrowingIO.isStarted());
        assertFalse(CrashReport.isInitialized());
        assertNull(WXAPIFactory.getLastRegisteredAppId());
    }

    @Test
    public void growingStatTracksOnlyAfterInitAndFlattensTheAttributes() {
        LinkedHashMap<String, String> attributes = new LinkedHashMap<>();
        attributes.put("b", "2");
        attributes.put("a", "1");
        Map<String, Object> args = Map.of("event", "open", "attributes", attributes);
        // Before init, growingStat answers false and tracks nothing.
        assertEquals(false, call("growingStat", args));
        initReportSdk();
        assertEquals(true, call("growingStat", args));
        // GrowingIO gets the attributes as a JSON object in insertion order, which is why a
        // LinkedHashMap is used.
        assertEquals("[open {\"b\":\"2\",\"a\":\"1\"}]", AbstractGrowingIO.getTrackedEvents().toString());
        // args holds this same attributes object, so removing entries changes what later calls
        // send.
        attributes.remove("b");
        call("growingStat", args);
        attributes.clear();
        call("growingStat", args);
        // BigDataTracker logged all three calls, each with the attributes in insertion order, the
        // last one empty.
        assertEquals("[open [b=2,a=1], open [a=1], open []]", BigDataTracker.getEvents().toString());
    }

    @Test
    public void reportCrashKeepsThePairAndBigDataStatAnswersTrue() {
        assertEquals(true, call("reportCrash", Map.of("error", "boom", "stackTrace", "at a.B.c(B.java:1)")));
        // The error and its stack trace are kept as one key-value pair in CrashReport's user data.
        assertEquals("{boom=at a.B.c(B.java:1)}", CrashReport.getUserData().toString());
        assertEquals(true, call("bigDataStat", null));
    }
}
