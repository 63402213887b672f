/*
 * Reads screen size and density from the context's display metrics; the dp/px conversions add 0.5
 * before truncating, so positive results round to nearest: 10 dp at density 2.75 is 27.5, giving
 * 28.
 */
package com.soldaro.ls.dzhtt.util;

import android.app.Activity;
import android.content.Context;

/**
 * 屏幕尺寸与 dp/px 换算.
 */
public class DisplayUtil {

    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenH(Activity activity) {
        return activity.getResources().getDisplayMetrics().heightPixels;
    }

    public static int px2dip(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
