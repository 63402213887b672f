/*
 * Tests the app's custom tab through AppRun against the Backend. Keyword subjects and topics are
 * created within the account's quota, filtered and charted, edited, and deleted by swiping a row.
 * Each test makes a new account and checks the app's changes by querying the Backend directly. Two
 * tests end by deleting an item on the server first, to see the app's own delete fail and keep the
 * row.
 */
package com.soldaro.ls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.soldaro.ls.dzhtt.util.Constants;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.wy.activity.NewsDetailActivity;
import com.soldaro.ls.wy.activity.R;
import com.soldaro.ls.wy.activity.ShJZhTUpdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The custom tab's subjects and topics. */
@RunWith(RobolectricTestRunner.class)
public class CustomJobsTest {
    private final AppRun run = new AppRun();

    /**
     * The second child of rl_column is the icon that opens the subject or topic list.
     */
    private View listIcon() {
        return ((ViewGroup) run.top().findViewById(R.id.rl_column)).getChildAt(1);
    }

    private JSONArray subjects() {
        // Reads the logged-in user's subjects from the Backend, using the userId the app saved
        // after login.
        return AppRun.api("subject/findChildren?userId=" + SharedPreXML.getInstance().getString("userId")).getJSONArray("data");
    }

    /**
     * Drags from 10 px inside the right edge to x = 10 across the middle of the first row, with no
     * ACTION_UP, so the row's swipe menu opens and its delete entry can be clicked.
     */
    private void swipeFirstRowLeft() {
        SwipeMenuListView list = (SwipeMenuListView) run.top().findViewById(R.id.popview).findViewById(R.id.listView);
        float y = list.getChildAt(0).getTop() + list.getChildAt(0).getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, y, 0));
        run.settle();
    }

    /** Drags the topic list down (dy above 0) or up, as a pull to refresh or to load more. */
    private void pullTopics(float dy) {
        View pull = run.top().findViewById(R.id.popview).findViewById(R.id.pullto);
        float y = pull.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        // The pointer jumps to y + dy on the first move and stays there for the second move and
        // the release.
        for (int action : new int[] { MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, action, 10, y + dy, 0));
        }
        run.settle();
    }

    /**
     * The form takes two screens: title, keywords and filter words on the first, then 下一步 leads to
     * the screen with 保存.
     */
    private void saveSubject(String title, String body, String filter) {
        run.type(R.id.title1, title);
        run.type(R.id.body, body);
        run.type(R.id.filter, filter);
        run.click("下一步");
        run.click("保存");
    }

    @Test
    public void loggedOutTheTabAsksForLoginThenShowsTheUsersSubjects() {
        String phone = AppRun.account();
        // Logging in through the API gives the new account's userId, which is needed to add a
        // subject for it before the app starts.
        String userId = AppRun.api("points/addPointsByAction?type=3&phoneType=0&password=123456&loginName=" + phone).getJSONObject("data").getString("userId");
        AppRun.api("system/doAddSubject?subjectName=trains&main=" + AppRun.encode("交通") + "&userId=" + userId);
        run.main();
        run.click(R.id.custom);
        assertTrue(run.find("登录后可定制舆情和专题监测").isShown());
        // Logged out, the tab shows a login prompt; button1 inside yj_bj opens the login screen.
        run.click(run.top().findViewById(R.id.yj_bj).findViewById(R.id.button1));
        run.type(R.id.user, phone);
        run.type(R.id.pwd, "123456");
        run.click(R.id.login);
        // After login the prompt is gone, and the subject added on the server is listed under
        // 全部关键词.
        assertNull(run.find("登录后可定制舆情和专题监测"));
        run.click("全部关键词");
        assertNotNull(run.find("trains"));
    }

    @Test
    public void aSubjectIsCreatedItsNewsFilteredAndChartedThenEditedAndDeleted() {
        String phone = AppRun.account();
        run.main();
        run.login(phone);
        run.click(R.id.custom);
        run.click(listIcon());
        assertNotNull(run.find("总关键词10个，已用关键词0个。"));
        // Eleven space-separated keywords exceed the quota of 10, so saving is refused with a
        // toast; back then leaves the form before a valid save.
        saveSubject("出行", "1 2 3 4 5 6 7 8 9 10 11", "外卖");
        assertEquals("添加关键词个数已超出", ShadowToast.getTextOfLatestToast());
        run.back();
        saveSubject("出行", "交通", "外卖");
        assertEquals("出行", subjects().getJSONObject(0).getString("name"));

        run.click("全部关键词");
        run.click("出行");
        assertNotNull(run.find("网友热议城市交通拥堵治理"));
        // Narrowing to the last 24 hours and to negative items leaves the hot comment and hides
        // the other item.
        run.click("时间");
        run.click("最近24小时");
        run.click("正负面");
        run.click("负面");
        assertNotNull(run.find("热评：交通违法要严管"));
        assertNull(run.find("网友热议城市交通拥堵治理"));
        Activity detail = run.click("热评：交通违法要严管");
        assertTrue(detail instanceof NewsDetailActivity);
        // The detail screen loads a page URL containing /ereb/page/ into its WebView, not HTML
        // data.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadedUrl().contains("/ereb/page/"));
        run.back();
        run.click("媒体类型");
        run.click("微博");
        assertNull(run.find("热评：交通违法要严管"));
        assertNotNull(run.shown(com.soldaro.ls.dzhtt.view.MyListView.class).getBackground());

        run.click("信息分析");
        WebView charts = (WebView) run.top().findViewById(R.id.main_pull_refresh_view).findViewById(R.id.webView);
        // Charts are drawn by a javascript:show call loaded into the WebView.
        assertTrue(shadowOf(charts).getLastLoadedUrl().startsWith("javascript:show"));

        String userId = SharedPreXML.getInstance().getString("userId");
        // A second subject is added on the server, so the list has two rows for the edit and
        // delete steps.
        AppRun.api("system/doAddSubject?subjectName=old&main=" + AppRun.encode("地铁") + "&userId=" + userId);
        run.click(listIcon());
        run.click("出行");
        run.type(R.id.body, "交通 地铁");
        run.click("下一步");
        run.click("保存");
        // The first listed subject is read back by id to check that its main keywords were
        // replaced.
        String id = subjects().getJSONObject(0).getString("id");
        assertEquals("交通 地铁", AppRun.api("system/toViewSubject?id=" + id).getJSONObject("data").getJSONObject("subjectKeywords").getString("main"));

        swipeFirstRowLeft();
        run.click("删除");
        run.click("确定");
        // Deleting the first row leaves only the subject added on the server.
        assertEquals(1, subjects().size());
        assertNull(run.find("出行"));

        // The remaining subject is removed on the server first, so the app's delete fails, shows
        // 删除失败 and keeps the row.
        AppRun.api("system/doDeleteSubject?id=" + subjects().getJSONObject(0).getString("id") + "&userId=" + userId);
        swipeFirstRowLeft();
        run.click("删除");
        run.click("确定");
        assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
        assertNotNull(run.find("old"));
    }

    @Test
    public void aTopicIsCreatedWithinItsQuotaChartedEditedAndDeleted() {
        String phone = AppRun.account();
        run.main();
        run.login(phone);
        run.click(R.id.custom);
        run.click("专题");
        run.click(listIcon());
        // A new account's quota here is one topic.
        assertNotNull(run.find("总专题数为1个，已使用专题0个。"));
        run.type(R.id.title1, "环保");
        run.type(R.id.body, "环境保护");
        run.type(R.id.event, "污染 法规");
        run.click("下一步");
        run.click("保存");
        assertNotNull(run.find("环保"));
        assertNotNull(run.find("论坛曝光河流污染 环境保护引关注"));
        run.click("数据分析");
        WebView charts = (WebView) run.top().findViewById(R.id.pager).findViewById(R.id.webView);
        assertTrue(shadowOf(charts).getLastLoadedUrl().startsWith("javascript:show"));

        run.click(listIcon());
        // Topic rows show their name with a space on each side, and find matches whole texts
        // exactly.
        Activity edit = run.click(" 环保 ");
        assertTrue(edit instanceof ShJZhTUpdActivity);
        run.type(R.id.title1, "环境");
        run.click("下一步");
        run.click("保存");
        assertNotNull(run.find("环境"));
        // Dragging up asks for more topics, yet only one exists, both in the count kept in
        // Constants and in the swipe list's adapter.
        pullTopics(-300);
        assertEquals(1, Constants.topicChildCont);
        assertEquals(1, ((SwipeMenuListView) run.top().findViewById(R.id.popview).findViewById(R.id.listView)).getAdapter().getCount());

        swipeFirstRowLeft();
        run.click("删除");
        run.click("确定");
        String userId = SharedPreXML.getInstance().getString("userId");
        assertEquals(0, AppRun.api("topic/listTopic?userId=" + userId).getJSONObject("data").getJSONArray("list").size());

        // saveTopic returns the new id as a plain data string; pulling down then refreshes the
        // list so 水质 appears.
        String id = AppRun.api("topic/saveTopic?userId=" + userId + "&name=" + AppRun.encode("水质")).getString("data");
        pullTopics(300);
        // Deleted on the server before the swipe delete, so the app's request fails and the row
        // stays.
        AppRun.api("topic/deleteTopic?id=" + id + "&userId=" + userId);
        swipeFirstRowLeft();
        run.click("删除");
        run.click("确定");
        assertEquals("删除失败", ShadowToast.getTextOfLatestToast());
        assertNotNull(run.find(" 水质 "));
    }
}
