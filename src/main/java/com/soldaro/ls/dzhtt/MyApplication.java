/*
 * Sets up process-wide services once when the app process starts: TalkingData analytics with
 * uncaught-exception reporting, Bugly crash reporting, the shared-preferences helper, ShareSDK and
 * the xUtils framework.
 */
package com.soldaro.ls.dzhtt;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.frontia.FrontiaApplication;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.tencent.bugly.crashreport.CrashReport;
import com.tendcloud.tenddata.TCAgent;

import org.xutils.x;

public class MyApplication extends FrontiaApplication {
	@Override
	public void onCreate() {
		// The base class must finish its own setup before any of the SDKs below start.
		super.onCreate();
		// 装备时自动初始化TDGA--------------start
		TCAgent.LOG_ON=true;
		TCAgent.init(this,"YOUR_TALKINGDATA_APP_ID","683331");;
		TCAgent.setReportUncaughtExceptions(true);
		// 装备时自动初始化TDGA--------------end
		CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
	    // 初始化SharedPreferences
		SharedPreXML.getInstance().init(this);
		
		//Init shareSDK
		ShareSDK.initSDK(this);
		
		//Init Xutils
		x.Ext.init(this);
        x.Ext.setDebug(false);
	}

}
