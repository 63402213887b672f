package com.soldaro.ls.dzhtt.util;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * 机器码: the device's id, or a random one where the device has none.
 */
public class OnlySign {
    private final Context context;

    public OnlySign(Context context) {
        this.context = context;
    }

    public String getOnly() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The random id is not stored, so each call on such a device gives a different one.
        if (id == null || id.length() == 0) {
            id = UUID.randomUUID().toString().replace("-", "");
        }
        return id;
    }
}
