package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu Frontia push SDK's receiver (the SDK cannot be had). A broadcast that
 * the push service would deliver is handed to the matching callback:
 * <ul>
 * <li>action ...action.MESSAGE, extras "message" and "custom_content": onMessage;</li>
 * <li>action ...action.notification.CLICK, extras "title", "description", "custom_content":
 * onNotificationClicked;</li>
 * <li>action ...action.RECEIVE, extra "method" (bind, unbind, set_tags, del_tags, list_tags),
 * "error_code" (int) and "tags" (string list): the answer of that call.</li>
 * </ul>
 */
public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String ACTION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String custom = intent.getStringExtra("custom_content");
        if (ACTION_MESSAGE.equals(action)) {
            onMessage(context, intent.getStringExtra("message"), custom);
        } else if (ACTION_CLICK.equals(action)) {
            onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"), custom);
        } else if (ACTION_RECEIVE.equals(action)) {
            String method = intent.getStringExtra("method");
            int error = intent.getIntExtra("error_code", 0);
            List<String> tags = intent.getStringArrayListExtra("tags");
            if (tags == null) {
                tags = new ArrayList<String>();
            }
            if ("bind".equals(method)) {
                // Every id reaches onBind as null in this stub, unlike the Baidu SDK, which passes
                // the bound app, user and channel ids.
                onBind(context, error, null, null, null, null);
            } else if ("unbind".equals(method)) {
                onUnbind(context, error, null);
            } else if ("set_tags".equals(method)) {
                onSetTags(context, error, tags, new ArrayList<String>(), null);
            } else if ("del_tags".equals(method)) {
                onDelTags(context, error, tags, new ArrayList<String>(), null);
            } else if ("list_tags".equals(method)) {
                onListTags(context, error, tags, null);
            }
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

    public abstract void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List<String> tags, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);
}
