/*
 * Tests the home tab and what can be done with an item through AppRun: the banner, hot events and
 * news channels with loading more, swiping between articles, the regional page with location and a
 * city list, and collecting, sharing and making a topic from an item. Tests steer location and
 * sharing through two system properties, which reset clears after each test. Points, collections
 * and quotas are checked against the Backend.
 */
package com.soldaro.ls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.soldaro.ls.dzhtt.util.Constants;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.view.FlingPageView;
import com.soldaro.ls.dzhtt.view.MyListView;
import com.soldaro.ls.dzhtt.view.MySideBar;
import com.soldaro.ls.wy.activity.Login;
import com.soldaro.ls.wy.activity.MainOfAllActivity;
import com.soldaro.ls.wy.activity.R;
import com.soldaro.ls.wy.activity.SelectCityActivity;
import com.soldaro.ls.wy.activity.SharePage;
import com.soldaro.ls.wy.activity.ShJZhTUpdActivity;

import cn.sharesdk.framework.ShareSDK;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The home tab, reading, collecting and sharing an item, and a topic from an article. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    private final AppRun run = new AppRun();
    /**
     * The app's preference store, read for the region and userId the app saved.
     */
    private final SharedPreXML xml = SharedPreXML.getInstance();

    @After
    public void reset() {
        System.clearProperty("location.city");
        System.clearProperty("sharesdk.user");
    }

    /**
     * A down at (200, 300) and an up dx pixels to the side 50 ms later, with no moves between,
     * reach the view as a quick horizontal fling.
     */
    private void swipe(View view, float dx) {
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 300, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 200 + dx, 300, 0));
        run.settle();
    }

    private static String html(Activity detail) {
        // Article HTML is read from the last loadDataWithBaseURL call on the detail WebView.
        return shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void hotEventsAndNewsChannelsListLoadMoreAndOpenTheirItems() {
        run.main();
        // The counter starts at 1/3 and shows 2/3 after 9 s of main-looper time with no touch, so
        // the banner advances on its own.
        assertTrue(run.find("1/3").isShown());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(9));
        assertTrue(run.find("2/3").isShown());
        FlingPageView banner = (FlingPageView) run.top().findViewById(R.id.gl_ad);
        banner.performItemClick(banner.getSelectedView(), 0, 0);
        Activity detail = run.settle();
        assertTrue(html(detail).contains("聚焦食品安全治理的最新进展"));
        assertFalse(((WebView) detail.findViewById(R.id.webView)).getSettings().getSavePassword());
        // A swipe to the right closes the article.
        swipe(detail.findViewById(R.id.webView), 400);
        assertTrue(detail.isFinishing());
        run.settle();
        MyListView hot = run.shown(MyListView.class);
        // After row 1 of the hot list is clicked, the top screen is MainOfAllActivity; scrolling
        // the hot list to its end then leaves 12 items.
        hot.performItemClick(hot.getChildAt(1), 1, 0);
        assertTrue(run.settle() instanceof MainOfAllActivity);
        assertEquals(12, run.scrollToEnd(hot));
        assertTrue(html(run.click("热评：校园食品安全无小事")).contains("校园食品安全需要学校、家长共同关注"));
        run.back();

        run.click("热点新闻");
        detail = run.click("多地出台措施保障食品安全");
        assertTrue(html(detail).contains("市场监管部门加强食品安全抽检"));
        run.back();
        assertEquals(12, run.scrollToEnd(run.shown(MyListView.class)));
        run.click("政务动态");
        detail = run.click("政府工作报告解读：稳就业保民生");
        assertTrue(html(detail).contains("报告提出多项稳就业保民生举措"));
        // A swipe to the left replaces the article with another one from the same channel.
        swipe(detail.findViewById(R.id.webView), -400);
        assertTrue(html(run.top()).contains("国务院部署深化放管服改革"));
    }

    @Test
    public void theRegionalPageOffersTheLocatedRegionAndTheListPicksAnother() {
        // hasGetLocation is reset so the regional page locates again; location.city supplies the
        // city it finds.
        Constants.hasGetLocation = 0;
        System.setProperty("location.city", "厦门市");
        run.main();
        run.click("地域要情");
        assertNotNull(run.find("系统定位到您在厦门，需要切换至厦门吗？"));
        run.click("确定");
        // Accepting switches the region to the located city and saves its id under dyyq_dyid.
        assertEquals("3502", xml.getString("dyyq_dyid"));
        assertNotNull(run.find("厦门举办国际马拉松 交通管制提示"));

        assertTrue(run.click(R.id.dyname) instanceof SelectCityActivity);
        MySideBar bar = (MySideBar) run.top().findViewById(R.id.myview);
        long now = SystemClock.uptimeMillis();
        // S is the 10th of the 14 initials of the regions (A B F G H J L N Q S T X Y Z).
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 9.5f / 14, 0));
        run.click("上海");
        assertEquals("上海", ((TextView) run.top().findViewById(R.id.dyname)).getText().toString());
        assertEquals("31", xml.getString("dyyq_dyid"));
        assertNotNull(run.find("上海优化营商环境新举措"));

        bar = (MySideBar) run.click(R.id.dyname).findViewById(R.id.myview);
        // Same touch as above, at the middle of the tenth of 14 bands.
        bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 9.5f / 14, 0));
        run.click("深圳");
        assertEquals("深圳", ((TextView) run.top().findViewById(R.id.dyname)).getText().toString());
        // The adapter holds two entries besides the items, so 0 means this city has no items.
        assertEquals(0, run.shown(MyListView.class).getAdapter().getCount() - 2);
    }

    @Test
    public void withoutAFixTheRegionFallsBackToBeijing() {
        // With no location.city set, locating fails: a toast shows and the region falls back to
        // 北京.
        Constants.hasGetLocation = 0;
        run.main();
        run.click("地域要情");
        assertEquals("定位失败", ShadowToast.getTextOfLatestToast());
        assertEquals("北京", xml.getString("dyyq_dyname"));
        assertNotNull(run.find("北京发布地铁新线路规划"));
    }

    @Test
    public void anItemIsCollectedSharedAndTurnedIntoATopicWithinTheQuota() {
        String phone = AppRun.account();
        run.main();
        run.click("热点新闻");
        run.click("多地出台措施保障食品安全");
        // Collecting while logged out opens Login; two backs leave the login screen and the
        // article.
        assertTrue(run.click("收藏") instanceof Login);
        run.back();
        run.back();
        run.login(phone);
        run.click(R.id.home);
        run.click("热点新闻");
        Activity detail = run.click("多地出台措施保障食品安全");
        run.click("收藏");
        assertEquals("添加收藏成功", ShadowToast.getTextOfLatestToast());
        // After a collect, the container of the collect button is disabled and the Backend lists
        // one collected item for the user.
        assertFalse(detail.findViewById(R.id.linearLayout3).isEnabled());
        assertEquals(1, AppRun.api("attentionInfo/findAttentionInfoByUserId?userId=" + xml.getString("userId")).getJSONArray("data").size());

        run.click("分享");
        assertTrue(run.click("微信好友") instanceof SharePage);
        // POSTS records what the share library posted; clearing it makes index 0 this share.
        ShareSDK.POSTS.clear();
        run.click("分享");
        assertTrue(ShareSDK.POSTS.get(0).startsWith("Wechat|多地出台措施保障食品安全|"));
        // The account holds 105 points on the Backend after this share.
        assertEquals(105, AppRun.api("points/findPointsByUserId?userId=" + xml.getString("userId")).getJSONObject("data").getIntValue("points"));

        run.click("分享");
        run.click("新浪微博");
        run.click("分享");
        // With no account signed in on the second platform, nothing is posted and the share page
        // stays; once sharesdk.user is set, the next attempt posts and names that user in the
        // toast.
        assertTrue(ShareSDK.POSTS.size() == 1 && run.top() instanceof SharePage);
        System.setProperty("sharesdk.user", "s1,微博用户,");
        run.click("分享");
        run.click("分享");
        assertTrue(ShareSDK.POSTS.get(1).startsWith("SinaWeibo|多地出台措施保障食品安全http"));
        assertEquals("已成功分享到\"微博用户\"账号", ShadowToast.getTextOfLatestToast());

        assertTrue(run.click("添加专题") instanceof ShJZhTUpdActivity);
        run.type(R.id.title1, "食品专题");
        run.type(R.id.body, "食品安全");
        run.type(R.id.event, "抽检");
        run.click("下一步");
        run.click("保存");
        // Saving the topic closes the article screen; with a quota of one topic, a second topic
        // from the same article is refused with a toast.
        assertTrue(detail.isFinishing());
        detail = run.click("多地出台措施保障食品安全");
        run.click("添加专题");
        assertEquals("添加套餐个数已超过购买的个数", ShadowToast.getTextOfLatestToast());
    }
}
