/*
 * Signs a user in by phone and password or through Sina Weibo, WeChat or QQ via ShareSDK, then
 * loads the user's profile, rebinds Baidu push tags and finishes with result 999. Both paths store
 * loginName, loginType and userId in SharedPreXML. From there getUserXX fetches the user record,
 * buindBaiDuPush(JSONObject) swaps push tags and sets isLogin and isBuy, and initCustom fires two
 * more requests and closes the screen. One ProgressDialog field is shared by every step. It is
 * closed on failure, at the end, in onDestroy, or by a timer two seconds after each resume.
 */
package com.soldaro.ls.wy.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.baidu.android.pushservice.PushManager;
import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.Constants;
import com.soldaro.ls.dzhtt.util.LogUtils;
import com.soldaro.ls.dzhtt.util.OtherUtil;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.ToastUtil;
import com.soldaro.ls.dzhtt.util.Util;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AllNavActivity{

	private SharedPreXML xml=SharedPreXML.getInstance();
	private EditText user,pwd;
	private ProgressDialog dialog;
	// The user id stored when this screen opened; a login overwrites "userId" before buindBaiDuPush.
	private String previousUserId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithBack(R.layout.pop_login, "登录");
		user=(EditText)findViewById(R.id.user);
		pwd=(EditText)findViewById(R.id.pwd);
		// Read before the "210" branch below replaces "userId" with "userIdCopy", so
		// buindBaiDuPush compares against the id held when the screen opened.
		previousUserId=xml.getString("userId");
		// When started with extra "210" equal to 210, the screen first signs out. Every valid
		// ShareSDK platform drops its account, the login flags and profile keys are cleared,
		// "userId" takes the "userIdCopy" value, and PushManager.listTags is called.
		if(getIntent().getIntExtra("210", 0)==210){
			Platform[] weibos = ShareSDK.getPlatformList(Login.this);
    		for (Platform weibo : weibos) {
				if (weibo.isValid()) {
					weibo.SSOSetting(true);
					weibo.removeAccount(true);
					ShareSDK.removeCookieOnAuthorize(true);
				}
			}
			xml.setBoolean("isLogin", false);
			xml.setBoolean("isBuy", false);
			xml.removeTag("loginName","peopleUrl");
			xml.setString("userId",xml.getString("userIdCopy"));
			xml.setString("points", null);
			PushManager.listTags(Login.this);
		}
		kjClick();
	}
	
	/**
	 * Both Registration launches use request code 0 and differ only by title. The three social
	 * buttons pass the platform name and the login-type code sent to the server; the login button
	 * checks the two fields.
	 */
	private void kjClick() {
		findViewById(R.id.zc).setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				Intent intent = new Intent(Login.this, Registration.class);
				intent.putExtra("title", "注册");
				startActivityForResult(intent, 0);
			}
		});
		findViewById(R.id.forget).setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				Intent intent = new Intent(Login.this, Registration.class);
				intent.putExtra("title", "忘记密码");
				startActivityForResult(intent, 0);
			}
		});
		findViewById(R.id.sina).setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				getUser(SinaWeibo.NAME,"2");
			}
		});
		findViewById(R.id.wechat).setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				getUser(Wechat.NAME,"3");
			}
		});
		findViewById(R.id.qq).setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				getUser(QQ.NAME,"6");
			}
		});
		findViewById(R.id.login).setOnClickListener(new OnClickListener() {
			
			public void onClick(View arg0) {
				String phoneS=user.getText().toString();
				String pwdS=pwd.getText().toString();
				// The phone check runs first, so an empty phone stops before the password is
				// checked; phoneLogin runs only when both checks pass.
				if(ToastUtil.isDataPresent(Login.this, phoneS, "手机号不能为空")){
					if(ToastUtil.isDataPresent(Login.this, pwdS, "密码不能为空")){
						phoneLogin(phoneS,pwdS);
					}
				}
			}
		});
	}
	
	private void phoneLogin(final String phone,String pwd){
		// The last argument makes this dialog non-cancelable, unlike the cancelable one in
		// getUser.
		dialog = ProgressDialog.show(Login.this, null, "正在授权，请稍候...", false, false);
		// Phone and password go through OtherUtil.getUTF8 into the query string; loginType=5
		// matches the value stored on success below.
		String url=Confign.urlTop+"points/addPointsByAction?type=3&action=1&loginType=5&phoneType=0&loginPhoneType=2&loginName="+OtherUtil.getUTF8(phone)+"&password="+OtherUtil.getUTF8(pwd)+"&machineCode="+xml.getString("macid");
		XUtils.addSend(this,url,new XUtilsResult() {
			@Override
			public void onResult(String result) {
				if(result!=null){
					try {
						JSONObject obj=new JSONObject(result);
						if(obj!=null){
							// On code "200" the keys are stored and getUserXX continues with the
							// dialog still open. Any other code closes the dialog and shows the
							// server's "message"; a missing "data" object lands in the catch.
							if(obj.getString("code").equals("200")){
								xml.setString("loginName", phone);
								xml.setString("loginType", "5");
								xml.setString("userId", obj.getJSONObject("data").getString("userId"));
								xml.setString("isChecked", obj.getJSONObject("data").getString("isChecked"));
								getUserXX();
							}else {
								dialog.dismiss();
								new AlertDialog.Builder(Login.this)
								.setTitle("提示")
								.setMessage(obj.getString("message"))
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									
									public void onClick(DialogInterface dialog, int which) {
									}
								}).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						dialog.dismiss();
						ToastUtil.popupMessage(Login.this,"解析失败...");
					}
				}else {
					// A null result only closes the dialog, with no message.
					dialog.dismiss();
				}
			}
		});
	}
	
	/**
	 * Fetches the ShareSDK platform by name, registers the listener, then showUser(null) asks the
	 * platform for the user's info; onComplete hands it to regist.
	 */
	private void getUser(final String name,final String loginType){
		dialog = ProgressDialog.show(Login.this, null, "正在授权，请稍候...", false, true);
		Platform weibo = ShareSDK.getPlatform(this,name);
		weibo.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
				// The throwable goes to the handler with what 0, which picks the message by the
				// exception's class name.
				dialog.dismiss();
				ToastUtil.tomLog("error="+arg2);
				Message msg=new Message();
				msg.obj=arg2;
				msg.what=0;
				handler.sendMessage(msg);
			}
			
			@Override
			public void onComplete(Platform platform, int arg1, HashMap<String, Object> arg2) {
				String userId;
				String userName;
				PlatformDb db=platform.getDb();
				userId=db.getUserId();
				userName=db.getUserName();
				
				// Id and name are stored under keys prefixed with the platform name, so each
				// platform keeps its own pair.
				xml.setString(name+"_id",userId);
				xml.setString(name+"_name",userName);
				xml.setString("peopleUrl", db.getUserIcon());
				regist(userName,userId,loginType);
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1) {
				if (dialog != null && dialog.isShowing()){
					dialog.dismiss();
				}
			}
		});
		weibo.showUser(null);
	}
	/**
	 * Registers or logs in the platform user on the server. On "200" it stores the platform user
	 * name as loginName and the given login type, then continues to getUserXX.
	 */
	private void regist(final String shareName,String shareId,final String loginType){
		String url=Confign.urlTop+"points/addPointsByAction?type=3&login=1&loginId="+OtherUtil.getUTF8(shareId)+"&loginName="+OtherUtil.getUTF8(shareName)+"&loginType="+loginType+"&action=1&loginPhoneType=2&machineCode="+xml.getString("macid");
		LogUtils.showLog(url);
		XUtils.addSend(this,url,new XUtilsResult() {
			@Override
			public void onResult(String result) {
				if(result!=null){
					try {
						JSONObject object=new JSONObject(result);
						if(object!=null){
							if(object.getString("code").equals("200")){
								xml.setString("loginName", shareName);
								xml.setString("loginType", loginType);
								xml.setString("userId", object.getJSONObject("data").getString("userId"));
								getUserXX();
							}else {
								dialog.dismiss();
							}
						}else {
							dialog.dismiss();
						}
					} catch (JSONException e) {
						dialog.dismiss();
						e.printStackTrace();
						ToastUtil.popupMessage(Login.this,"解析失败...");
					}
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		if(dialog!=null){
			dialog.dismiss();
			Util.dismissDialog();
		}
		super.onDestroy();
	}
	
	/**
	 * Created during activity construction, so handleMessage runs on the main thread and can show
	 * the toast even if onError arrives on another thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				String expName = msg.obj.getClass().getSimpleName();
				// Only these three class names produce a message; any other error is just logged
				// in onError.
				if ("WechatClientNotExistException".equals(expName)|| "WechatTimelineNotSupportedException".equals(expName) || "WechatFavoriteNotSupportedException".equals(expName)) {
					ToastUtil.popupMessage(Login.this, "您没有安装微信，或者安装微信版本过低");
				}
				break;
			}
		};
	};
	
	/**
	 * Loads the user record for the stored userId, reading the "data" object and the top-level
	 * "userCombo" array.
	 */
	private void getUserXX(){
		String url=Confign.urlTop+"points/findUserByUserId?userId="+xml.getString("userId")+"&machineCode="+xml.getString("macid");
		LogUtils.showLog(url);
		XUtils.addSend(this,url,new XUtilsResult() {
			@Override
			public void onResult(String result) {
				if(result!=null){
					try {
						JSONObject object=new JSONObject(result);
						if(object!=null){
							JSONObject obj=object.getJSONObject("data");
							JSONArray jsonArray=object.getJSONArray("userCombo");
							if(jsonArray!=null){
								// Each comboid is appended with a trailing comma, so ids 4 and 7
								// are stored as "4,7,".
								String comboids="";
								for (int i = 0; i < jsonArray.length(); i++) {
									comboids+=((JSONObject)jsonArray.get(i)).getString("comboid")+",";
								}
								xml.setString("comboid",comboids);
							}
							xml.setString("userStatus",obj.getString("userStatus"));
							buindBaiDuPush(obj);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.popupMessage(Login.this,"解析失败...");
						if (dialog != null && dialog.isShowing()){
							dialog.dismiss();
						}
					}
				}else {
					if (dialog != null && dialog.isShowing()){
						dialog.dismiss();
					}
				}
			}
		});
	}
	/**
	 * Removes the previous user's push tag only when it is non-empty and differs from the new id.
	 * For example, previous "12" and new "34" give delTags ["12"] then setTags ["34"]; the same id
	 * gives only setTags. isBuy is true when platformType is "1", and setResult precedes
	 * initCustom, which finishes the activity.
	 */
	private void buindBaiDuPush(JSONObject obj) throws JSONException{
		List<String> tags = new ArrayList<String>();
		if(!"".equals(previousUserId)&&!previousUserId.equals(obj.getString("userId"))){
			tags.add(previousUserId);
			PushManager.delTags(Login.this, tags);
		}
		tags.clear();
		tags.add(obj.getString("userId"));
		PushManager.setTags(Login.this, tags);
		xml.setBoolean("isLogin", true);
		xml.setString("userId", obj.getString("userId"));
		xml.setBoolean("isBuy",obj.getString("platformType").equals("1"));
		setResult(999);
		initCustom();
	}
	/**
	 * The two request callbacks write only static Constants fields. So initCustom finishes the
	 * activity right after sending them, without waiting for either answer.
	 */
	private void initCustom() {
		Constants.newLogin=true;
		if (xml.getBoolean("isLogin")) {
			// 如果登陆了就走这里 自定义栏目接口 
			String url_nav = Confign.urlTop+ "subject/findChildren?userId="+ xml.getString("userId")+ "&machineCode="+ xml.getString("macid");
			LogUtils.showLog(url_nav);
			XUtils.addSend(Login.this, url_nav,new XUtilsResult() {
						@Override
						public void onResult(String result) {
							if (result != null) {
								try {
									JSONObject obj = new JSONObject(result);
									if (obj != null) {
										// An empty or missing count is stored as 0; a parse
										// failure instead sets subjectChildRefresh.
										if(obj.getJSONArray("data")!=null&&obj.getJSONArray("data").length()!=0){
											Constants.subjectChildCont=obj.getJSONArray("data").length();
										}else {
											Constants.subjectChildCont=0;
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Constants.subjectChildRefresh = true;
								}
							}
						}
					});
			// Requests the first page of up to 1000 topics; topicChildCont becomes the length of
			// the returned list.
			String url = Confign.urlTop+"topic/listTopic?userId="+ xml.getString("userId")+ "&machineCode="+ xml.getString("macid")+ "&pageSize=1000&pageNo=1";
			LogUtils.showLog(url);
			XUtils.addSend(Login.this, url,new XUtilsResult() {
						@Override
						public void onResult(String result) {
							if (result != null) {
								try {
									JSONObject obj = new JSONObject(result);
									if (obj != null) {
										JSONArray array = obj.getJSONObject("data").getJSONArray("list");
										if(array!=null&&array.length()!=0){
											Constants.topicChildCont=array.length();
										}else {
											Constants.topicChildCont=0;
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									// A parse failure leaves topicChildCont unchanged and sets
									// topicChildRefresh.
									Constants.topicChildRefresh = true;
								}
							}
						}
					});
		}
		Util.dismissDialog();
		finish();
		if(dialog!=null&&dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	/**
	 * Used after Registration returns result code 2. It tags the push service with the stored
	 * userId without removing any old tag, skips the profile load and initCustom, and finishes
	 * with 999.
	 */
	private void buindBaiDuPush(){
		Constants.newLogin=true;
		List<String> tags = new ArrayList<String>();
		tags.add(xml.getString("userId"));
		PushManager.setTags(Login.this, tags);
		setResult(999);
		if(dialog!=null){
			dialog.dismiss();
		}
		Util.dismissDialog();
		finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(Login.class.getName(), "-->onActivityResult " + requestCode+ " resultCode=" + resultCode);
		// Dispatches on resultCode, not requestCode, because both Registration launches share
		// request code 0.
		switch(resultCode){
			case 2:   //在注册页面注册用户登录后    注册成功后返回值为2   
				buindBaiDuPush();
				break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Two seconds after every resume the timer closes whichever dialog is showing, including
		// one still waiting on a request. This keeps the social-auth dialog from lingering when
		// the user returns from the platform app.
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
				// The timer cancels itself after its single run, so its thread ends.
				timer.cancel();
			}
		}, 2000);
	}
}
