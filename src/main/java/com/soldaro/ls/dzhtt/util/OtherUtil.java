/*
 * Static helpers: the time helpers format a millisecond string with a pattern, filter and
 * updImgWidth rewrite html with regular expressions, and the rest wrap the platform for the
 * version, storage state, dialer, window alpha and a one-time help dialog.
 */
package com.soldaro.ls.dzhtt.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 工具: dates from millisecond strings, url encoding, html clean-up, the app version, the dialer
 * and the one-time help overlay.
 */
public class OtherUtil {

    public static String getDayTime(String millis) {
        return getTime(millis, "yyyy-MM-dd HH:mm");
    }

    public static String getDay(String millis) {
        return getTime(millis, "yyyy-MM-dd");
    }

    public static String getTime(String millis) {
        return getTime(millis, "yyyy-MM-dd HH:mm:ss");
    }

    public static String getTime(String millis, String pattern) {
        try {
            // The string is read as a double, so "1500000000000" and "1.5E12" both work; any parse
            // failure returns an empty string. The format uses the device's time zone.
            return new SimpleDateFormat(pattern).format(new Date((long) Double.parseDouble(millis)));
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Summary text without html tags, entities and blank runs. */
    public static String filter(String s) {
        if (s == null) {
            return "";
        }
        // Tags go first, then &nbsp; becomes a space, then runs of blanks shrink to one:
        // "<p>a&nbsp;&nbsp;b</p>" gives "a b".
        return s.replaceAll("<[^>]*>", "").replaceAll("&nbsp;", " ").replaceAll("\\s+", " ").trim();
    }

    public static String getUTF8(String s) {
        try {
            // null is encoded as an empty string; spaces become +.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return s;
        }
    }

    /** Makes every image of the article fit the screen width. */
    public static String updImgWidth(Context context, String html) {
        if (html == null) {
            return "";
        }
        // Each <img of any case gets the style right after the tag name, so the width limit
        // applies to every image.
        return html.replaceAll("(?i)<img", "<img style=\"max-width:100%;height:auto\"");
    }

    public static double getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // A version name such as 2.1 gives 2.1; one that is not a number, such as 2.1.3, gives
            // 0.
            return Double.parseDouble(name);
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            return 0;
        }
    }

    public static boolean IsCanUseSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void toPhone(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        // Needed when the context is not an activity; ACTION_DIAL only opens the dialer with the
        // number.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void setWindowAlpha(Activity activity, float alpha) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = alpha;
        activity.getWindow().setAttributes(params);
    }

    /** Shows the help image over the whole screen once: not again after the key holds value. */
    public static void PopPrompt(Activity activity, SharedPreXML xml, int drawable, String key, String value) {
        // value must not be null; the dialog is skipped once the value stored under key equals it.
        if (activity == null || value.equals(xml.getString(key))) {
            return;
        }
        // Stored before showing, so the image shows once even if the dialog is closed without a
        // tap.
        xml.setString(key, value);
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        ImageView image = new ImageView(activity);
        image.setImageResource(drawable);
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        image.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // A tap anywhere on the stretched image closes the dialog.
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.show();
    }

    public static int getScreenW(Context context) {
        return DisplayUtil.getScreenW(context);
    }
}
