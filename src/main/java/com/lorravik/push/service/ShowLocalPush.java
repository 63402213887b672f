/*
 * Runnable that shows the push stored under key through its notifier; the scheduler posts it to
 * the main thread.
 */
package com.lorravik.push.service;

class ShowLocalPush implements Runnable {

    final LocalPushNotifier notifier;
    final String key;

    ShowLocalPush(LocalPushNotifier notifier, String key) {
        this.notifier = notifier;
        this.key = key;
    }

    @Override
    public void run() {
        notifier.show(key);
    }
}
