package com.soldaro.ls.dzhtt.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示: toasts (from any thread) and the "value present" check of the input forms.
 */
public class ToastUtil {

    public static void popupMessage(final Context context, final String msg) {
        // A toast has to be made on a looper thread, so other threads hand it to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * True when the value is present; otherwise the message is shown and false is returned.
     */
    public static boolean isDataPresent(Context context, String value, String msg) {
        // An empty string counts as missing too; a value of only spaces passes.
        if (value == null || value.length() == 0) {
            popupMessage(context, msg);
            return false;
        }
        return true;
    }

    public static void tomLog(String msg) {
        LogUtils.showLog("ToastUtil", msg);
    }

    public static void getZm(Context context) {
    }
}
