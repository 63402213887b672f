package com.alipay.sdk.pay.demo;

/**
 * Stand-in for the Alipay demo's order builder (billing, not rebuilt): an unsigned order for the
 * stand-in PayTask.
 */
public class PayUtil {

    public String pay(String subject, String body, String price) {
        return "subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\"" + price + "\"";
    }
}
