// Stand-in for the Alipay SDK pay task (com.alipay.sdk.app.PayTask); no Alipay is contacted.
// payV2 answers "cancelled by the user" (resultStatus "6001"); only a test may set another status.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class PayTask {
    private static final String TAG = "AlipayStub";

    /** The status answered unless a test set another one. */
    public static final String DEFAULT_RESULT_STATUS = "6001";

    private static volatile String resultStatus = DEFAULT_RESULT_STATUS;
    private static volatile String lastOrderInfo;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * showLoading is ignored here, while the Alipay SDK's payV2 uses it to choose whether to show
     * a loading view during payment.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        lastOrderInfo = orderInfo;
        String status = resultStatus;
        Map<String, String> result = new LinkedHashMap<>();
        if (status != null) {
            result.put("resultStatus", status);
        }
        result.put("result", "");
        result.put("memo", "");
        Log.i(TAG, "payV2 " + orderInfo + " -> " + result);
        return result;
    }

    /** For tests only: the resultStatus later payV2 calls answer; null = no resultStatus key. */
    public static void setResultStatusForTests(String status) {
        resultStatus = status;
    }

    /** For tests: the resultStatus answered now. */
    public static String getResultStatus() {
        return resultStatus;
    }

    /** For tests: the order string last given to payV2, or null. */
    public static String getLastOrderInfo() {
        return lastOrderInfo;
    }

    /** For tests: back to "6001" and no order seen. */
    public static void resetForTests() {
        resultStatus = DEFAULT_RESULT_STATUS;
        lastOrderInfo = null;
    }
}
