/*
 * Turns a pay outcome into a Flutter reply: success sends 0 and an error sends its code, both
 * through success, so Dart always receives an int.
 */
package com.minerio.idcamerason.pg_pay;

import io.flutter.plugin.common.MethodChannel;

public final class AlipayCallback implements PayHelper.PayListener {
    final MethodChannel.Result result;

    AlipayCallback(MethodChannel.Result result) {
        this.result = result;
    }

    @Override
    public void onSuccess() {
        this.result.success(0);
    }

    @Override
    public void onError(int code) {
        this.result.success(code);
    }
}
