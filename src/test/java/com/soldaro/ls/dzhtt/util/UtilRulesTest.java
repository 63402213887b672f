package com.soldaro.ls.dzhtt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void missingSettingsReadAsEmptyAndNullClearsAValue() {
        SharedPreXML xml = SharedPreXML.getIntenter();
        assertEquals("", xml.getString("StartFirst"));
        xml.setString("points", "5");
        xml.setString("points", null);
        assertEquals("", xml.getString("points"));
        assertFalse(xml.getBoolean("isLogin"));
    }

    @Test
    public void isDataNullIsTrueForAPresentValueAndToastsForAMissingOne() {
        assertTrue(ToastUtil.isDataNull(context, "13900000000", "手机号不能为空"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(ToastUtil.isDataNull(context, "", "手机号不能为空"));
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void textAndNumberHelpers() {
        assertEquals("Shang", HanZiToPinYin.toPinYin('上'));
        assertEquals("Bei", HanZiToPinYin.toPinYin('北'));
        assertEquals(1.0, OtherUtil.getAppVersionName(context), 0);
        assertEquals("标题 正文", OtherUtil.filter("<p>标题</p>\n<b>正文</b>"));
        assertEquals("", OtherUtil.getTime("not a time", "yyyy-MM-dd"));
        assertEquals("%E4%B8%AD+a", OtherUtil.getUTF8("中 a"));
    }
}
