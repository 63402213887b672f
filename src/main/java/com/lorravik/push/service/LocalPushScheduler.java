package com.lorravik.push.service;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.lorravik.push.entity.LocalPushAction;

import java.util.Map;

/**
 * Local push scheduler: a push is stored and timed by a LocalPushTask on the worker thread; when
 * its time comes it is handed to LocalPushNotifier on the main thread through ShowLocalPush.
 */
class LocalPushScheduler {
    final Context context;
    private final Handler worker;

    LocalPushScheduler(Context context) {
        // The application context is kept, so the scheduler holds no activity.
        this.context = context.getApplicationContext();
        // One worker thread for all tasks, which run on it in the order they were posted.
        HandlerThread thread = new HandlerThread("local-push");
        thread.start();
        worker = new Handler(thread.getLooper());
    }

    void schedule(String title, String content, LocalPushAction action, Map extras, long time, String suffix) {
        worker.post(new LocalPushTask(this, title, content, action, extras, time, suffix));
    }

    /**
     * A negative delay runs at once. The notification itself is built and shown on the main
     * thread.
     */
    void showAfter(long delay, final String key) {
        worker.postDelayed(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new ShowLocalPush(new LocalPushNotifier(context), key));
            }
        }, Math.max(0, delay));
    }
}
