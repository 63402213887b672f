package com.google.android.gms.appindexing;

import android.net.Uri;

/**
 * Stand-in for Google app indexing's action (it cannot be had).
 */
public class Action {
    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    public static Action newAction(String type, String title, Uri webUrl, Uri appUri) {
        return new Action();
    }
}
