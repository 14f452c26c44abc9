/*
 * Parses the map from an Alipay authorization call: it keeps resultStatus and the raw result
 * string, then scans the '&'-separated pairs of result for result_code.
 */
package com.share.util;

import android.text.TextUtils;

import java.util.Map;

/**
 * The Alipay authV2 result: resultStatus, result (k=v pairs joined by '&') and memo.
 */
public class AuthResult {

    private String resultStatus;
    private String result;
    private String resultCode;

    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        // A missing or empty result leaves resultCode null.
        if (TextUtils.isEmpty(result)) {
            return;
        }
        for (String pair : result.split("&")) {
            if (pair.startsWith("result_code=")) {
                resultCode = pair.substring("result_code=".length());
                // For example, result_code="200" gives 200 when removeBrackets is set; a lone
                // quote passes both end checks, and the length test stops it being cut.
                if (removeBrackets && resultCode.startsWith("\"") && resultCode.endsWith("\"") && resultCode.length() > 1) {
                    resultCode = resultCode.substring(1, resultCode.length() - 1);
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResult() {
        return result;
    }
}
