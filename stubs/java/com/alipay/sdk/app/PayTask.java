package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's payment (billing, not rebuilt). It answers unpaid: status 6001,
 * cancelled by the user. Only a test may set another status with {@link #setResultStatus}.
 */
public class PayTask {
    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    /**
     * The order is ignored here; Alipay runs a real payment for it.
     */
    public String pay(String orderInfo) {
        return "resultStatus={" + resultStatus + "}";
    }
}
