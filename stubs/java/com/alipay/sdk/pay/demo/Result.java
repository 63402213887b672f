package com.alipay.sdk.pay.demo;

/**
 * Stand-in for the Alipay demo's result parser: reads the key={value} pairs of a PayTask answer.
 */
public class Result {
    public String resultStatus;
    public String memo;
    public String result;

    public Result(String raw) {
        for (String part : raw.split(";")) {
            int eq = part.indexOf("={");
            if (eq < 0 || !part.endsWith("}")) {
                continue;
            }
            String value = part.substring(eq + 2, part.length() - 1);
            String key = part.substring(0, eq);
            if (key.equals("resultStatus")) {
                resultStatus = value;
            } else if (key.equals("memo")) {
                memo = value;
            } else if (key.equals("result")) {
                result = value;
            }
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
