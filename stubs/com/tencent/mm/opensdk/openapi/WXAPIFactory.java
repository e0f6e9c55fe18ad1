// Stand-in for the WeChat OpenSDK factory (com.tencent.mm.opensdk.openapi.WXAPIFactory) and the API it hands out.
// No WeChat is contacted: a pay request is answered "cancelled" (errCode -2) by starting the app's own
// <package>.wxapi.WXPayEntryActivity with the response as extras. Only a test may set another errCode.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXAPIFactory {
    private static final String TAG = "WXAPIStub";

    /** Intent extra: the response's command type. */
    public static final String EXTRA_RESP_TYPE = "wxapi_stub_resp_type";
    /** Intent extra: the response's errCode. */
    public static final String EXTRA_RESP_ERR_CODE = "wxapi_stub_resp_err_code";

    /** The errCode answered to a pay request unless a test set another one. */
    public static final int DEFAULT_PAY_ERR_CODE = -2;

    private static volatile int payErrCode = DEFAULT_PAY_ERR_CODE;
    private static volatile PayReq lastPayReq;
    private static volatile String lastRegisteredAppId;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StubApi(context, appId);
    }

    /** For tests only: the errCode that later pay requests are answered with (0 = paid). */
    public static void setPayErrCodeForTests(int errCode) {
        payErrCode = errCode;
    }

    /** For tests: the last pay request handed to sendReq, or null. */
    public static PayReq getLastPayReq() {
        return lastPayReq;
    }

    /** For tests: the app id last given to registerApp, or null. */
    public static String getLastRegisteredAppId() {
        return lastRegisteredAppId;
    }

    /** For tests: back to errCode -2, no pay request, no registered app. */
    public static void resetForTests() {
        payErrCode = DEFAULT_PAY_ERR_CODE;
        lastPayReq = null;
        lastRegisteredAppId = null;
    }

    private static final class StubApi implements IWXAPI {
        private final Context context;
        private final String appId;

        StubApi(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String id) {
            lastRegisteredAppId = id;
            Log.i(TAG, "registerApp " + id);
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            if (context == null) {
                return false;
            }
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Only a PayReq is answered. The OpenSDK also passes other request types, such as
            // sharing a message, on to WeChat, while this stub refuses them by returning false.
            if (!(req instanceof PayReq) || context == null) {
                Log.i(TAG, "sendReq ignored: " + req);
                return false;
            }
            PayReq payReq = (PayReq) req;
            lastPayReq = payReq;
            int errCode = payErrCode;
            String pkg = context.getPackageName();
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra(EXTRA_RESP_TYPE, payReq.getType());
            intent.putExtra(EXTRA_RESP_ERR_CODE, errCode);
            Log.i(TAG, "sendReq " + payReq + " -> errCode " + errCode);
            // No payment screen is shown and the answer is immediate. Its errCode is whatever a
            // test set, so a success result never comes from a real payment.
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Reads only the extras that sendReq wrote, not those WeChat puts on its callback
            // intents. The response gets just a type and errCode, without the errStr, transaction
            // or openId the OpenSDK fills in.
            if (intent == null || handler == null
                    || !intent.hasExtra(EXTRA_RESP_TYPE) || !intent.hasExtra(EXTRA_RESP_ERR_CODE)) {
                return false;
            }
            Resp resp = new Resp(intent.getIntExtra(EXTRA_RESP_TYPE, 0));
            resp.errCode = intent.getIntExtra(EXTRA_RESP_ERR_CODE, DEFAULT_PAY_ERR_CODE);
            handler.onResp(resp);
            return true;
        }
    }

    private static final class Resp extends BaseResp {
        private final int type;

        Resp(int type) {
            this.type = type;
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public String toString() {
            return "BaseResp{type=" + type + ", errCode=" + errCode + "}";
        }
    }
}
