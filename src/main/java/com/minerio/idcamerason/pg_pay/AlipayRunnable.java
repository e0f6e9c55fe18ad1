/*
 * Runs an Alipay payment off the UI thread and reports its status to a PayListener. run builds the
 * order string from the map, calls the blocking PayTask.payV2, then switches to the activity's UI
 * thread to map the returned status. "9000" calls onSuccess, six known codes pass through to
 * onError, and anything else, including null, becomes -1.
 */
package com.minerio.idcamerason.pg_pay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.minerio.idcamerason.pg_pay.result.PayResult;

import java.util.Map;

final class AlipayRunnable implements Runnable {
    /**
     * Expected keys are "order_info", "sign" and "sign_type"; a missing key is written as the text
     * "null".
     */
    final Map map;
    final Activity activity;
    final PayHelper.PayListener payListener;

    AlipayRunnable(Map map,Activity activity, PayHelper.PayListener payListener) {
        this.map = map;
        this.activity = activity;
        this.payListener = payListener;
    }

    @Override
    public final void run() {
        StringBuffer payBuffer = new StringBuffer();
        Object sign = this.map.get("sign");
        Object signType = this.map.get("sign_type");
        // For order_info a=1, sign s and sign_type RSA2, this yields
        // a=1&sign="s"&sign_type="RSA2".
        payBuffer.append(String.valueOf(this.map.get("order_info")) + "&").append("sign=\"" + sign + "\"&").append("sign_type=\"" + signType + "\"");
        PayTask alipay = new PayTask(this.activity);
        // Blocks until the payment finishes, which is why PayHelper runs this on a new thread.
        Map resultMap = alipay.payV2(payBuffer.toString(), true);
        // The listener is called back on the UI thread, where it replies to Flutter.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                PayResult result = new PayResult(resultMap);
                String resultStatus = result.getResultStatus();
                int resultCode;
                if ("9000".equals(resultStatus)) {
                    AlipayRunnable.this.payListener.onSuccess();
                } else {
                    if (resultStatus != null) {
                        // Each known status becomes the same number, e.g. "6001" gives 6001, while
                        // unknown strings give -1.
                        switch(resultStatus) {
                            case "4000":
                                resultCode = 4000;
                                break;
                            case "5000":
                                resultCode = 5000;
                                break;
                            case "6004":
                                resultCode = 6004;
                                break;
                            case "6001":
                                resultCode = 6001;
                                break;
                            case "6002":
                                resultCode = 6002;
                                break;
                            case "8000":
                                resultCode = 8000;
                                break;
                            default:
                                resultCode = -1;
                        }
                    } else {
                        resultCode = -1;
                    }

                    AlipayRunnable.this.payListener.onError(resultCode);
                }

            }
        });
    }
}
