/*
 * Handles the "pg_pay" channel: "pay" routes to Alipay or WeChat through PayHelper,
 * "createOrderId" returns a unique id, and "getPlatformVersion" returns the OS release. The
 * activity and the WeChat Result are static and shared by every instance. The activity must be set
 * by Companion.register before a pay call, or the null checks throw.
 */
package com.minerio.idcamerason.pg_pay;

import android.app.Activity;
import android.os.Build;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.Map;
import java.util.UUID;

public final class PayPlugin implements MethodChannel.MethodCallHandler {

    /**
     * Set only for the WeChat way "201", before its null checks; since WxPayCallback replies only
     * on errors, this field keeps that Result reachable through getPendingResult and
     * Companion.getPendingResult.
     */
    private static MethodChannel.Result pendingResult;
    private static Activity activity;
    public static final PayPlugin.Companion companion = new PayPlugin.Companion();

    public static final MethodChannel.Result getPendingResult() {
        return pendingResult;
    }

    public static final void setActivity(Activity activity) {
        PayPlugin.activity = activity;
    }

    public static final void registerWith(PluginRegistry.Registrar registrar) {
        companion.register(registrar);
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        String method = call.method;
        if (method != null) {
            switch (method) {
                case "iapProductBuy":
                case "initMiPay":
                case "iapSubscribe":
                case "iapRestore":
                    return;
                case "pay": {
                    // The arguments are cast without checks, so a value of the wrong type throws
                    // ClassCastException out of the handler.
                    Map sdk = (Map) call.argument("sdk");
                    String way = (String) call.argument("way");
                    String orderId = (String) call.argument("orderID");
                    String productId = (String) call.argument("productId");
                    Boolean isSubscribe = (Boolean) call.argument("isSubscribe");
                    PayHelper payHelper = new PayHelper();
                    if (isSubscribe != null && isSubscribe) {
                        if (way == null) {
                            return;
                        }
                        switch (way) {
                            case "1103":
                                break;
                            default:
                                break;
                        }
                    } else {
                        if (way == null) {
                            return;
                        }
                        switch (way) {
                            // Way "101" is Alipay, and AlipayCallback answers result on the UI
                            // thread once the payment ends.
                            case "101":
                                if (activity == null) {
                                    throw new NullPointerException();
                                }
                                payHelper.payAlipay(sdk, activity, new AlipayCallback(result));
                                break;
                            // Way "201" is WeChat; the Result is stored first, so a throw below
                            // still leaves it pending.
                            case "201":
                                pendingResult = result;
                                if (orderId == null) {
                                    throw new NullPointerException();
                                }
                                if (activity == null) {
                                    throw new NullPointerException();
                                }
                                payHelper.payWeChat(sdk, orderId, activity, new WxPayCallback(result));
                                break;
                            case "1103":
                                break;
                            default:
                                break;
                        }
                    }
                    return;
                }
                case "createOrderId": {
                    String uuid = UUID.randomUUID().toString();
                    // The 32 hex digits of a random UUID with its dashes removed, followed by the
                    // current time in decimal milliseconds.
                    result.success(uuid.replace("-", "") + System.currentTimeMillis());
                    return;
                }
                case "getPlatformVersion":
                    String versionStr = "Android " + Build.VERSION.RELEASE;
                    result.success(versionStr);
                    return;
                default:
                    break;
            }
        }
        // Reached for a null or unlisted method name.
        result.notImplemented();
    }

    public static final class Companion {
        public final MethodChannel.Result getPendingResult() {
            return PayPlugin.getPendingResult();
        }

        /**
         * Unlike the image picker, this adds no activity-result listener; it sets only the handler
         * and the activity.
         */
        public final void register(PluginRegistry.Registrar registrar) {
            MethodChannel channel = new MethodChannel(registrar.messenger(), "pg_pay");
            PayPlugin instance = new PayPlugin();
            channel.setMethodCallHandler(instance);
            PayPlugin.setActivity(registrar.activity());
        }

        private Companion() {
        }
    }
}
