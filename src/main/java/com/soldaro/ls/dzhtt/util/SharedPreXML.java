package com.soldaro.ls.dzhtt.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置存储: one SharedPreferences file shared by the whole app. getString gives "" for a
 * missing key; every write is applied at once so the next line can read it back.
 */
public class SharedPreXML {
    private static SharedPreXML instance;
    private SharedPreferences sp;

    public static synchronized SharedPreXML getInstance() {
        if (instance == null) {
            instance = new SharedPreXML();
        }
        return instance;
    }

    /**
     * Must run before any write: the setters and removeTag use sp directly, while the getters fall
     * back to the default. The application context keeps the singleton from holding an activity.
     */
    public SharedPreXML init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        return this;
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String def) {
        return sp == null ? def : sp.getString(key, def);
    }

    public void setString(String key, String value) {
        // commit writes synchronously, unlike apply, so a read on the next line sees the new
        // value.
        sp.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean def) {
        return sp == null ? def : sp.getBoolean(key, def);
    }

    public void setBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    /**
     * All keys go in one commit; with no keys an empty edit is still committed.
     */
    public void removeTag(String... keys) {
        SharedPreferences.Editor editor = sp.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.commit();
    }
}
