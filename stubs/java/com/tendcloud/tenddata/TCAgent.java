package com.tendcloud.tenddata;

import android.content.Context;

/**
 * Stand-in for the TalkingData analytics SDK (it cannot be had): the calls do nothing, and no
 * crash handler is installed.
 */
public class TCAgent {
    public static boolean LOG_ON = false;

    public static void init(Context context, String appId, String channelId) {
    }

    public static void setReportUncaughtExceptions(boolean report) {
    }
}
