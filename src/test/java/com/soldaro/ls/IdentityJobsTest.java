/*
 * Drives the app under Robolectric through the AppRun helper to check phone sign-up, password
 * reset, login and logout, third-party login, daily check-in, phone binding and the favourites
 * list. Each test clicks through screens by label or view id, then checks the screen text, backend
 * records read through AppRun.api, and the SharedPreXML preferences where the app keeps isLogin,
 * userId and userIdCopy. Phone numbers come from AppRun.newPhone or AppRun.account.
 */
package com.soldaro.ls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.view.CircleImageView1;
import com.soldaro.ls.wy.activity.BindPhoneActivity;
import com.soldaro.ls.wy.activity.Login;
import com.soldaro.ls.wy.activity.MainOfAllActivity;
import com.soldaro.ls.wy.activity.NewsDetailActivity;
import com.soldaro.ls.wy.activity.R;
import com.soldaro.ls.wy.activity.Registration;
import com.soldaro.ls.wy.activity.WDShCActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Logging in, registering, the personal tab and favourites. */
@RunWith(RobolectricTestRunner.class)
public class IdentityJobsTest {
    private final AppRun run = new AppRun();
    private final SharedPreXML xml = SharedPreXML.getInstance();

    @After
    public void reset() {
        // The third-party login test sets sharesdk.user as a JVM-wide property; clearing it after
        // every test keeps a later third-party login click from logging in as that user.
        System.clearProperty("sharesdk.user");
    }

    private String text(int id) {
        // Reads the TextView on whichever activity AppRun reports as top when called, so it must
        // run after the click that opens the screen being checked.
        return ((TextView) run.top().findViewById(id)).getText().toString();
    }

    /**
     * Shared by sign-up and password reset. The code is requested before the password is typed,
     * and the code typed is the one the backend last issued for this phone, so the request has to
     * come first.
     */
    private void fillCodeForm(String phone, String password) {
        run.type(R.id.phone, phone);
        run.click("获取验证码");
        run.type(R.id.password, password);
        run.type(R.id.yzm, AppRun.BACKEND.lastCode(phone));
        run.click("提交");
    }

    @Test
    public void registeringResettingAndLoggingInWithAPhone() {
        String phone = AppRun.newPhone();
        run.main();
        // The custom and warning tabs are visited as a guest first; after sign-up the same tabs
        // are checked again for their logged-in content.
        run.click(R.id.custom);
        run.click(R.id.yujing);
        run.click(R.id.wode);
        run.click("登录");
        assertTrue(run.click("注册") instanceof Registration);
        fillCodeForm(phone, "secret1");
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertTrue(run.top() instanceof MainOfAllActivity);
        // A new phone account returns to the main screen with the phone as user name, phone login
        // as type and a starting balance of 100 points.
        assertEquals(phone, text(R.id.userName));
        assertEquals("手机登录", text(R.id.loginType));
        assertEquals("100", text(R.id.pointsText));
        run.click(R.id.custom);
        assertNull(run.find("登录后可定制舆情和专题监测"));
        assertTrue(run.find("全部关键词").isShown());
        // The subject is added on the backend directly, so the warnings tab should list the
        // matching headline on its next load.
        AppRun.api("system/doAddSubject?subjectName=x&main=" + AppRun.encode("乱收费") + "&userId=" + xml.getString("userId"));
        run.click(R.id.yujing);
        assertTrue(run.find("媒体类型").isShown());
        assertTrue(run.find("某地景区被曝乱收费 游客投诉").isShown());
        run.click(R.id.wode);

        run.click("退出登录");
        run.click("确定");
        // Logging out clears isLogin and puts the guest id saved in userIdCopy back into userId.
        assertFalse(xml.getBoolean("isLogin"));
        assertNotNull(run.find("您还未登录"));
        assertEquals(xml.getString("userIdCopy"), xml.getString("userId"));

        run.click("登录");
        run.click("注册");
        run.type(R.id.phone, phone);
        run.click("获取验证码");
        // A second sign-up with the same phone is refused at the code request.
        assertNotNull(run.find("该手机号已注册"));
        run.click("返回");
        run.back();

        run.click("忘记密码?");
        // A raw & would split a query parameter, so logging in later with this password shows it
        // reached the backend whole.
        fillCodeForm(phone, "secret&2");
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(run.top() instanceof Login);
        run.type(R.id.user, phone);
        run.type(R.id.pwd, "secret1");
        run.click(R.id.login);
        // The old password must now fail; its error dialog is dismissed before typing again.
        assertNotNull(run.find("用户名或密码错误"));
        run.click("确定");
        run.type(R.id.pwd, "secret&2");
        run.click(R.id.login);
        assertTrue(xml.getBoolean("isLogin"));
        assertEquals(phone, text(R.id.userName));
    }

    @Test
    public void thirdPartyLoginCheckInAndBindingAPhone() {
        run.main();
        run.click(R.id.wode);
        run.click("登录");
        run.click("新浪微博");
        // With no sharesdk.user set, the third-party login click leaves the user logged out.
        assertFalse(xml.getBoolean("isLogin"));
        run.click("微信");
        assertEquals("您没有安装微信，或者安装微信版本过低", ShadowToast.getTextOfLatestToast());

        // The property holds id, nickname and avatar URL separated by commas; the id is built from
        // a new phone number, so each run gets a new third-party account.
        System.setProperty("sharesdk.user", "weibo-" + AppRun.newPhone() + ",微博用户," + System.getProperty("imageTop") + "small.png");
        run.click("新浪微博");
        assertTrue(xml.getBoolean("isLogin"));
        assertEquals("微博用户", text(R.id.userName));
        assertEquals("新浪微博", text(R.id.loginType));
        // Checks the avatar loaded from the given image URL by its intrinsic width of 96.
        assertEquals(96, ((CircleImageView1) run.top().findViewById(R.id.peopleUrl)).getDrawable().getIntrinsicWidth());

        run.click("签到");
        assertEquals("已签到", text(R.id.check));
        // Checking in adds 10 points to the 100 a new account starts with, giving 110 on the
        // backend.
        assertEquals("110", AppRun.api("points/findPointsByUserId?userId=" + xml.getString("userId")).getJSONObject("data").getString("points"));

        String phone = AppRun.newPhone();
        assertTrue(run.click("绑定手机号") instanceof BindPhoneActivity);
        run.type(R.id.phone, phone);
        run.click("获取验证码");
        run.type(R.id.password, "secret3");
        run.type(R.id.yzm, AppRun.BACKEND.lastCode(phone));
        run.click("绑定");
        assertEquals(phone, text(R.id.bind));
        // bindPhone is read at the top level of the response, not inside data like the points.
        assertEquals(phone, AppRun.api("points/findPointsByUserId?userId=" + xml.getString("userId")).getString("bindPhone"));
    }

    @Test
    public void favouritesListLoadMoreOpenAndDelete() {
        String phone = AppRun.account();
        run.main();
        run.login(phone);
        // Eleven favourites, ids 1001 through 1011, are one more than the 10 rows the list holds
        // after the reload below, so loading more is exercised.
        for (int id = 1001; id <= 1011; id++) {
            AppRun.api("attentionInfo/addAttentionInfo?userId=" + xml.getString("userId") + "&id=" + id);
        }
        Activity favourites = run.click("我的收藏");
        assertTrue(favourites instanceof WDShCActivity);
        assertNotNull(run.find("城市公共交通线路优化完成"));
        com.soldaro.ls.dzhtt.view.MyListView list = run.shown(com.soldaro.ls.dzhtt.view.MyListView.class);
        // scrollToEnd returns 11, so scrolling reaches every saved item.
        assertEquals(11, run.scrollToEnd(list));
        list.setSelection(1);
        run.settle();

        Activity detail = run.click("城市公共交通线路优化完成");
        assertTrue(detail instanceof NewsDetailActivity);
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains("新开通多条公交线路"));
        run.back();
        // getCount() minus 2 leaves out two rows that are not items; coming back from the detail
        // reloads the list to 10, and scrolling again reaches all 11.
        assertEquals(10, list.getAdapter().getCount() - 2);
        assertEquals(11, run.scrollToEnd(list));

        run.click("选择");
        run.click("全选");
        run.click("删除");
        run.click("确定");
        assertEquals(0, AppRun.api("attentionInfo/findAttentionInfoByUserId?userId=" + xml.getString("userId")).getJSONArray("data").size());

        AppRun.api("attentionInfo/addAttentionInfo?userId=" + xml.getString("userId") + "&id=1001");
        // The title and attentionInfoId come from the backend record, since the list shows only
        // the title.
        com.alibaba.fastjson.JSONObject saved = AppRun.api("attentionInfo/findAttentionInfoByUserId?userId=" + xml.getString("userId")).getJSONArray("data").getJSONObject(0);
        run.back();
        run.click("我的收藏");
        list = run.shown(com.soldaro.ls.dzhtt.view.MyListView.class);
        run.click(saved.getString("title"));
        // Deleting on the backend while the detail is open checks that going back refreshes the
        // list to zero items.
        AppRun.api("attentionInfo/deleteAttentionInfo?id=" + saved.getString("attentionInfoId") + "&userId=" + xml.getString("userId"));
        run.back();
        assertEquals(0, list.getAdapter().getCount() - 2);
    }
}
