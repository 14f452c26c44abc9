package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Alipay SDK's AuthTask: the user always authorises, so authV2 answers resultStatus 9000
 * with result_code 200 and a fresh random auth_code in the result.
 */
public class AuthTask {

    public AuthTask(Activity activity) {
    }

    public Map<String, String> authV2(String authInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        result.put("result", "success=true&result_code=200&auth_code="
                + UUID.randomUUID().toString().replace("-", "") + "&user_id=2088000000000001");
        result.put("memo", "");
        return result;
    }
}
