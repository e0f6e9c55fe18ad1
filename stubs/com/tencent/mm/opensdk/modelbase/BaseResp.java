// Stand-in for the WeChat OpenSDK response base class (com.tencent.mm.opensdk.modelbase.BaseResp); plain Java, no WeChat.
package com.tencent.mm.opensdk.modelbase;

/**
 * Only errCode here; the OpenSDK class also has errStr, transaction and openId.
 */
public abstract class BaseResp {
    /** 0 = ok, -2 = cancelled by the user. */
    public int errCode;

    /** The response's command type (5 = pay). */
    public abstract int getType();
}
