// Stand-in for the WeChat OpenSDK request base class (com.tencent.mm.opensdk.modelbase.BaseReq); plain Java, no WeChat.
package com.tencent.mm.opensdk.modelbase;

/**
 * Only getType here; the OpenSDK class also has transaction and openId fields and bundle
 * conversion.
 */
public abstract class BaseReq {
    /** The request's command type (5 = pay). */
    public abstract int getType();
}
