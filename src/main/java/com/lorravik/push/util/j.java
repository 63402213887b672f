package com.lorravik.push.util;

import android.content.Context;

/**
 * The identifier of the app that a push belongs to.
 */
public class j {

    public static String c(Context context) {
        return context.getPackageName();
    }
}
