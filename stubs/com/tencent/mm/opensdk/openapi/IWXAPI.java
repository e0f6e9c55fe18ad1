// Stand-in for the WeChat OpenSDK API interface (com.tencent.mm.opensdk.openapi.IWXAPI).
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

/**
 * Unlike the OpenSDK interface, there is no sendResp, openWXApp or unregisterApp.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    /** True when the package com.tencent.mm is installed. */
    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
