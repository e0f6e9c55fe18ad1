/*
 * Drives the pg_common_params channel of a freshly set up MainActivity through ChannelConsole.call
 * and checks three things: device and app parameters under a fixed screen and memory state, the
 * network type and weakness mapped from the shadowed connectivity and telephony services, and the
 * view intents that the store and URL methods start. Each test sets the Robolectric shadows before
 * calling, and the network test changes them between calls, so the plugin must read them at call
 * time. The call helper unwraps the value of a successful answer.
 */
package renbenix.com.pg_common_params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.selnozo.timeduck.ChannelConsole;
import com.selnozo.timeduck.MainActivity;

import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

import us.renbenix.bigdata.utils.BDLocalUtils;

@RunWith(RobolectricTestRunner.class)
public class PgCommonParamsPluginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    /**
     * Runs before each test, so each test talks to a new MainActivity taken through setup's
     * lifecycle.
     */
    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Passes null arguments and fails with the answer's text unless it succeeded, so tests see
     * only the value.
     */
    private Object call(String method) {
        ChannelConsole.Answer answer = ChannelConsole.call(activity, "pg_common_params", method, null);
        assertTrue(answer.toString(), answer.isSuccess());
        return answer.value();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void answersTheDeviceAndAppParams() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4097 MiB less one byte must answer 4096, and 1536 MiB plus 5 bytes must answer 1536, so
        // the plugin reports whole MiB rounded down. The Long expectations also need the values
        // boxed as Long, since an Integer would not be equal.
        memory.totalMem = (4096L << 20) + (1 << 20) - 1;
        memory.availMem = (1536L << 20) + 5;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);

        // The ID must equal BDLocalUtils.getEid for the application and stay the same on a second
        // call.
        Object id = call("getDeviceID");
        assertEquals(BDLocalUtils.getEid(app), id);
        assertEquals(id, call("getDeviceID"));
        Map<?, ?> mem = (Map<?, ?>) call("getMemory");
        assertEquals(4096L, mem.get("memoryTotal"));
        assertEquals(1536L, mem.get("memoryAvail"));
        // Pairs of method name and expected answer; getTrackId must answer an empty string.
        String[] answers = {"getScreenSize", "720x1280", "getDeviceBrand", Build.BRAND, "getDeviceType", Build.MODEL,
                "getPlatform", "Android", "getAppName", "timeduck", "getPlatformVersion", Build.VERSION.RELEASE,
                "getAppVersion", "1.0.0", "getChannel", "official", "getTrackId", "",
                "getLocalLanguage", "zh_cn", "getLocale", "zh_cn"};
        for (int i = 0; i < answers.length; i += 2) {
            // The method name is the failure message.
            assertEquals(answers[i], answers[i + 1], call(answers[i]));
        }
    }

    @Test
    public void mapsTheActiveNetworkToItsTypeAndWeakness() {
        int mobile = ConnectivityManager.TYPE_MOBILE;
        NetworkInfo.State on = NetworkInfo.State.CONNECTED;
        // A null state means no active network is set, and the -1 type is then unused. Only
        // disconnected, 2G and 3G count as weak. NR answers plain mobile, and both a roaming LTE
        // link and ethernet answer none.
        Object[][] cases = { // type, state, radio, roaming -> network type, weak
                {-1, null, 0, false, "disconnect", true},
                {mobile, NetworkInfo.State.DISCONNECTED, TelephonyManager.NETWORK_TYPE_LTE, false, "disconnect", true},
                {ConnectivityManager.TYPE_WIFI, on, 0, false, "wifi", false},
                {mobile, on, TelephonyManager.NETWORK_TYPE_EDGE, false, "2G", true},
                {mobile, on, TelephonyManager.NETWORK_TYPE_HSPAP, false, "3G", true},
                {mobile, on, TelephonyManager.NETWORK_TYPE_LTE, false, "4G", false},
                {mobile, on, TelephonyManager.NETWORK_TYPE_NR, false, "mobile", false},
                {mobile, on, TelephonyManager.NETWORK_TYPE_LTE, true, "none", false},
                {ConnectivityManager.TYPE_ETHERNET, on, 0, false, "none", false},
        };
        for (Object[] c : cases) {
            // A null state gives a null NetworkInfo, so the connectivity shadow reports no active
            // network.
            NetworkInfo info = c[1] == null ? null : ShadowNetworkInfo.newInstance(null, (int) c[0], 0, true, (NetworkInfo.State) c[1]);
            // These shadows belong to the application's system services and keep their state from
            // row to row, so every row sets type, radio and roaming again.
            shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
            ShadowTelephonyManager phone = shadowOf(app.getSystemService(TelephonyManager.class));
            phone.setNetworkType((int) c[2]);
            phone.setIsNetworkRoaming((boolean) c[3]);
            assertEquals(c[4], call("getNetworkType"));
            // The expected network type names the failing row.
            assertEquals(String.valueOf(c[4]), c[5], call("isWeakConnectivity"));
        }
    }

    @Test
    public void storeAndUrlCallsStartAViewInANewTask() {
        // Each method gets its URL under the key url, and the started intent's data must be
        // exactly that URL.
        String[][] cases = {
                {"gotoAppstoreByUrl", "market://details?id=com.selnozo.timeduck"},
                {"giveMeFiveStars", "market://details?id=com.selnozo.timeduck"},
                {"openUrl", "https://example.com/help"},
        };
        for (String[] c : cases) {
            assertEquals(c[0], true, ChannelConsole.call(activity, "pg_common_params", c[0],
                    Collections.singletonMap("url", c[1])).value());
            // getNextStartedActivity removes the intent it returns, so each case reads only the
            // one its own call started.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(c[0], Intent.ACTION_VIEW, started.getAction());
            assertEquals(Uri.parse(c[1]), started.getData());
            // The new-task flag must be set, whatever other flags come with it.
            assertTrue(c[0], (started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }
}
