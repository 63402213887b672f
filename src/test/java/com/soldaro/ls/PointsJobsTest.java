/*
 * Checks buying points, spending them on combos and refunding them, how often a refused points
 * query is repeated, and the feedback, help, about and settings screens, all driven through AppRun
 * under Robolectric. Whether a payment goes through is set with PayTask.setResultStatus, and the
 * balance is read back from the backend through points() after each step. The settings test checks
 * both the stored preferences and their effect, such as the text zoom of a news detail page.
 */
package com.soldaro.ls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.wy.activity.BuyComboActivityQueren;
import com.soldaro.ls.wy.activity.BuyPointsActivity;
import com.soldaro.ls.wy.activity.JFActivity;
import com.soldaro.ls.wy.activity.Login;
import com.soldaro.ls.wy.activity.NewsDetailActivity;
import com.soldaro.ls.wy.activity.R;
import com.soldaro.ls.wy.activity.TaocanActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Points, combos, payments, settings and the info screens. */
@RunWith(RobolectricTestRunner.class)
public class PointsJobsTest {
    private final AppRun run = new AppRun();
    private final SharedPreXML xml = SharedPreXML.getInstance();

    @After
    public void unpaid() {
        // Runs after each test so the 9000 status set in the purchase test does not carry into
        // later payments.
        PayTask.setResultStatus("6001");
    }

    private int points() {
        return AppRun.api("points/findPointsByUserId?userId=" + xml.getString("userId")).getJSONObject("data").getIntValue("points");
    }

    /**
     * radio 1 picks the first payment option and any other value the second; the RadioButton is
     * checked directly before pressing pay.
     */
    private void pay(String plan, int radio) {
        run.click(plan);
        run.click("继续");
        ((RadioButton) run.find(radio == 1 ? "支付宝" : "微信支付")).setChecked(true);
        run.click("支付");
    }

    private void buyCombo(String months) {
        run.click("购买套餐");
        ((EditText) run.top().findViewById(R.id.number)).setText(months);
        run.click("继续");
    }

    @Test
    public void pointsAreBoughtOnlyWhenPaidThenSpentOnCombosAndRefunded() {
        String phone = AppRun.account();
        run.main();
        run.login(phone);
        Activity jf = run.click("我的积分");
        assertTrue(jf instanceof JFActivity);
        // A new account shows 100 points, and its detail list carries the +100 registration entry.
        assertEquals("100积分", ((TextView) jf.findViewById(R.id.mypoint)).getText().toString());
        run.click("积分明细");
        assertNotNull(run.find("注册赠送"));
        assertNotNull(run.find("+100"));

        assertTrue(run.click("充值") instanceof BuyPointsActivity);
        pay("50积分 / 1元", 1);
        assertEquals("支付失败!", ShadowToast.getTextOfLatestToast());
        // Paying with the other option while the status is still unpaid must not change the
        // balance either.
        pay("50积分 / 1元", 2);
        assertEquals(100, points());

        // From here on payments succeed, so buying 5000 points raises 100 to 5100.
        PayTask.setResultStatus("9000");
        pay("5000积分 / 99元", 1);
        assertEquals(5100, points());

        run.click("我的套餐");
        assertTrue(run.top() instanceof TaocanActivity);
        assertNotNull(run.find("注册用户"));
        buyCombo("1");
        assertTrue(run.top() instanceof BuyComboActivityQueren);
        run.click("确认购买");
        // One month of the first combo costs 500 points: 5100 - 500 = 4600, and the account level
        // moves from registered user to full user.
        assertEquals(4600, points());
        assertNotNull(run.find("正式用户"));
        assertNotNull(run.find("套餐一-30个关键词 3个事件专题"));

        // The change button is looked up in the row that holds the combo title, two parents up
        // from the title view.
        run.click(((View) run.find("套餐一-30个关键词 3个事件专题").getParent().getParent()).findViewById(R.id.changecombo));
        // With only the month just bought, less than a month remains and the change is refused;
        // the free combo can never be cancelled.
        assertNotNull(run.find("该套餐剩余时间不足一个月，不可变更"));
        run.click("确定");
        run.click(((View) run.find("免费套餐-10个关键词 1个事件专题").getParent().getParent()).findViewById(R.id.changecombo));
        assertNotNull(run.find("免费套餐不能退订"));
        run.click("确定");

        buyCombo("2");
        run.click("确认购买");
        // Two more months cost 1000, leaving 3600; refunding those two months returns 1000, back
        // to 4600.
        assertEquals(3600, points());
        run.click(((View) run.find("套餐一-30个关键词 3个事件专题").getParent().getParent()).findViewById(R.id.changecombo));
        assertNotNull(run.find("该套餐可退2个月，可退还积分1000分，确认退2个月的套餐一？"));
        run.click("确定");
        assertEquals(4600, points());

        buyCombo("20");
        // Twenty months would cost 10000 at 500 a month, more than the 4600 held, so the app
        // toasts and opens the points purchase screen.
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
        assertTrue(run.top() instanceof BuyPointsActivity);
    }

    @Test
    public void pointsThatTheServerKeepsRefusingAreAskedForAtMostThreeTimesMore() {
        run.main();
        run.login(AppRun.account());
        // An id the backend does not know keeps the points queries failing for the rest of this
        // test.
        xml.setString("userId", "unknown");
        int points = AppRun.BACKEND.hits("points/findPointsByUserId");
        int checks = AppRun.BACKEND.hits("points/findUserByUserId");
        run.click("我的积分");
        run.back();
        // Opening and leaving the points screen must add exactly 8 points queries and 4 user
        // lookups; any change in how often the app repeats them shows here.
        assertEquals(points + 8, AppRun.BACKEND.hits("points/findPointsByUserId"));
        assertEquals(checks + 4, AppRun.BACKEND.hits("points/findUserByUserId"));
    }

    @Test
    public void feedbackHelpAboutAndSettings() {
        run.main();
        run.click(R.id.wode);
        run.click("意见反馈");
        // Empty feedback is refused with a toast.
        run.click("提交");
        assertEquals("反馈内容不能为空！", ShadowToast.getTextOfLatestToast());
        run.type(R.id.feedbook, "希望增加更多地域");
        run.click("提交");
        assertNotNull(run.find("反馈提交成功"));
        run.click("确定");

        run.click("帮助");
        assertNotNull(run.find("Q：如何设置舆情关键词？"));
        run.back();

        run.click("关于");
        assertNotNull(run.find("版本1.0"));
        run.click("在线客服 (QQ)");
        run.click("客服电话 400-000-0000");
        // run.external lists outgoing intents in the order sent: the last is the dial intent, the
        // one before it the chat link from the previous click.
        Intent dial = run.external.get(run.external.size() - 1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
        assertTrue(run.external.get(run.external.size() - 2).getDataString().startsWith("mqqwpa://im/chat"));
        run.back();

        run.click("设置");
        assertNotNull(run.find("当前版本:v 1.0"));
        run.click(run.top().findViewById(R.id.switch1));
        // The default of true makes a missing isYJ key fail the check; with warnings off, the
        // quiet-mode switch is disabled.
        assertEquals(false, xml.getBoolean("isYJ", true));
        assertEquals(false, run.top().findViewById(R.id.set_time_switch).isEnabled());
        run.click(run.top().findViewById(R.id.switch1));
        // Warnings are turned back on first, since the quiet-mode switch cannot be used while they
        // are off.
        run.click(run.top().findViewById(R.id.set_time_switch));
        assertTrue(xml.getBoolean("isQuietMode"));
        run.click("免打扰时段");
        // Confirming the time dialog unchanged saves 00:00 as both ends; settle lets the label
        // refresh.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        run.settle();
        assertNotNull(run.find("从  00:00  至  00:00"));

        run.click("正文字号");
        run.click("大");
        // Large text is stored as 3, and a news detail opened afterwards uses a text zoom of 150.
        assertEquals("3", xml.getString("textSize"));
        assertEquals("大", ((TextView) run.top().findViewById(R.id.text_big)).getText().toString());
        run.back();
        run.click(R.id.home);
        run.click("热点新闻");
        Activity detail = run.click("多地出台措施保障食品安全");
        assertEquals(150, ((android.webkit.WebView) detail.findViewById(R.id.webView)).getSettings().getTextZoom());
    }
}
