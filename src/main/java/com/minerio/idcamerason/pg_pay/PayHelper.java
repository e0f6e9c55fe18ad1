/*
 * Starts Alipay or WeChat payments from a map of order fields and reports failures through
 * PayListener. payAlipay hands the map to AlipayRunnable on a new thread. payWeChat copies the
 * fields into a PayReq and sends it through the WeChat API, calling the listener only for errors.
 */
package com.minerio.idcamerason.pg_pay;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

public final class PayHelper {
    public final void payAlipay(Map<String, ? extends Object> res, Activity activity, PayListener payListener) {
        // A null map fails at once with -1 and starts no thread.
        if(res == null) {
            payListener.onError(-1);
        } else {
            (new Thread(new AlipayRunnable(res, activity, payListener))).start();
        }

    }

    public final void payWeChat(Map<String, ? extends Object> map, String orderId, Activity activity, PayListener payListener) {
        if(map == null) {
            // -1000 marks a null map, and -1001 below marks that WeChat is not installed.
            payListener.onError(-1000);
        } else {
            Object in;
            String appId;
            String timestamp;
            String sign;
            String nonceStr;
            String partnerId;
            String packageValue;
            String prepayId;
            in = map.get("appid");
            // String.valueOf turns a missing key into the text "null" rather than failing.
            appId = String.valueOf(in);
            in = map.get("timestamp");
            timestamp = String.valueOf(in);
            in = map.get("sign");
            sign = String.valueOf(in);
            in = map.get("noncestr");
            nonceStr = String.valueOf(in);
            in = map.get("partnerid");
            partnerId = String.valueOf(in);
            in = map.get("package");
            packageValue = String.valueOf(in);
            in = map.get("prepayid");
            prepayId = String.valueOf(in);
            IWXAPI wxAPI = WXAPIFactory.createWXAPI(activity, appId);
            if(!wxAPI.isWXAppInstalled()) {
                payListener.onError(-1001);
            } else {
                PayReq req = new PayReq();
                req.appId = appId;
                req.sign = sign;
                req.timeStamp = timestamp;
                req.nonceStr = nonceStr;
                req.partnerId = partnerId;
                req.packageValue = packageValue;
                req.prepayId = prepayId;
                // No listener call follows a sent request, so onSuccess is never called from this
                // method.
                wxAPI.sendReq(req);
            }
        }

    }

    public interface PayListener {
        void onSuccess();

        void onError(int code);
    }
}
