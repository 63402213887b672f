/*
 * Shares one item to the ShareSDK platform named by the "type" extra. onCreate builds editable
 * text from either a NewsData "data" extra or a string "map" extra. mainClick calls checkUser, and
 * the returnSuceess callback either authorizes through getUser or shares through shareNoPage.
 * shareNoPage sets per-platform parameters and a listener; success for a logged-in user leads to
 * addJF and addSCLog. Platform errors go to the handler, and the dialog field is created in
 * returnSuceess and dismissed by those paths.
 */
package com.soldaro.ls.wy.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.soldaro.ls.dzhtt.bean.news.NewsData;
import com.soldaro.ls.dzhtt.config.CheckUserState;
import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.LogUtils;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.ToastUtil;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;
import com.soldaro.ls.dzhtt.view.LimitedEditText;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 专题领域 分享页面
 *
 */
public class SharePage extends AllNavActivity implements CheckUserState{
	
	/**
	 * type is the ShareSDK platform name; type1 is a section code that addSCLog maps to a log
	 * module number.
	 */
	private String type,type1;
	private LimitedEditText editText;
	/**
	 * Listener errors are posted here, so the toast runs on the looper of the thread that created
	 * the activity field.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				//微信未安装
				String expName=msg.obj.getClass().getSimpleName();
				if("WechatClientNotExistException".equals(expName)
						||"WechatTimelineNotSupportedException".equals(expName)
						||"WechatFavoriteNotSupportedException".equals(expName)){
					ToastUtil.popupMessage(SharePage.this, "您没有安装微信，或者安装微信版本过低");
				}
				break;

			default:
				break;
			}
		
		}
	};
	/**
	 * Taken from a nonzero pubinfo id or from map "id"; addRZ sends it, and with NewsData it also
	 * forms the shared link.
	 */
	private String id;//分享日志用的id
	private NewsData newsData;//分享
	private HashMap<String, String> map=new HashMap<String, String>();//分享
	private SharedPreXML xml=SharedPreXML.getInstance();
	private ProgressDialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithBack(R.layout.share_page, "分享");
		editText=(LimitedEditText) findViewById(R.id.detail);
		editText.setMaxTextSize(120);
		String text = "";
		Intent intent=getIntent();
		type=intent.getStringExtra("type");//分享类型
		type1=intent.getStringExtra("type1");
		newsData=(NewsData) intent.getSerializableExtra("data");
		// With a pubinfo id of 0, id stays null, so the NewsData URL is appended instead of the
		// pubinfo link.
		if(newsData!=null){
			int tempId=newsData.getPubinfoId();//两种id
			if(tempId!=0){
				id=String.valueOf(tempId);
			}
			text=newsData.getTitle();
			// The link is joined straight onto the title; QQ and WeChat get their link through
			// ShareParams in shareNoPage instead.
			if(id!=null&&(!TextUtils.equals(type, QQ.NAME))&&(!TextUtils.equals(type, WechatMoments.NAME))&&(!TextUtils.equals(type, Wechat.NAME))){
				text+="http://mobile.newsshare.example/ereb/hotreview/getInfoPubinfo?pubinfoId="+id;
			}else if(newsData.getUrl()!=null&&(!TextUtils.equals(type, QQ.NAME))&&(!TextUtils.equals(type, WechatMoments.NAME))&&(!TextUtils.equals(type, Wechat.NAME))){
				text+=newsData.getUrl();
			}
			if(TextUtils.equals(SinaWeibo.NAME, type)){
				text+=" (分享自@示例资讯)";
			}
		}else{
			// This branch calls type.equals, so it needs the "type" extra to be non-null.
			map=(HashMap<String, String>) intent.getSerializableExtra("map");
			id=map.get("id");//两种id
			text=map.get("title");
			if(map.get("url")!=null&&(!type.equals(QQ.NAME))&&(!type.equals(WechatMoments.NAME))&&(!type.equals(Wechat.NAME))){
				text+=map.get("url");
			}
			if(type.equals(SinaWeibo.NAME)){
				text+=" (分享自@示例资讯)";
			}
		}
		editText.setText(text);
		editText.setSelection(text.length());
		// A logged-out user has the platform's stored account and authorize cookies cleared, so
		// earlier authorization is not reused.
		if(!xml.getBoolean("isLogin")){
			removeUser();
		}
	}
	/**
	 * 去分享
	 * @param view
	 */
	public void mainClick(View view) {
		checkUser(SharePage.this);
	}
	
	/**
	 * 授权
	 * @param weibo
	 */
	private void getUser(Platform weibo){
		// Each callback only dismisses the dialog; after authorization no share starts, and the
		// user must tap again.
		weibo.setPlatformActionListener(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				dialog.dismiss();
				Message msg=new Message();
				msg.obj=t;
				msg.what=0;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				dialog.dismiss();
			}

			@Override
			public void onCancel(Platform platform, int action) {
				dialog.dismiss();
			}
			
			
		});
		// Requesting the current user's info (null means the authorized user) is what triggers
		// authorization.
		weibo.showUser(null);
	}
	
	/**
	 * 判断是否将分享语设置为空
	 * @param weibo
	 */
	private void shareNoPage(Platform weibo){
		String shareText =editText.getText().toString();
		// Empty text stops here and keeps the page open for editing.
		if(shareText.length()==0){
			dialog.dismiss();
			ToastUtil.popupMessage(this, "分享内容不能为空");
		}else{
			weibo.SSOSetting(true);
			// SinaWeibo.ShareParams serves every platform; QQ gets its link through setTitleUrl,
			// WeChat through setUrl, and Moments takes the text as its title.
			SinaWeibo.ShareParams sp=new SinaWeibo.ShareParams();
			if(type.equals(QQ.NAME)){
				sp.setText(shareText);
				sp.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
				// The link falls back from the pubinfo page to the news URL, then the portal home.
				sp.setShareType(4);// 这是分享网页
				if(newsData!=null){
					if(newsData.getPubinfoId()!=0){
						sp.setTitleUrl("http://mobile.newsshare.example/ereb/hotreview/getInfoPubinfo?pubinfoId="+newsData.getPubinfoId());// 网友点击分享内容时跳转到原文地址  
					}else if(newsData.getUrl()!=null){
						sp.setTitleUrl(newsData.getUrl());
					}else{
						sp.setTitleUrl("http://portal.newsshare.example");//都没有跳转到首页
					}
				}else{
					if(map.get("url")!=null){
						sp.setTitleUrl(map.get("url"));
					}else{
						sp.setTitleUrl("http://portal.newsshare.example");
					}
				}
			}else if(type.equals(Wechat.NAME)){
				sp.setText(shareText);
				sp.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
				sp.setShareType(4);// 这是分享网页  
				if(newsData!=null){
					if(newsData.getPubinfoId()!=0){
						sp.setUrl("http://mobile.newsshare.example/ereb/hotreview/getInfoPubinfo?pubinfoId="+newsData.getPubinfoId());// 网友点击分享内容时跳转到原文地址  
					}else if(newsData.getUrl()!=null){
						sp.setUrl(newsData.getUrl());// 网友点击分享内容时跳转到原文地址  
					}else{
						sp.setUrl("http://portal.newsshare.example");//都没有跳转到首页
					}
				}else{
					if(map.get("url")!=null){
						sp.setUrl(map.get("url"));
					}else{
						sp.setUrl("http://portal.newsshare.example");
					}
				}
			}else if(type.equals(WechatMoments.NAME)){
				sp.setTitle(shareText);
				sp.setImageData(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
				sp.setShareType(4);// 这是分享网页  
				if(newsData!=null){
					if(newsData.getPubinfoId()!=0){
						sp.setUrl("http://mobile.newsshare.example/ereb/hotreview/getInfoPubinfo?pubinfoId="+newsData.getPubinfoId());// 网友点击分享内容时跳转到原文地址  
					}else if(newsData.getUrl()!=null){
						sp.setUrl(newsData.getUrl());// 网友点击分享内容时跳转到原文地址  
					}else{
						sp.setUrl("http://portal.newsshare.example");//都没有跳转到首页
					}
				}else{
					if(map.get("url")!=null){
						sp.setUrl(map.get("url"));
					}else{
						sp.setUrl("http://portal.newsshare.example");
					}
				}
			}else{
				// Platforms other than QQ and the two WeChat targets receive only the text, which
				// already holds the link added in onCreate.
				sp.setText(shareText);
			}
			// This replaces any listener set earlier by getUser; errors are posted to the handler
			// before the page closes.
			weibo.setPlatformActionListener(new PlatformActionListener() {
				
				@Override
				public void onError(Platform platform, int action, Throwable t) {
					Message msg=new Message();
					msg.obj=t;
					msg.what=0;
					handler.sendMessage(msg);
					SharePage.this.finish();
				}
				
				@Override
				public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
					// Needs both the login flag and a non-empty userId. Otherwise the page closes
					// at once; with them it closes only after addJF gets a non-null response.
					if(xml.getBoolean("isLogin")&&(!("".equals(xml.getString("userId"))))){
						addJF(platform.getDb());
						addSCLog();//埋点，收藏
					}else{
						ToastUtil.popupMessage(SharePage.this, "分享成功！");
						SharePage.this.finish();	
					}
				}
				
				@Override
				public void onCancel(Platform platform, int action) {
					SharePage.this.finish();
					LogUtils.showLog("取消操作");
				}
			});
			weibo.share(sp);
			// The dialog is dismissed right after share is called, not when a listener callback
			// arrives.
			dialog.dismiss();
		}
	}
	
	/**
	 * 成功后加积分
	 */
	private void addJF(final PlatformDb db){
		// type=2 names the action; the toast shows the platform account name whether or not the
		// request succeeded.
		String url=Confign.urlTop+"points/addPointsByAction?type=2&userId="+xml.getString("userId")+"&machineCode="+xml.getString("macid");
		XUtils.addSend(this,url , new XUtilsResult() {
			
			@Override
			public void onResult(String result) {
				ToastUtil.popupMessage(SharePage.this, "已成功分享到\""+db.getUserName()+"\"账号");
				if(result!=null){
					SharePage.this.finish();
				}
			}
		});
	}
	/**
	 *写收藏日志  实时专区用rdsp_nav rdsp，热点新闻rdxw，政务动态zwdt，地域要情dyyq,主题舆情sjzt，电子要情dzyq
	 */
	private void addSCLog(){
		// Maps sections to modules with action 3: rdsp_nav or rdsp→1, rdxw→2, zwdt→3, dyyq→4,
		// sjzt→5, dzyq→6, yqyj or tcyj→7; any other type1 logs nothing.
		if("rdsp_nav".equals(type1)||"rdsp".equals(type1)){
			addRZ(3,1);
		}else if("rdxw".equals(type1)){
			addRZ(3,2);
		}else if("zwdt".equals(type1)){
			addRZ(3,3);
		}else if("dyyq".equals(type1)){
			addRZ(3,4);
		}else if("sjzt".equals(type1)){
			addRZ(3,5);
		}else if("dzyq".equals(type1)){
			addRZ(3,6);
		}else if("yqyj".equals(type1)||"tcyj".equals(type1)){
			addRZ(3,7);
		}
	}
	private void addRZ(int action,int module){
		// The response is ignored, so a failed log request has no visible effect.
		String url = Confign.urlTop+"subject/addLog?id="+id+"&userId="+xml.getString("userId")+"&action="+action+"&module="+module;
		XUtils.addSend(this, url, new XUtilsResult() {
			
			@Override
			public void onResult(String result) {
			}
		});
	}
	
	/**
	 * 清除当前平台的授权信息
	 */
	private void removeUser(){
		Platform weibo=ShareSDK.getPlatform(this, type);
		weibo.SSOSetting(true);//设置SSO授权
		weibo.removeAccount(true);
		ShareSDK.removeCookieOnAuthorize(true);
	}
	@Override
	public void returnSuceess(JSONObject result) {
		Platform weibo=ShareSDK.getPlatform(this, type);
		// WeChat and Moments skip authorization and go straight to sharing even when the platform
		// is not valid.
		if(!weibo.isValid()&&!type.equals(Wechat.NAME)&&!type.equals(WechatMoments.NAME)){
			dialog=ProgressDialog.show(this, null, "正在授权，请稍候...", false, true);
			getUser(weibo);
		}else{
			dialog = ProgressDialog.show(SharePage.this, null, "正在分享,请稍等...", false, true);
			shareNoPage(weibo);
		}
	}
	
}
