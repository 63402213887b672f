/*
 * Runs the account screen of the app: it switches between a logged-out and a logged-in layout
 * based on the stored "isLogin" flag, fills the header from values kept in SharedPreXML, and
 * fetches the daily check-in state and point balance over HTTP through XUtils.addSend. initView
 * must run first, because every other method touches the view fields it assigns. Taps on the menu
 * views all go through one listener that dispatches on the view's tag. Logging out clears stored
 * user values and any ShareSDK platform accounts before the logged-out layout is restored.
 */
package com.soldaro.ls.dzhtt.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.android.pushservice.PushManager;
import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.Constants;
import com.soldaro.ls.dzhtt.util.LogUtils;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.ToastUtil;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;
import com.soldaro.ls.dzhtt.view.CircleImageView1;
import com.soldaro.ls.wy.activity.AboutActivity;
import com.soldaro.ls.wy.activity.BindPhoneActivity;
import com.soldaro.ls.wy.activity.FeedbackActivity;
import com.soldaro.ls.wy.activity.HelpActivity;
import com.soldaro.ls.wy.activity.JFActivity;
import com.soldaro.ls.wy.activity.Login;
import com.soldaro.ls.wy.activity.R;
import com.soldaro.ls.wy.activity.SetActivity;
import com.soldaro.ls.wy.activity.TaocanActivity;
import com.soldaro.ls.wy.activity.WDShCActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PersonalFragment extends Fragment {

	private View unlogin;
	private SharedPreXML xml = SharedPreXML.getInstance();
	CircleImageView1 peopleUrl;

	TextView userName;
	TextView loginType;

	/**
	 * Starts at 2, which matches neither branch in getChecked, so the button text stays as laid
	 * out until a reply brings 0 or 1.
	 */
	private int isChecked = 2;
	private Button checkButton;
	private View login_after;
	private View imageview2;
	private View left_image_1;
	private View left_image_2;
	private View left_image_3;
	private View button4;
	private View button5;
	private View unloginbutton;
	private View unloginlinear;
	private TextView poinText;
	private TextView bindTextView;
	// Failed replies in a row for getChecked and getPoint; each is asked again at most three times.
	private int checkedRetries;
	private int pointRetries;

	@Override
	public View onCreateView(LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflating with a null parent means layout_* attributes on the root element are not
		// applied against the container.
		View view = inflater.inflate(R.layout.personal, null);
		return view;
	}

	private View left6;
	private View left7;
	private View left8;
	private View left_text_1;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// onResume follows this and calls initLogin, which sends the same points and check-in
		// requests again.
		initView(view);

	}

	/**
	 * Asks the server whether the user has checked in today, using the stored userId and macid.
	 * With code "200", data.isChecked of 1 marks the button as done, blocks clicks, sets
	 * Constants.pointsRefresh and reloads points; 0 only resets the label. A JSONException is
	 * printed and not retried.
	 */
	public void getChecked() {
		String url = Confign.urlTop + "points/findUserByUserId?userId="
				+ xml.getString("userId") + "&machineCode="
				+ xml.getString("macid");
		LogUtils.showLog("getinfo " + url);
		XUtils.addSend(getActivity(), url, new XUtilsResult() {

			@Override
			public void onResult(String result) {
				if (result != null) {
					JSONObject object;
					try {
						object = new JSONObject(result);
						if (object == null
								|| !TextUtils.equals(object.getString("code"),
										"200")) {
							// A reply without code "200" triggers another request at once, up to
							// three times in a row.
							if (checkedRetries++ < 3) {
								getChecked();
							}
						} else {
							// A success resets the counter, so a later run of failures again gets
							// three retries.
							checkedRetries = 0;
							if (object != null) {
								JSONObject obj = object.getJSONObject("data");
								isChecked = obj.getInt("isChecked");
								if (isChecked == 1) {
									checkButton.setText("已签到");
									checkButton.setClickable(false);
									Constants.pointsRefresh = true;
									getPoint();
								} else if (isChecked == 0) {
									checkButton.setText("签到");
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();

					}
				} else if (checkedRetries++ < 3) {
					getChecked();
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();

		initLogin();
	}

	/**
	 * Sets up the bind-phone label first, then loads the balance. Login type "5" hides the label.
	 * For other types it shows the stored phone, or, if none is stored, makes the label open
	 * BindPhoneActivity with request code 193.
	 */
	private void getPoint() {
		if ("5".equals(xml.getString("loginType"))) {
			bindTextView.setVisibility(View.GONE);
		} else {
			bindTextView.setVisibility(View.VISIBLE);
			// When a phone is stored, only the text changes; any click listener set earlier stays
			// in place.
			if (xml.getString("bindPhone") != null
					&& !"".equals(xml.getString("bindPhone").trim())) {
				bindTextView.setText(xml.getString("bindPhone"));
			} else {
				bindTextView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								BindPhoneActivity.class);
						startActivityForResult(intent, 193);
					}
				});
			}
		}
		String url2 = Confign.urlTop + "points/findPointsByUserId?userId="
				+ xml.getString("userId") + "&machineCode="
				+ xml.getString("macid");
		LogUtils.showLog(url2);

		XUtils.addSend(getActivity(), url2, new XUtilsResult() {

			@Override
			public void onResult(String result) {
				JSONObject object;
				try {
					if (result != null) {
						object = new JSONObject(result);
						if (object == null
								|| !TextUtils.equals(object.getString("code"),
										"200")) {
							// A reply without code "200" asks for the points again, up to three
							// times in a row.
							if (pointRetries++ < 3) {
								getPoint();
							}
						} else {
							pointRetries = 0;
							if (object != null) {
								// The phone is read from the top level of the reply, not from
								// "data", and it overrides what was taken from storage.
								if (object.has("bindPhone")
										&& !"".equals(object
												.getString("bindPhone"))) {
									bindTextView.setText(object
											.getString("bindPhone"));
									bindTextView.setOnClickListener(null);
								} else {
									bindTextView.setText("绑定手机号");
									bindTextView
											.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													Intent intent = new Intent(
															getActivity(),
															BindPhoneActivity.class);
													startActivityForResult(
															intent, 193);
												}
											});
								}

								JSONObject ob = object
										.getJSONObject("data");
								// The balance is shown and also saved under "points". unLoginAfter
								// sets that key to null on logout.
								String points = ob.getString("points");
								LogUtils.showLog(points);
								if (points != null) {
									poinText.setText(points);
									xml.setString("points", points);
								}
							}
						}
						// Reached for every reply that parses, including ones without code "200".
						// It is skipped when the reply is null or parsing throws.
						Constants.pointsRefresh = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Binds all views, gives each menu view a LeftClickListener, and installs the check-in
	 * handler. It then applies the current login state. The tags that leftClick switches on come
	 * from the layout, not from this code.
	 */
	public void initView(View view) {
		unloginlinear = view.findViewById(R.id.unloginlinear);
		left_image_1 = view.findViewById(R.id.left_image_1);
		left_text_1 = view.findViewById(R.id.left_text_1);

		unlogin = view.findViewById(R.id.unlogin);
		unloginbutton = view.findViewById(R.id.unloginbutton);
		login_after = view.findViewById(R.id.login_after);

		imageview2 = view.findViewById(R.id.imageview2);
		left_image_2 = view.findViewById(R.id.left_image_2);
		left_image_3 = view.findViewById(R.id.left_image_3);

		button4 = view.findViewById(R.id.button4);
		button5 = view.findViewById(R.id.button5);
		left6 = view.findViewById(R.id.left6);
		;
		left7 = view.findViewById(R.id.left7);
		left8 = view.findViewById(R.id.left8);
		peopleUrl = (CircleImageView1) view.findViewById(R.id.peopleUrl);
		bindTextView = (TextView) view.findViewById(R.id.bind);
		checkButton=(Button) view.findViewById(R.id.check);
		userName = (TextView) view.findViewById(R.id.userName);
		loginType = (TextView) view.findViewById(R.id.loginType);
		poinText = (TextView) view.findViewById(R.id.pointsText);

		view.findViewById(R.id.r1).setOnClickListener(new LeftClickListener());

		view.findViewById(R.id.r2).setOnClickListener(new LeftClickListener());
		view.findViewById(R.id.r3).setOnClickListener(new LeftClickListener());
		view.findViewById(R.id.r4).setOnClickListener(new LeftClickListener());
		view.findViewById(R.id.r5).setOnClickListener(new LeftClickListener());
		view.findViewById(R.id.r6).setOnClickListener(new LeftClickListener());
		view.findViewById(R.id.r7).setOnClickListener(new LeftClickListener());

		unloginbutton.setOnClickListener(new LeftClickListener());

		left_image_1.setOnClickListener(new LeftClickListener());
		left_text_1.setOnClickListener(new LeftClickListener());
		unlogin.setOnClickListener(new LeftClickListener());

		imageview2.setOnClickListener(new LeftClickListener());
		left_image_2.setOnClickListener(new LeftClickListener());
		left_image_3.setOnClickListener(new LeftClickListener());

		button4.setOnClickListener(new LeftClickListener());
		button5.setOnClickListener(new LeftClickListener());
		left6.setOnClickListener(new LeftClickListener());
		left7.setOnClickListener(new LeftClickListener());
		left8.setOnClickListener(new LeftClickListener());

		if ("5".equals(xml.getString("loginType"))) {
			bindTextView.setVisibility(View.GONE);
			bindTextView.setText("绑定手机号");
		}

		// A code "200" reply whose data is "签到成功" marks the button as done and reloads points.
		// Other "200" data shows a failure toast, and any other code just reloads points. This
		// path disables the button with setEnabled, whereas getChecked uses setClickable;
		// clearUser undoes both.
		checkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String url = Confign.urlTop + "points/checkIn?userId="
						+ xml.getString("userId");

				LogUtils.showLog(url);

				XUtils.addSend(getActivity(), url, new XUtilsResult() {
					@Override
					public void onResult(String result) {
						if (result != null) {
							JSONObject object;
							try {
								object = new JSONObject(result);
								if (object == null) {
									getPoint();
								} else {

									if (object.getString("code").equals("200")) {
										String infoString = object
												.getString("data");
										if ("签到成功".equals(infoString)) {
											checkButton.setText("已签到");
											checkButton.setEnabled(false);
											getPoint();
										} else {
											ToastUtil.popupMessage(
													getActivity(), "签到失败，请稍后重试");
										}
									} else {
										getPoint();
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}
		});

		if (xml.getBoolean("isLogin")) {
			loginAfter();
			getPoint();
			getChecked();
		} else {
			unLogin();
		}
	}

	/**
	 * Repeats the login branch from the end of initView, so header, points and check-in state are
	 * refreshed each time the fragment resumes, for example after returning from Login.
	 */
	private void initLogin() {
		if (xml.getBoolean("isLogin")) {
			loginAfter();
			getPoint();
			getChecked();
		} else {
			unLogin();
		}
	}

	/**
	 * Every view wired to LeftClickListener needs a numeric tag: a missing tag makes toString
	 * throw, and a non-numeric one makes parseInt throw. Tags 2 and 3 require a login, 4 to 8 open
	 * their screens directly, and unknown numbers do nothing.
	 */
	public void leftClick(View view) {

		int tag = Integer.parseInt(view.getTag().toString());

		switch (tag) {
		case 1:
			toLogin("2");
			break;
		case 2:
			openLogin(TaocanActivity.class);
			break;
		case 3:
			openLogin(WDShCActivity.class);
			break;
		case 4:
			Intent intent = new Intent(getActivity(), FeedbackActivity.class);
			startActivityForResult(intent, 0);
			break;
		case 5:
			Intent intent2 = new Intent(getActivity(), JFActivity.class);
			startActivityForResult(intent2, 0);
			break;
		case 6:
			startActivity(new Intent(getActivity(), HelpActivity.class));
			break;
		case 7:
			Intent intent3 = new Intent(getActivity(), SetActivity.class);
			startActivity(intent3);
			break;
		case 8:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		case 99:
			if (xml.getBoolean("isLogin")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("提示");
				builder.setMessage("确定退出登录？");
				// The negative button carries the confirm label and performs the logout. The
				// positive button, labelled cancel, has no listener and only closes the dialog.
				builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						unLoginAfter();
					}
				});
				builder.setPositiveButton("取消", null);
				builder.create().show();
			} else {
				toLogin("2");
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Every caller here passes "2" as the type extra. Request code 0 brings the result back to
	 * onActivityResult, where 999 refreshes the header.
	 */
	private void toLogin(String type) {
		Intent intent = new Intent(getActivity(), Login.class);
		intent.putExtra("type", type);
		startActivityForResult(intent, 0);
	}

	/**
	 * When not logged in, it shows a toast and opens Login instead of the requested screen.
	 */
	private void openLogin(Class activityClass) {
		if (!xml.getBoolean("isLogin")) {

			ToastUtil.popupMessage(getActivity(), "您还没有登录，请先登录...");
			toLogin("2");
		} else {
			Intent intent = new Intent(getActivity(), activityClass);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * For each ShareSDK platform that still holds a valid authorization, it removes the account
	 * and the authorization cookies, so the next third-party login starts fresh.
	 */
	private void removeUser() {
		Platform[] weibos = ShareSDK.getPlatformList(getActivity());
		for (Platform weibo : weibos) {
			if (weibo.isValid()) {
				weibo.SSOSetting(true);
				weibo.removeAccount(true);
				ShareSDK.removeCookieOnAuthorize(true);
			}
		}
	}

	/**
	 * Checks isLogin again itself, so callers such as onActivityResult and onHiddenChanged may
	 * call it without checking. The avatar URL is loaded by xUtils, with left_btn1 shown while
	 * loading and on failure.
	 */
	private void loginAfter() {
		if (xml.getBoolean("isLogin")) {
			unloginlinear.setVisibility(View.GONE);
			left_image_1.setVisibility(View.GONE);
			unlogin.setVisibility(View.VISIBLE);
			login_after.setVisibility(View.VISIBLE);
			userName.setText(xml.getString("loginName"));
			loginType.setText(getLoginType());
			ImageOptions options = new ImageOptions.Builder()
					// 设置加载失败后的图片
					.setFailureDrawableId(R.drawable.left_btn1)
					// 设置加载过程中的图片
					.setLoadingDrawableId(R.drawable.left_btn1)
					.build();
			x.image().bind(peopleUrl, xml.getString("peopleUrl"), options);
		}
	}

	/**
	 * Maps the stored login type code to a label, for example "6" gives "QQ". Code "4", a missing
	 * value or any other value gives an empty string.
	 */
	private String getLoginType() {
		String loginType = xml.getString("loginType");
		return "1".equals(loginType) ? "腾讯微博"
				: "2".equals(loginType) ? "新浪微博" : "3".equals(loginType) ? "微信"
						: "5".equals(loginType) ? "手机登录" : "6".equals(loginType) ? "QQ"
								: "";
	}

	/**
	 * Clears the account before touching the UI: platform accounts, the login and purchase flags,
	 * points, name, avatar and phone. userId is then reset to the value stored under "userIdCopy".
	 * unLogin runs last, so the screen shows the logged-out layout.
	 */
	public void unLoginAfter() {
		removeUser();
		xml.setBoolean("isLogin", false);
		xml.setBoolean("isBuy", false);
		xml.setString("points", null);
		xml.removeTag("loginName", "peopleUrl");
		xml.setString("bindPhone", null);
		xml.setString("userId", xml.getString("userIdCopy"));
		PushManager.listTags(getActivity().getApplicationContext());
		unLogin();
	}

	/**
	 * unlogin becomes INVISIBLE rather than GONE, so it keeps its space in the layout while
	 * login_after is removed.
	 */
	public void unLogin() {
		unloginlinear.setVisibility(View.VISIBLE);
		left_image_1.setVisibility(View.VISIBLE);
		unlogin.setVisibility(View.INVISIBLE);
		login_after.setVisibility(View.GONE);
		clearUser();
	}

	/**
	 * Handles show and hide switches that do not pass through onResume. It refreshes only the
	 * header, and only when Constants.newLogin is set; points are not reloaded here.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if (xml.getBoolean("isLogin") && Constants.newLogin) {
				loginAfter();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 999 means a login finished, so the logged-in header is filled in. Code 88 is
		// ignored on purpose; 99 is the bound phone that BindPhoneActivity returns.
		if (resultCode == 999) {
			loginAfter();
		} else if (resultCode == 88) {
			// do nothing;
		} else if (resultCode == 99) {
			// Requires data to be non-null, with the number under "phone"; clearing the listener
			// stops the label from opening the bind screen again.
			bindTextView.setText(data.getStringExtra("phone"));
			bindTextView.setOnClickListener(null);
		}
	}

	/**
	 * Resets both the enabled and the clickable state, because the check-in handler and getChecked
	 * each block the button in a different way. The bind label and the avatar are left unchanged.
	 */
	private void clearUser() {
		checkButton.setText("签到");
		checkButton.setEnabled(true);
		checkButton.setClickable(true);
		userName.setText("");
		loginType.setText("");
		poinText.setText("");
	}

	/**
	 * Holds no state; each view gets its own instance, and every one forwards to leftClick.
	 */
	class LeftClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			leftClick(view);
		}
	}

}
