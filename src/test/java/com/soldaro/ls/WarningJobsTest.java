/*
 * Checks warnings for a user who has a subject: the warnings tab list, its media filter, opening,
 * collecting and deleting, then push messages sent as broadcasts that raise notifications and an
 * alert screen, honour quiet hours and the warning switch, and finally the WXAPIFactory
 * registration broadcast. warnings() reads the backend list to compare with what the screens show.
 */
package com.soldaro.ls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.wy.activity.NewsDetailActivity;
import com.soldaro.ls.wy.activity.R;
import com.soldaro.ls.wy.activity.YJXXDailogActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Warnings, push alerts, the alert dialog and the WeChat registration. */
@RunWith(RobolectricTestRunner.class)
public class WarningJobsTest {
    private final AppRun run = new AppRun();
    private final SharedPreXML xml = SharedPreXML.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Creates the account on the backend rather than through the screens and adds a subject for
     * the keyword, which gives it warnings; returns the phone for run.login.
     */
    private String userWithWarnings() {
        String phone = AppRun.account();
        String userId = AppRun.api("points/addPointsByAction?type=3&phoneType=0&password=123456&loginName=" + phone).getJSONObject("data").getString("userId");
        AppRun.api("system/doAddSubject?subjectName=x&main=" + AppRun.encode("乱收费") + "&userId=" + userId);
        return phone;
    }

    private JSONArray warnings() {
        return AppRun.api("warning/getWarningsByUserId?userId=" + xml.getString("userId")).getJSONArray("data");
    }

    /**
     * Sends the message JSON the push receiver reads as a broadcast limited to this package, then
     * settles so the receiver and any activity it starts have run. Values are spliced in
     * unescaped, so a title must not hold quotes or backslashes.
     */
    private void push(String type, String title, String time, String uuid) {
        Intent message = new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(app.getPackageName())
                .putExtra("message", "{\"type\":\"" + type + "\",\"title\":\"" + title + "\",\"time\":\"" + time + "\",\"uuid\":\"" + uuid + "\"}");
        app.sendBroadcast(message);
        run.settle();
    }

    private Notification latest() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns the last notification posted, or null if none.
        return shadowOf(manager).getAllNotifications().isEmpty() ? null
                : shadowOf(manager).getAllNotifications().get(shadowOf(manager).getAllNotifications().size() - 1);
    }

    @Test
    public void theWarningsTabListsFiltersOpensCollectsAndDeletes() {
        String phone = userWithWarnings();
        run.main();
        run.click(R.id.yujing);
        // A guest sees a login prompt; after login the same subject gives 5 warnings.
        assertTrue(run.find("登录后可查看预警信息").isShown());
        run.login(phone);
        run.click(R.id.yujing);
        assertEquals(5, warnings().size());
        assertNotNull(run.find("某地景区被曝乱收费 游客投诉"));
        run.click("媒体类型");
        // The microblog filter hides the news headline and keeps the microblog one.
        run.click("微博");
        assertNotNull(run.find("北京网友吐槽停车乱收费"));
        assertNull(run.find("某地景区被曝乱收费 游客投诉"));

        Activity detail = run.click("北京网友吐槽停车乱收费");
        assertTrue(detail instanceof NewsDetailActivity);
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("有北京网友反映部分小区停车乱收费"));
        run.back();

        run.click("选择");
        // Select mode hides linearLayout1; checkBox1 is the first row's box, the only row left
        // under this filter.
        assertEquals(View.GONE, run.top().findViewById(R.id.linearLayout1).getVisibility());
        run.click(run.top().findViewById(R.id.checkBox1));
        run.click("收藏");
        assertEquals("添加收藏成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppRun.api("attentionInfo/findAttentionInfoByUserId?userId=" + xml.getString("userId")).getJSONArray("data").size());

        run.click("选择");
        run.click(run.top().findViewById(R.id.checkBox1));
        run.click("删除");
        run.click("确定");
        // Deleting the selected warning removes it on the backend, 5 down to 4, and from the list.
        assertEquals(4, warnings().size());
        assertNull(run.find("北京网友吐槽停车乱收费"));

        run.click("微博");
        run.click("全部");
        assertNotNull(run.find("某地景区被曝乱收费 游客投诉"));
        // The filter is reopened by its current label: all brings the news item back, then the
        // blog filter hides it.
        run.click("全部");
        run.click("博客");
        assertNull(run.find("某地景区被曝乱收费 游客投诉"));
    }

    @Test
    public void aPushedWarningNotifiesAlertsAndOpensItsDetail() {
        String phone = userWithWarnings();
        run.main();
        run.login(phone);
        // The first warning's id is pushed as uuid, so the detail opened from the alert can be
        // matched to its backend record.
        String id = warnings().getJSONObject(0).getString("id");

        push("1", "新预警", "12:00", id);
        Notification loud = latest();
        // Outside quiet hours the notification uses every default, and the alert screen opens on
        // top.
        assertEquals(Notification.DEFAULT_ALL, loud.defaults);
        Activity alert = run.top();
        assertTrue(alert instanceof YJXXDailogActivity);
        assertTrue(run.find("新预警").isShown());
        run.click("关闭");
        assertFalse(run.top() instanceof YJXXDailogActivity);

        // Quiet mode from 11:00 to 13:00 covers the push time of 12:00, so only lights are kept.
        xml.setBoolean("isQuietMode", true);
        xml.setString("startTime", "11:00");
        xml.setString("endTime", "13:00");
        push("1", "静音预警", "12:00", id);
        assertEquals(Notification.DEFAULT_LIGHTS, latest().defaults);
        run.click("查看");
        Activity detail = run.top();
        assertTrue(detail instanceof NewsDetailActivity);
        // The detail loads the URL the backend stores for that warning.
        assertEquals(AppRun.api("warning/oneWarning?id=" + id).getJSONObject("data").getString("url"),
                shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl());

        // The first notification's tap intent carries the warning id as uuid.
        Intent tap = shadowOf(loud.contentIntent).getSavedIntent();
        assertEquals(id, tap.getStringExtra("uuid"));

        // With isYJ false a push adds no notification, so the count before and after must match.
        xml.setBoolean("isYJ", false);
        int before = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
        push("1", "关闭后的预警", "12:00", id);
        assertEquals(before, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void theWeChatRegisterBroadcastRegistersTheApp() {
        // REGISTERED gathers registered app ids; clearing it first makes index 0 the id from this
        // broadcast.
        WXAPIFactory.REGISTERED.clear();
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP").setPackage(app.getPackageName()));
        run.settle();
        assertEquals("YOUR_WECHAT_APP_ID", WXAPIFactory.REGISTERED.get(0));
    }
}
