package com.lorravik.push.service;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.lorravik.push.entity.LocalPushAction;

import java.util.Map;

/**
 * Local push scheduler: a push is stored and timed by a d on the worker thread; when its time
 * comes it is handed to q on the main thread through r.
 */
class c {
    final Context c;
    private final Handler worker;

    c(Context context) {
        c = context.getApplicationContext();
        HandlerThread thread = new HandlerThread("local-push");
        thread.start();
        worker = new Handler(thread.getLooper());
    }

    void a(String title, String content, LocalPushAction action, Map extras, long time, String suffix) {
        worker.post(new d(this, title, content, action, extras, time, suffix));
    }

    void a(long delay, final String key) {
        worker.postDelayed(new Runnable() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(new r(new q(c), key));
            }
        }, Math.max(0, delay));
    }
}
