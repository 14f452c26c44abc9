/*
 * Copies resultStatus and result from the Alipay pay map once, at construction; either stays null
 * when the map has no such key.
 */
package com.share.util;

import java.util.Map;

/**
 * The Alipay payV2 result; resultStatus "9000" is paid.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
