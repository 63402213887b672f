package com.soldaro.ls.dzhtt.util;

/**
 * 网络请求回调: the body of the reply, or null when the request failed.
 */
public interface XUtilsResult {
    /**
     * Not called for a cancelled request; still called first when the reply code is 210.
     */
    void onResult(String result);
}
