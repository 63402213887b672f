package com.lorravik.push.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.lorravik.push.util.b;
import com.lorravik.push.util.e;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a stored local push as a notification with its title and content.
 */
class q {
    private final Context context;

    q(Context context) {
        this.context = context;
    }

    static void access$4300(q owner, String message) {
        owner.a(message);
    }

    private void a(String key) {
        String json = e.a(key);
        if (b.a(json)) {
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
            manager.notify(key.hashCode(), notification);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }
}
