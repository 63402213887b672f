package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for ShareSDK (sign-in and sharing services that cannot be had here). Sign-in answers
 * with the identity that the system property "sharesdk.user" gives as "id,name,iconUrl", or with
 * an error when none is set. A share is recorded in {@link #POSTS} as "platform|text|url" and
 * reported complete.
 */
public class ShareSDK {
    public static final List<String> POSTS = new ArrayList<String>();
    private static final Map<String, Platform> PLATFORMS = new LinkedHashMap<String, Platform>();

    /**
     * Does nothing here; ShareSDK must be set up by this call before any platform works.
     */
    public static void initSDK(Context context) {
    }

    public static synchronized Platform getPlatform(Context context, String name) {
        Platform platform = PLATFORMS.get(name);
        if (platform == null) {
            platform = new Platform(name);
            PLATFORMS.put(name, platform);
        }
        return platform;
    }

    public static synchronized Platform[] getPlatformList(Context context) {
        for (String name : new String[] { "SinaWeibo", "TencentWeibo", "QQ", "Wechat", "WechatMoments" }) {
            getPlatform(context, name);
        }
        return PLATFORMS.values().toArray(new Platform[0]);
    }

    public static void removeCookieOnAuthorize(boolean remove) {
    }

    static synchronized void post(String record) {
        POSTS.add(record);
        Log.i("ShareSDK", "shared " + record);
    }
}
