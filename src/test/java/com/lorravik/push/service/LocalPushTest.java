/*
 * Checks under Robolectric that a local push scheduled a moment ahead is posted as a notification
 * with the title and text it was given.
 */
package com.lorravik.push.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.lorravik.push.entity.LocalPushAction;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A local push is stored, timed and shown as a notification. */
@RunWith(RobolectricTestRunner.class)
public class LocalPushTest {

    @Test
    public void aDueLocalPushIsShownWithItsTitleAndContent() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        LocalPushAction action = new LocalPushAction();
        action.mode = new LocalPushAction.Mode();
        action.mode.isBell = true;
        Map<String, String> extras = new HashMap<>();
        extras.put("k", "v");
        // Due 200 ms after the current wall-clock time, so the test has to wait in real time as
        // well as run the main looper.
        new LocalPushScheduler(context).schedule("提醒", "查看今日预警", action, extras, System.currentTimeMillis() + 200, "1");
        // Polls at most 100 times, each sleeping 20 ms of real time and then running 50 ms of
        // queued main-looper work, until a notification is posted; if none arrives, get(0) below
        // throws and the test fails.
        for (int i = 0; i < 100 && shadowOf(manager).size() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("提醒", shadowOf(shown).getContentTitle());
        assertEquals("查看今日预警", shadowOf(shown).getContentText());
    }
}
