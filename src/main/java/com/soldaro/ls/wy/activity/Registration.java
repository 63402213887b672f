/*
 * One screen serves both registration and password reset, chosen by the Intent's title text. A
 * title containing "忘记" selects the reset SMS endpoint and reset dialogs. On submit, a title
 * containing "注" calls zhuCe and any other title calls forget. mainClick validates the inputs
 * before either request. sendYzm starts a 120-second countdown on the send button through handler
 * and runnable. A successful registration stores login state in SharedPreXML and finishes with
 * result code 2.
 */
package com.soldaro.ls.wy.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.ToastUtil;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Registration extends AllNavActivity {
	private EditText phone, pwd, yzm;
	private  Button send;
	private String title;
	private SharedPreXML xml=SharedPreXML.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getIntent().getStringExtra("title");
		setContentViewWithBack(R.layout.registration, title);
		phone = (EditText) findViewById(R.id.phone);
		pwd = (EditText) findViewById(R.id.password);
		yzm = (EditText) findViewById(R.id.yzm);
		send = (Button) findViewById(R.id.send);
		// In reset mode the password field's hint changes, because it takes the new password.
		if(title.contains("忘记")){
			pwd.setHint("密码");
		}
		
	}

	/**
	 * Dispatches on the clicked view's tag, "submit" or "send". Each isDataPresent call shows the
	 * given message when its value is empty.
	 */
	public void mainClick(View view) {
		// Every view wired to this handler needs a tag; tags other than "submit" and "send" do
		// nothing.
		String tag = view.getTag().toString();
		String yzms = yzm.getText().toString();
		String phoneS = phone.getText().toString();
		if (tag.equals("submit")) {// 提交
			String pwdS = pwd.getText().toString();
			if (ToastUtil.isDataPresent(this, phoneS, "手机号不能为空")) {
				if (ToastUtil.isDataPresent(this, pwdS, "密码不能为空")) {
					if (ToastUtil.isDataPresent(this, yzms, "验证码不能为空")) {
						// Checks run in order (phone, password, code, length, phone format) and
						// only the first failure is shown; length is 6 to 20 inclusive, so a
						// five-character password is rejected.
						if (pwdS.length() >= 6 && pwdS.length() <= 20) {
							if (isMobileNO(phoneS)) {
								if(title.contains("注")){
									zhuCe(phoneS, pwdS, yzms);
								}else{
									forget(phoneS, pwdS, yzms);
								}
								
								
							} else {
								ToastUtil.popupMessage(this, "手机号输入有误");
							}
						} else {
							ToastUtil.popupMessage(this, "密码个数必须在6-20之间");
						}
					}
				}
			}

		} else if (tag.equals("send")) {// 获取验证码
			if (ToastUtil.isDataPresent(this, phoneS, "手机号不能为空")) {
				if (isMobileNO(phoneS)) {
					sendYzm(phoneS);
				} else {
					ToastUtil.popupMessage(this, "手机号输入有误");
				}
			}
		}
	}

	/**
	 * 发送 验证码
	 * */
	private void sendYzm(String phoneNum) {
		// phoneNum has already passed isMobileNO, so it holds only digits and is appended without
		// encoding.
		String url = Confign.urlTop + "login/sendSms?phone=" + phoneNum;;
		if(title.contains("忘记")){
			 url = Confign.urlTop + "login/sendEditPassWordSms?phone=" + phoneNum;;
		}
		
		
		XUtils.addDialogSend(Registration.this, url, "正在发送验证码...", true,
				false, new XUtilsResult() {

					@Override
					public void onResult(String result) {
						if (result != null) {
							try {
								JSONObject obj = new JSONObject(result);
								if (obj != null) {									
									// Code "400" opens dialog type "1" in reset mode and type "2"
									// otherwise; other codes besides "200" show nothing.
									if (title.contains("忘记")&&TextUtils.equals(obj.getString("code"), "400")) {
										showDialog(obj,"1");
									}else if(!title.contains("忘记")&&TextUtils.equals(obj.getString("code"), "400")){
										showDialog(obj,"2");
									}else{
										if (obj.getString("code").equals("200")) {
											time=120;
											send.setEnabled(false);
											// A 1 ms delay makes the first countdown tick show
											// almost at once.
											handler.postDelayed(runnable, 1);
											
										}
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}

				});
	}
	/**
	 * The pwd and yzm parameters shadow the EditText fields of the same names. On code "200" it
	 * toasts and finishes with no result code; any other code shows the server message.
	 */
	private void  forget(final String name,String pwd,String yzm){
		String url = Confign.urlTop + "login/checkVcode?phone="+encode(name)+"&password="+encode(pwd)+"&machineCode="+encode(xml.getString("macid"))+"&vcode="+encode(yzm);
		
		XUtils.addDialogSend(Registration.this, url, "正在提交信息...", false,
				false, new XUtilsResult() {

					@Override
					public void onResult(String result) {
						if (result != null) {
							try {
								JSONObject obj = new JSONObject(result);
								if (obj != null) {									
									if (!obj.getString("code").equals("200")) {							
										ToastUtil.popupMessage(Registration.this, obj.getString("message"));
									}else{
										ToastUtil.popupMessage(Registration.this, "密码修改成功");
										finish();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

					}

				});
	}

	/**
	 * 注册
	 * */
	private void zhuCe(final String name, String pwd, String yzm) {
		// Only the four user-supplied values are encoded; the remaining query parameters are
		// fixed.
		String url = Confign.urlTop
				+ "points/addPointsByAction?type=3&action=1&phoneType=1&loginType=5&loginPhoneType=2&loginName="
				+ encode(name)
				+ "&password="
				+ encode(pwd)
				+ "&machineCode="
				+ encode(xml.getString("macid")) + "&vcode=" + encode(yzm);
		XUtils.addDialogSend(Registration.this, url, "正在提交信息...", false, false,
				new XUtilsResult() {

					@Override
					public void onResult(String result) {
						try {
							if (result != null) {
								JSONObject obj = new JSONObject(result);
								if (obj != null) {
									if (!obj.getString("code").equals("200")) {
										
										ToastUtil.popupMessage(
												Registration.this,
												obj.getString("message"));
									} else {
										// data must carry userId and platformType; if either is
										// missing, the JSONException is only printed and the
										// screen stays open.
										JSONObject object=obj.getJSONObject("data");
										xml.setBoolean("isLogin", true);
										xml.setString("loginName", name);
										xml.setString("userId", object.getString("userId"));
										
										xml.setString("loginType", "5");									
										// isBuy is true only when platformType equals "1".
										xml.setBoolean("isBuy", object.getString("platformType").equals("1"));
										ToastUtil.popupMessage(
												Registration.this,"注册成功");
										setResult(2);
										finish();
									}
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

					}
				});
	}

	/**
	 * Null becomes an empty string; for example "a b&c" encodes to "a+b%26c". UTF-8 support is
	 * required of every Java platform, so the checked exception is rethrown unchecked.
	 */
	private static String encode(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 验证手机号
	 * */
	private boolean isMobileNO(String mobiles) {
		// Accepts 11 digits starting with 1 and a second digit from 3 to 9; for example
		// "13812345678" matches and "12812345678" does not.
		Pattern p = Pattern
				.compile("^((1[3-9][0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	/**
	 * Seconds left on the send-button countdown, set to 120 when a code is sent.
	 */
	private int time;
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// From 120 the first run shows "(119)"; after the run that shows "(0)" the next one
			// drops to -1 and re-enables the button, so it stays disabled about 120 seconds.
			time--;
			if (time < 0) {
				send.setEnabled(true);
				send.setText("重新发送");
			} else {
				send.setText("重新发送(" + time + ")");
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The countdown stops with the screen.
		handler.removeCallbacks(runnable);
	}
	/**
	 * 用户信息被占用对话框
	 * 
	 * @param obj
	 * @throws JSONException
	 */
	private void showDialog(JSONObject obj,String type) throws JSONException {
		// The message comes from the reply's data field; a type other than "1" or "2" shows a
		// dialog with no buttons.
		AlertDialog.Builder builder = new AlertDialog.Builder(Registration.this)
				.setTitle("提示").setMessage(obj.getString("data"));
		switch (type) {
		case "1":
			 // 清除手机号部分数据，用户重新输入  
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {  
				      
				    @Override  
				    public void onClick(DialogInterface dialog, int which) {  
				    	phone.setText("");
				    }  
				});  
			break;
		case "2":
			//清除手机号部分数据，用户重新输入 ，关闭当前页面 
			builder.setNegativeButton("返回", new DialogInterface.OnClickListener() {  
			      
			    @Override  
			    public void onClick(DialogInterface dialog, int which) {  
			    	phone.setText("");
			    }  
			}).setPositiveButton("确定", new DialogInterface.OnClickListener() {  
			      
			    @Override  
			    public void onClick(DialogInterface dialog, int which) {  
			    	finish();
			    }  
			});  
			break;
		default:
			break;
		}

		builder.create().show();
	}
}
