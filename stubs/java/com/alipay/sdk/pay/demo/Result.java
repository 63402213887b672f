package com.alipay.sdk.pay.demo;

/**
 * Stand-in for the Alipay demo's result parser: reads the resultStatus={value} of a PayTask answer.
 */
public class Result {
    public String resultStatus;

    public Result(String raw) {
        int start = raw.indexOf("resultStatus={");
        if (start >= 0) {
            resultStatus = raw.substring(start + "resultStatus={".length(), raw.indexOf('}', start));
        }
    }
}
