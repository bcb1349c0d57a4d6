// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android). Alipay payment is not
// rebuilt: payV2 answers the way the SDK does when the user leaves the cashier without paying
// (resultStatus "6001"). Only a test's own call to answerNext may give one other answer, such as
// "9000" (paid), for the next payV2.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static String nextStatus;

    public PayTask(Activity activity) {
    }

    public static synchronized void answerNext(String resultStatus) {
        nextStatus = resultStatus;
    }

    /**
     * orderInfo is ignored here, where the SDK sends it and blocks until the cashier closes.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status;
        synchronized (PayTask.class) {
            status = nextStatus != null ? nextStatus : "6001";
            nextStatus = null;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "9000".equals(status) ? "" : "cancelled");
        return result;
    }

    public void showLoading() {
    }
}
