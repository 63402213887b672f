/*
 * Turns a stored local push into a system notification: show takes the JSON saved under a key,
 * reads its title, content and time, and notifies under the key's hash.
 */
package com.lorravik.push.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.lorravik.push.util.EmptyCheck;
import com.lorravik.push.util.LocalPushStore;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a stored local push as a notification with its title and content.
 */
class LocalPushNotifier {
    private final Context context;

    LocalPushNotifier(Context context) {
        this.context = context;
    }

    void show(String key) {
        // take removes the entry, so a key is shown at most once; a missing key gives nothing to
        // show.
        String json = LocalPushStore.take(key);
        if (EmptyCheck.isEmpty(json)) {
            return;
        }
        try {
            JSONObject push = new JSONObject(json);
            Notification notification = new Notification.Builder(context)
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentTitle(push.getString("title"))
                    .setContentText(push.getString("content"))
                    .setWhen(push.getLong("time"))
                    .setAutoCancel(true)
                    .build();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The key's hash is the id, so a later push under the same key replaces the earlier
            // notification.
            manager.notify(key.hashCode(), notification);
        } catch (JSONException ex) {
            // A missing title, content or time ends here, and the entry is already gone from the
            // store.
            ex.printStackTrace();
        }
    }
}
