package com.lorravik.push.service;

import com.lorravik.push.entity.LocalPushAction;
import com.lorravik.push.util.AppId;
import com.lorravik.push.util.EmptyCheck;
import com.lorravik.push.util.LocalPushStore;

import java.util.Map;

import org.json.JSONObject;

/**
 * Runnable that serialises one local push (title, content, action, extras, time) to JSON, stores
 * it under "local-push" and its suffix, and has the scheduler show it under the same key.
 */
class LocalPushTask implements Runnable {

    final LocalPushAction action;
    final String content;
    final Map extras;
    final LocalPushScheduler scheduler;
    final String suffix;
    final long time;
    final String title;

    LocalPushTask(LocalPushScheduler scheduler, String title, String content, LocalPushAction action, Map extras, long time, String suffix) {
        this.scheduler = scheduler;
        this.title = title;
        this.content = content;
        this.action = action;
        this.extras = extras;
        this.time = time;
        this.suffix = suffix;
    }

    @Override
    public void run() {
        try {
            JSONObject push = new JSONObject();
            push.put("id", "");
            push.put("app", AppId.get(scheduler.context));
            // Null or empty title and content are stored as "", so the getString calls in
            // LocalPushNotifier find them.
            push.put("title", EmptyCheck.isEmpty(title) ? "" : title);
            push.put("content", EmptyCheck.isEmpty(content) ? "" : content);
            JSONObject actionJson = new JSONObject();
            // For an action, EmptyCheck is only a null check, since it is not a string, map or
            // collection.
            actionJson.put("val", EmptyCheck.isEmpty(action) || EmptyCheck.isEmpty(action.val) ? "" : action.val);
            // With no action, tp is 2.
            actionJson.put("tp", EmptyCheck.isEmpty(action) ? 2 : action.tp);
            // The four mode flags are read as a binary number with noDelete as the highest bit. For
            // example, noDelete on, wakeUp off, vibration on and bell on give "1011", which is 11.
            int mode;
            if (EmptyCheck.isEmpty(action) || EmptyCheck.isEmpty(action.mode)) {
                mode = 0;
            } else {
                mode = Integer.parseInt((action.mode.isNoDelete ? "1" : "0") + (action.mode.isWakeUp ? "1" : "0") + (action.mode.isVibration ? "1" : "0") + (action.mode.isBell ? "1" : "0"), 2);
            }
            actionJson.put("mode", mode);
            push.put("action", actionJson);
            JSONObject extrasJson = new JSONObject();
            if (!EmptyCheck.isEmpty(extras)) {
                // Keys are cast to String, so a non-String key throws ClassCastException, which
                // the catch below handles. Values are stored as given.
                for (Object key : extras.keySet()) {
                    extrasJson.put((String) key, extras.get(key));
                }
            }
            push.put("ex", extrasJson);
            // Also used as the notification's timestamp.
            push.put("time", time);
            // Pushes with the same suffix share a key. If a second one is stored before the first
            // is shown, the first timer shows the second push and the second timer finds nothing.
            // A null suffix gives "local-pushnull".
            String key = "local-push" + suffix;
            // Stored before the timer is set, so the key is present when the show runs.
            LocalPushStore.put(key, push.toString());
            // The delay is the target time minus now, so it is negative once the time has passed.
            scheduler.showAfter(time - System.currentTimeMillis(), key);
        } catch (Throwable throwable) {
            // Any failure skips every later step, so the push is then never shown.
            throwable.printStackTrace();
        }
    }
}
