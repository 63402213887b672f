package com.soldaro.ls.dzhtt.util;

import android.app.Dialog;

/**
 * Holds the last progress dialog opened by XUtils, so a closing screen can dismiss it.
 */
public class Util {
    static Dialog dialog;

    public static void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog is no longer showing, so the activity behind it is not
        // held.
        dialog = null;
    }
}
