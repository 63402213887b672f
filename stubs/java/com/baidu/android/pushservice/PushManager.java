package com.baidu.android.pushservice;

import android.content.Context;

import java.util.List;

/**
 * Stand-in for the Baidu push service (it cannot be had, and no push server is reached): the
 * calls do no harm and deliver nothing.
 */
public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
    }

    public static void setTags(Context context, List<String> tags) {
    }

    public static void delTags(Context context, List<String> tags) {
    }

    public static void listTags(Context context) {
    }
}
