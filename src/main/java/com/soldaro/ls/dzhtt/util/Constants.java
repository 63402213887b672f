package com.soldaro.ls.dzhtt.util;

import com.soldaro.ls.dzhtt.bean.NewsClassify;

import java.util.ArrayList;

/**
 * 全局状态: flags and counters shared between the screens while the process lives.
 */
public class Constants {
    /** Number of the user's subjects (舆情). */
    public static int subjectChildCont = 0;
    /** Number of the user's topics (专题). */
    public static int topicChildCont = 0;
    public static boolean subjectChildRefresh = false;
    /** The topic list is loaded again while this is set. */
    public static boolean topicChildRefresh = true;
    public static boolean newLogin = false;
    /** True while the custom tab is shown. */
    public static boolean isCustom = false;
    public static boolean pointsRefresh = false;
    public static boolean isSubjectChanged = false;
    /** False while returning from a warning's detail screen. */
    public static boolean warningResume = true;
    public static boolean ztread = false;
    public static boolean dealSpinner = false;
    public static boolean read = false;
    public static int DZZTOnresume = 0;
    public static int hasGetLocation = 0;
    /** WeChat pay result: -100 nothing pending, 0 paid, -2 cancelled. */
    public static int wxpay = -100;

    /**
     * Columns of a tab strip: 1 the home tab, 2 the custom tab.
     */
    public static ArrayList<NewsClassify> getData(int type) {
        // Any type other than 2 gives the home columns, in HomeFragment's page order.
        String[] titles = type == 2 ? new String[] { "舆情", "专题" }
                : new String[] { "热点事件", "热点新闻", "政务动态", "地域要情" };
        // A new list on each call, so callers may change it.
        ArrayList<NewsClassify> list = new ArrayList<NewsClassify>();
        for (String title : titles) {
            list.add(new NewsClassify(title));
        }
        return list;
    }
}
