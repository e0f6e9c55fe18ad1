/*
 * Tests pg_pay's payment routing: way 101 goes to the Alipay PayTask, way 201 to the WeChat open
 * SDK, and each answer is an integer result code. PayTask and WXAPIFactory keep static test state,
 * so start resets both before building a fresh MainActivity. send leaves an answer pending for
 * asynchronous checks, while pay reads the value straight from ChannelConsole.call. The WeChat
 * flow ends in WXPayEntryActivity, which must pick out pay responses and pass their err code to
 * the pending answer.
 */
package com.minerio.idcamerason.pg_pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.selnozo.timeduck.ChannelConsole;
import com.selnozo.timeduck.MainActivity;
import com.selnozo.timeduck.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayPluginTest {
    private MainActivity activity;

    @Before
    public void start() {
        PayTask.resetForTests();
        WXAPIFactory.resetForTests();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Builds a map from alternating key, value arguments; an odd count would throw on pairs[i +
     * 1].
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private ChannelConsole.Answer send(String method, Object args) {
        return ChannelConsole.send(activity.getMessenger(), "pg_pay", method, args);
    }

    private Object pay(Object... pairs) {
        return ChannelConsole.call(activity, "pg_pay", "pay", map(pairs)).value();
    }

    @Test
    public void alipayPaysOffTheUiThreadAndAnswersOnIt() throws Exception {
        ChannelConsole.Answer answer = send("pay", map("way", "101",
                "sdk", map("order_info", "app_id=1&biz=x", "sign", "S", "sign_type", "RSA2")));
        // The sleep gives the background payment time to finish; the answer must still be pending,
        // because it is delivered on the UI thread, which runs only when idled.
        Thread.sleep(300);
        assertFalse("answered before the UI thread ran", answer.isAnswered());
        ChannelConsole.idleUntil(answer::isAnswered, ChannelConsole.TIMEOUT_MS);
        assertEquals(6001, answer.value());
        // The order string sent is order_info followed by sign and sign_type, each of those values
        // wrapped in double quotes.
        assertEquals("app_id=1&biz=x&sign=\"S\"&sign_type=\"RSA2\"", PayTask.getLastOrderInfo());
    }

    @Test
    public void alipayStatusMapping() {
        // 9000 maps to 0, the other known statuses pass through as numbers, and 7000, empty and
        // null all map to -1.
        String[] statuses = {"9000", "4000", "5000", "6001", "6002", "6004", "8000", "7000", "", null};
        int[] codes = {0, 4000, 5000, 6001, 6002, 6004, 8000, -1, -1, -1};
        for (int i = 0; i < statuses.length; i++) {
            PayTask.setResultStatusForTests(statuses[i]);
            assertEquals(statuses[i], codes[i], pay("way", "101", "sdk", map("order_info", "o")));
        }
        // Without an sdk map the Alipay path answers -1.
        assertEquals(-1, pay("way", "101"));
    }

    @Test
    public void wechatNeedsTheAppAndAnSdkMap() {
        Map<String, Object> sdk = map("appid", "wxA");
        // With no WeChat package installed the answer is -1001 even with an sdk map; without an
        // sdk map it is -1000.
        assertEquals(-1001, pay("way", "201", "orderID", "o1", "sdk", sdk));
        assertEquals(-1000, pay("way", "201", "orderID", "o1"));
    }

    @Test
    public void wechatPayAnswersWithTheErrCodeFromWXPayEntryActivity() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        // Installing a package named com.tencent.mm is what makes the WeChat app count as present.
        shadowOf(activity.getPackageManager()).installPackage(wechat);
        WXAPIFactory.setPayErrCodeForTests(0);
        ChannelConsole.Answer answer = send("pay", map("way", "201", "orderID", "o1", "sdk", map("appid", "wxA",
                "timestamp", "1700000000", "sign", "SG", "noncestr", "N", "partnerid", "P", "package", "Sign=WXPay", "prepayid", "PP")));
        shadowOf(Looper.getMainLooper()).idle();
        PayReq req = WXAPIFactory.getLastPayReq();
        // Every sdk field lands in the PayReq: appid, partnerid, prepayid, noncestr, timestamp,
        // package and sign.
        assertEquals("PayReq{appId=wxA, partnerId=P, prepayId=PP, nonceStr=N, timeStamp=1700000000, packageValue=Sign=WXPay, sign=SG}", req.toString());
        // The SDK's response is an Intent started on the activity; it is replayed into
        // WXPayEntryActivity below.
        Intent response = shadowOf(activity).getNextStartedActivity();

        // The same response with response type 1 must be ignored: the entry activity stays open
        // and the answer stays pending.
        Intent otherType = new Intent(response).putExtra(WXAPIFactory.EXTRA_RESP_TYPE, 1);
        WXPayEntryActivity other = Robolectric.buildActivity(WXPayEntryActivity.class, otherType).setup().get();
        assertFalse(other.isFinishing() || answer.isAnswered());

        // The real pay response answers err code 0, and the entry activity finishes itself.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, response).setup().get();
        assertEquals(0, answer.value());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void createOrderIdIsHexThenEpochMillis() {
        long before = System.currentTimeMillis();
        String id = (String) ChannelConsole.call(activity, "pg_pay", "createOrderId", null).value();
        // 32 lowercase hex digits followed by 13 decimal digits of epoch milliseconds.
        assertTrue(id, id.matches("[0-9a-f]{32}\\d{13}"));
        long millis = Long.parseLong(id.substring(32));
        assertTrue(id, millis >= before && millis <= System.currentTimeMillis());
    }

    @Test
    public void storeMethodsAndSubscriptionsStayUnanswered() {
        ChannelConsole.Answer[] answers = {send("iapProductBuy", map("productId", "p")), send("initMiPay", null),
                send("iapSubscribe", null), send("iapRestore", null), send("pay", map("way", "101", "isSubscribe", true))};
        // Idles for 300 ms so that a late answer would show up before the checks.
        ChannelConsole.idleFor(300);
        for (ChannelConsole.Answer answer : answers) {
            assertFalse(answer.toString(), answer.isAnswered());
        }
    }
}
