/*
 * Forwards WeChat pay error codes to Flutter through success; onSuccess sends nothing, so this
 * class leaves a successful request unanswered.
 */
package com.minerio.idcamerason.pg_pay;

import io.flutter.plugin.common.MethodChannel;

public final class WxPayCallback implements PayHelper.PayListener {
    final MethodChannel.Result result;

    WxPayCallback(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onError(int code) {
        this.result.success(code);
    }
}
