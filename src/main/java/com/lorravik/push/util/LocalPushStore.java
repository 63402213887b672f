package com.lorravik.push.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Store of the pending local pushes: a string under a key, kept until it is read back.
 */
public class LocalPushStore {
    /**
     * Concurrent map: put runs on the worker thread, take on the main thread.
     */
    private static final Map<String, String> STORE = new ConcurrentHashMap<String, String>();

    public static void put(String key, String value) {
        STORE.put(key, value);
    }

    /**
     * Returns null when nothing is stored under key or it was already taken.
     */
    public static String take(String key) {
        return STORE.remove(key);
    }
}
