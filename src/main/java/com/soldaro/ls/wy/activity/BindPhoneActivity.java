/*
 * Binds a phone number to the stored user. mainClick routes both buttons by view tag: "send"
 * validates the number and requests an SMS code, starting a resend countdown on success, while
 * "submit" validates all three fields and posts them. A successful bind saves the number under
 * bindPhone, returns it to the caller with result code 99 and closes the screen. The countdown
 * runnable shares the handler and the time field with sendYzm and is removed in onDestroy.
 */
package com.soldaro.ls.wy.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.ToastUtil;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BindPhoneActivity extends AllNavActivity
{
	private EditText phone;
	private EditText pwd;
	private EditText yzm;
	private Button send;
	private SharedPreXML xml = SharedPreXML.getInstance();
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentViewWithBack(R.layout.bind_phone, "绑定手机号");
		phone = (EditText) findViewById(R.id.phone);
		pwd = (EditText) findViewById(R.id.password);
		yzm = (EditText) findViewById(R.id.yzm);
		send = (Button) findViewById(R.id.send);
	}

	/**
	 * The clicked view must carry a tag, because getTag().toString() is called without a null
	 * check. Tags other than submit and send do nothing.
	 */
	public void mainClick(View view)
	{
		String tag = view.getTag().toString();
		String yzms = yzm.getText().toString();
		String phoneS = phone.getText().toString();
		String pwdS = pwd.getText().toString();
		if (tag.equals("submit"))
		{
			// 判断是否可以进行绑定
			boolean bo = true;
			// Checks stop at the first empty field, so only one toast shows.
			if (!ToastUtil.isDataPresent(this, phoneS, "手机号不能为空"))
			{
				bo = false;
			} else
			{
				if (!ToastUtil.isDataPresent(this, pwdS, "密码不能为空"))
				{
					bo = false;
				}
			}
			if (bo)
			{
				if (!ToastUtil.isDataPresent(this, yzms, "验证码不能为空"))
				{
					bo = false;
				}
			}
			if (bo)
			{
				// Both length bounds are inclusive: a 5-character password is refused, and a
				// 6-character one goes on to the phone format check.
				if (pwdS.length() >= 6 && pwdS.length() <= 20)
				{
					if (isMobileNO(phoneS))
					{
						bind(phoneS, pwdS, yzms);
					} else
					{
						ToastUtil.popupMessage(BindPhoneActivity.this, "手机号输入有误");
					}
				} else
				{
					ToastUtil.popupMessage(BindPhoneActivity.this, "密码个数必须在6-20之间");
				}
			}
		} else if (tag.equals("send"))
		{
			// An empty phone has already been toasted by isDataPresent, so nothing else happens.
			if (!ToastUtil.isDataPresent(this, phoneS, "手机号不能为空"))
			{
			} else
			{
				if (isMobileNO(phoneS))
				{
					sendYzm(phoneS);
				} else
				{
					ToastUtil.popupMessage(BindPhoneActivity.this, "手机号输入有误");
				}
			}
		}
	}

	// 绑定手机号
	private void bind(final String phoneS, final String pwdS, String yzms)
	{
		// Each typed value goes through encodeParam, so characters such as & or spaces cannot
		// break the query string.
		String url = Confign.urlTop + "points/bindPhoneNumber?&phone=" + encodeParam(phoneS) + "&password=" + encodeParam(pwdS) + "&machineCode=" + xml.getString("macid") + "&vcode=" + encodeParam(yzms) + "&userId="
				+ xml.getString("userId");
		XUtils.addDialogSend(BindPhoneActivity.this, url, "正在绑定手机号...", false, false, new XUtilsResult()
		{
			@Override
			public void onResult(String rel)
			{
				if (rel != null)
				{
					try
					{
						JSONObject obj = new JSONObject(rel);
						if (obj != null)
						{
							// Any code other than "200" shows the server's message and leaves the
							// form open for another try.
							if (!obj.getString("code").equals("200"))
							{
								ToastUtil.popupMessage(BindPhoneActivity.this, obj.getString("message"));
							} else
							{
								xml.setString("bindPhone", phoneS);
								Intent intent = new Intent();
								intent.putExtra("phone", phoneS);
								ToastUtil.popupMessage(BindPhoneActivity.this, "绑定成功");
								// The caller reads result code 99, with the phone extra, to learn
								// the bound number.
								BindPhoneActivity.this.setResult(99, intent);
								finish();
							}
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
	}

	@Override
	public void setContentViewWithBack(int layoutResID, String title)
	{
		super.setContentView(layoutResID);
		TextView navTitle = (TextView) findViewById(R.id.nav_title);
		navTitle.setText(title);
		findViewById(R.id.nav_back).setVisibility(View.VISIBLE);
	}

	// 发送验证码
	private void sendYzm(final String phoneNum)
	{
		String url = Confign.urlTop + "login/sendBindSms?phone=" + phoneNum;

		XUtils.addDialogSend(BindPhoneActivity.this, url, "正在发送验证码...", true, false, new XUtilsResult()
		{

			@Override
			public void onResult(String rel)
			{
				if (rel != null)
				{
					try
					{
						JSONObject obj = new JSONObject(rel);
						if (obj != null)
						{
							// Code "400" shows the server's data text in a dialog, and confirming
							// it clears the phone field so a number must be typed again.
							if (TextUtils.equals(obj.getString("code"), "400"))
							{
								AlertDialog dialog = new AlertDialog.Builder(BindPhoneActivity.this).setTitle("提示").setMessage(obj.getString("data")).setNegativeButton("确定", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface arg0, int arg1)
									{
										phone.setText("");
									}
								}).create();
								dialog.show();
							} else if (obj.getString("code").equals("200"))
							{
								// Trace: time starts at 120, and the first run after 1 ms shows
								// 119. Each later run, one second apart, shows one less, until the
								// run that reaches -1 re-enables the button about 120 seconds
								// later.
								time = 2 * 60;
								send.setEnabled(false);
								handler.postDelayed(runnable, 1);
							}
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Seconds left in the resend countdown; sendYzm sets it and only the runnable counts it down.
	 */
	private int time;
	private Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			time--;
			if (time < 0)
			{
				send.setEnabled(true);
				send.setText("重新发送");
			} else
			{
				send.setText("重新发送" + "(" + time + ")");
				handler.postDelayed(this, 1000);
			}
		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The countdown stops with the screen.
		handler.removeCallbacks(runnable);
	}

	/**
	 * UTF-8 is a charset every Java platform must support, so the IllegalStateException branch is
	 * not expected to run.
	 */
	private static String encodeParam(String value)
	{
		try
		{
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 验证手机格式
	 */
	private boolean isMobileNO(String mobiles)
	{
		// Accepts exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits; any
		// other length or leading pair fails.
		String telRegex = "^((1[3-9][0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
		return mobiles.matches(telRegex);
	}

}
