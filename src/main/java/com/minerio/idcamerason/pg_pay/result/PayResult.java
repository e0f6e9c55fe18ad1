/*
 * Copies four known string entries from a result map into fields, ignores every other key, and
 * exposes them through toString and getResultStatus.
 */
package com.minerio.idcamerason.pg_pay.result;

import android.text.TextUtils;

import java.util.Map;

public class PayResult {
    private String resultStatus;

    private String result;

    private String memo;

    private String outOrderId;

    public PayResult(Map<String, String> rawResult) {
        // A null map leaves every field null.
        if (rawResult == null) {
            return;
        }

        // Keys are compared by exact string equality, so differently cased keys are skipped.
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            } else if (TextUtils.equals(key, "outOrderId")) {
                outOrderId = rawResult.get(key);
            }
        }
    }

    @Override
    public String toString() {
        // Each value is wrapped in braces, and a field that was never set prints as null.
        return "resultStatus={" + resultStatus + "};memo={" + memo
                + "};result={" + result + "};outOrderId={"+ outOrderId +"}";
    }

    public String getResultStatus() {
        return resultStatus;
    }

}
