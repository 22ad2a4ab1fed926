// Stand-in for the Alipay SDK's PayTask (billing stand-in): there is no real payment behind it.
// payV2 always answers resultStatus "6001" (not paid, user cancelled), unless a test has set the
// next answer with setNextResultForTest, which is used once.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String nextResultForTest;

    public PayTask(Activity activity) {
    }

    // Test hook: the resultStatus the next payV2 call answers (e.g. "9000"); null for the default
    public static synchronized void setNextResultForTest(String resultStatus) {
        nextResultForTest = resultStatus;
    }

    private static synchronized String takeResult() {
        String result = nextResultForTest == null ? "6001" : nextResultForTest;
        nextResultForTest = null;
        return result;
    }

    // Blocking in the real SDK; answers at once here
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = takeResult();
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("memo", "6001".equals(status) ? "用户取消" : "");
        result.put("result", "");
        return result;
    }
}
