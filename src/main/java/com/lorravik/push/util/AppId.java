package com.lorravik.push.util;

import android.content.Context;

/**
 * The identifier of the app that a push belongs to.
 */
public class AppId {

    /**
     * The package name of the given context, stored as "app" in each push.
     */
    public static String get(Context context) {
        return context.getPackageName();
    }
}
