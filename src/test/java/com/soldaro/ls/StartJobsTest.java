/*
 * Checks start-up: the first-run guide and guest registration, the update prompt and its download,
 * the main tabs and leaving with back, a failed network probe, loading the subject count, and
 * being logged out by a login on another device. The backend and app are steered through system
 * properties, backend.version for the version reported and probeUrl for the address probed, which
 * @After restores after each test.
 */
package com.soldaro.ls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;

import com.soldaro.ls.dzhtt.util.Constants;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.wy.activity.Login;
import com.soldaro.ls.wy.activity.MainOfAllActivity;
import com.soldaro.ls.wy.activity.R;
import com.soldaro.ls.wy.activity.SetActivity;
import com.soldaro.ls.wy.activity.StartActivity;
import com.soldaro.ls.wy.activity.StartFirstActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Start-up, the first-run guide, the update check and the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    private final AppRun run = new AppRun();
    private final SharedPreXML xml = SharedPreXML.getInstance();

    @After
    public void reset() {
        System.clearProperty("backend.version");
        // probeUrl goes back to urlTop with /ereb/ cut to /, undoing the test that points it at an
        // unreachable port.
        System.setProperty("probeUrl", System.getProperty("urlTop").replace("/ereb/", "/"));
    }

    @Test
    public void firstStartShowsTheGuideThenRegistersTheDeviceAndOpensTheMainScreen() {
        Activity guide = run.launch();
        assertTrue(guide instanceof StartFirstActivity);
        Activity main = run.click("立即体验");
        assertTrue(main instanceof MainOfAllActivity);
        // Leaving the guide registers the device as a guest, whose id is stored in both userId and
        // userIdCopy.
        String guest = xml.getString("userId");
        assertFalse(guest.isEmpty());
        assertEquals(guest, xml.getString("userIdCopy"));
        // addUser called again with the same machine code returns the same id, so the device keeps
        // one guest account.
        assertEquals(guest, AppRun.api("login/addUser?machineCode=" + xml.getString("macid")).getJSONObject("data").getString("userId"));

        run.click(R.id.wode);
        run.click("设置");
        assertTrue(run.click("欢迎页") instanceof StartFirstActivity);
        // Opened from settings, the guide's button returns to settings rather than to the main
        // screen.
        assertTrue(run.click("立即体验") instanceof SetActivity);
    }

    @Test
    public void aNewerVersionOffersTheUpdateWhichDownloadsAndOpensTheInstaller() {
        // With 9.0 reported, the start screen shows the update dialog.
        System.setProperty("backend.version", "9.0");
        // External storage is marked mounted so the download has somewhere to be written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        run.main();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(run.top() instanceof StartActivity);
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settles up to 50 times, stopping as soon as the installer intent has been sent.
        for (int i = 0; i < 50 && run.external.isEmpty(); i++) {
            run.settle();
        }
        Intent installer = run.external.get(0);
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The downloaded file must be exactly 200 * 1024 = 204800 bytes.
        assertEquals(200 * 1024, new java.io.File(installer.getData().getPath()).length());
    }

    @Test
    public void cancellingTheUpdateGoesOnAndSettingsSaysTheAppIsNewest() {
        System.setProperty("backend.version", "9.0");
        run.main();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining the update lets start-up go on to the main screen.
        assertTrue(run.settle() instanceof MainOfAllActivity);

        System.clearProperty("backend.version");
        run.click(R.id.wode);
        run.click("设置");
        run.click("检查更新");
        assertEquals("您的版本已经是最新版了！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabsSwitchAndBackTwiceExits() {
        Activity main = run.main();
        run.click(R.id.yujing);
        // The selected tab label turns red and the others stay black.
        assertEquals(main.getResources().getColor(R.color.textred), ((android.widget.TextView) main.findViewById(R.id.textView3)).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.textblack), ((android.widget.TextView) main.findViewById(R.id.textView1)).getCurrentTextColor());
        assertTrue(run.find("登录后可查看预警信息").isShown());
        main = run.recreate();
        assertEquals(2, ((android.view.ViewGroup) main.findViewById(R.id.id_content)).getChildCount());
        assertNull(run.find("登录后可查看预警信息"));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press only toasts; the second, sent right after, finishes the activity.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aFailedNetworkProbeOffersRetryOrQuit() {
        // Port 1 on the loopback address refuses connections, so the probe fails and the app asks
        // the user to check the network.
        System.setProperty("probeUrl", "http://127.0.0.1:1/");
        Activity main = run.main();
        assertTrue(run.find("请确保您的网络已连接").isShown());
        run.click("退出");
        assertTrue(main.isFinishing());
    }

    @Test
    public void aLoggedInStartLoadsTheSubjectCount() {
        String phone = AppRun.account();
        run.main();
        run.login(phone);
        AppRun.api("system/doAddSubject?subjectName=x&main=a&userId=" + xml.getString("userId"));
        // subjectChildCont is static and outlives a launch in the same JVM, so it is zeroed first
        // and the count of 1 can only come from the fresh start.
        Constants.subjectChildCont = 0;
        new AppRun().launch();
        assertEquals(1, Constants.subjectChildCont);
    }

    @Test
    public void loggingInOnAnotherPhoneLogsThisOneOutAndOffersTheLogin() {
        String phone = AppRun.account();
        run.main();
        run.login(phone);
        assertTrue(xml.getBoolean("isLogin"));
        // Logs the same account in with machine code other, as a second device would.
        AppRun.api("points/addPointsByAction?type=3&action=1&phoneType=0&loginName=" + phone + "&password=123456&machineCode=other");

        run.launch();
        // Relaunching here logs this device out and restores the guest id; the dialog's confirm
        // opens the login screen.
        assertFalse(xml.getBoolean("isLogin"));
        assertEquals(xml.getString("userIdCopy"), xml.getString("userId"));
        assertTrue(run.click("确定") instanceof Login);
    }
}
