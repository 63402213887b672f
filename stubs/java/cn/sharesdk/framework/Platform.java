/*
 * Answers each sign-in from a system property and each share with success, without contacting the
 * platform as ShareSDK does.
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for a ShareSDK platform: see {@link ShareSDK}. Answers come later on the main thread.
 * WeChat is not installed here, so a WeChat sign-in without an identity fails as ShareSDK reports
 * a missing WeChat client.
 */
public class Platform {
    private static final int ACTION_USER_INFOR = 1;
    private static final int ACTION_SHARE = 2;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;
    private boolean valid;

    Platform(String name) {
        this.name = name;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * The flag is ignored in this stub, whereas ShareSDK uses it to turn single sign-on through
     * the platform's client off or on.
     */
    public void SSOSetting(boolean disable) {
    }

    public void removeAccount(boolean removeCookie) {
        valid = false;
        db.set(null, null, null);
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void showUser(String account) {
        final PlatformActionListener l = listener;
        String identity = System.getProperty("sharesdk.user", "");
        final String[] parts = identity.split(",", 3);
        post(new Runnable() {
            @Override
            public void run() {
                if (parts.length < 2 || parts[0].length() == 0) {
                    valid = false;
                    l.onError(Platform.this, ACTION_USER_INFOR, name.startsWith("Wechat")
                            ? new WechatClientNotExistException() : new Throwable("sign-in refused"));
                    return;
                }
                valid = true;
                db.set(parts[0], parts[1], parts.length > 2 ? parts[2] : "");
                HashMap<String, Object> res = new HashMap<String, Object>();
                res.put("id", parts[0]);
                res.put("nickname", parts[1]);
                l.onComplete(Platform.this, ACTION_USER_INFOR, res);
            }
        });
    }

    public void share(ShareParams params) {
        final PlatformActionListener l = listener;
        ShareSDK.post(name + "|" + (params.text != null ? params.text : params.title) + "|"
                + (params.url != null ? params.url : params.titleUrl));
        post(new Runnable() {
            @Override
            public void run() {
                l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class ShareParams {
        String text;
        String title;
        String titleUrl;
        String url;

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * The bitmap is ignored in this stub, unlike ShareSDK, which attaches it as the shared
         * image.
         */
        public void setImageData(Bitmap bitmap) {
        }

        public void setShareType(int type) {
        }
    }

    static class WechatClientNotExistException extends Throwable {
    }
}
