/*
 * Receives WeChat SDK callbacks and passes the error code of type-5 responses to PayPlugin's
 * pending Flutter method-channel result. onCreate creates the API object and hands it the
 * launching intent, and onNewIntent does the same for later intents. Requests are ignored.
 */
package com.selnozo.timeduck.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Keep;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.minerio.idcamerason.pg_pay.PayPlugin;

import io.flutter.plugin.common.MethodChannel;

@Keep
public final class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private final String APP_ID = "YOUR_WECHAT_APP_ID";
    private IWXAPI wxApi;

    public final String getAPP_ID() {
        return this.APP_ID;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);
        this.wxApi = api;
        IWXAPI iwxapi = this.wxApi;
        // wxApi is set here before any onNewIntent call, which dereferences it without a check.
        iwxapi.handleIntent(getIntent(), this);
    }

    @Override
    @Instrumented
    protected void onNewIntent(Intent intent) {
        VdsAgent.onNewIntent(this, intent);
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newest intent, not the one that
        // launched the activity.
        setIntent(intent);
        IWXAPI iwxapi = this.wxApi;
        iwxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == 5) {
            MethodChannel.Result pendingResult;
            PayPlugin.Companion companion = PayPlugin.companion;
            if ((pendingResult = companion.getPendingResult()) != null) {
                // The code is boxed as an Integer; with no pending result it is dropped, but
                // finish still runs.
                pendingResult.success(Integer.valueOf(baseResp.errCode));
            }
            // The activity closes only after a type-5 response; any other response leaves it open.
            finish();
        }
    }
}
