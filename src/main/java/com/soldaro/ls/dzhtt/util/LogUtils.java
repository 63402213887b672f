package com.soldaro.ls.dzhtt.util;

import android.util.Log;

/**
 * 日志: debug log lines, switched off with DEBUG; null messages are allowed.
 */
public class LogUtils {
    public static boolean DEBUG = true;

    public static void showLog(String msg) {
        showLog("LogUtils", msg);
    }

    public static void showLog(String tag, String msg) {
        if (DEBUG) {
            // A null message is logged as "null".
            Log.d(tag, String.valueOf(msg));
        }
    }
}
