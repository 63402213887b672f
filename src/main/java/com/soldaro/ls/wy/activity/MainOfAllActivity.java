/*
 * Hosts a four-tab main screen (home, custom, warning, personal) whose fragments share one
 * container. Each tab click blackens all tab icons and hides every created fragment, then reddens
 * the chosen tab and adds or shows its fragment in one transaction. On creation it also probes
 * connectivity, offering retry or exit on failure. For a logged-in user it also fetches two lists
 * and stores their lengths in static counters on Constants. An incoming intent with value 210
 * under key "210" clears login state and asks the user to log in again, and back must be pressed
 * twice within two seconds to finish.
 */
package com.soldaro.ls.wy.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.fragment.CustomFragment;
import com.soldaro.ls.dzhtt.fragment.HomeFragment;
import com.soldaro.ls.dzhtt.fragment.PersonalFragment;
import com.soldaro.ls.dzhtt.fragment.WarningFragment;
import com.soldaro.ls.dzhtt.util.Constants;
import com.soldaro.ls.dzhtt.util.LogUtils;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MainOfAllActivity extends FragmentActivity implements
		View.OnClickListener {
	private LinearLayout mTabYujing;
	private LinearLayout mTabHome;
	private LinearLayout mTabCustom;
	private LinearLayout mTabWode; // 四个Tab对应的布局

	private WarningFragment mWarningFragment;
	private HomeFragment mHomeFragment; // 四个Tab对应的Fragment
	private CustomFragment mCustomFragment;
	private PersonalFragment mPersonalFragment;

	/**
	 * Static, so these hold the views of whichever instance of this activity last ran initViews.
	 */
	public static FrameLayout frameLayout;
	public static LinearLayout tabLinearLayout;
	private FragmentManager fragmentManager;

	/**
	 * Time in milliseconds of the last back press that showed the exit hint; it starts at 0, so
	 * the first press always shows the hint.
	 */
	private long mExitTime;

	/**
	 * Preference store read for login state, userId and macid, and written by unloginafter.
	 */
	private SharedPreXML xml = SharedPreXML.getInstance();

	// 1 while the "logged in elsewhere" dialog is showing
	private int kickedOut = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_of_all);

		// Must run before setTabSelection, because resetBtn and the tab highlighting read the tab
		// views found here.
		initViews();// 初始化控件

		fragmentManager = getSupportFragmentManager();
		// A recreated activity gets its tabs' fragments back from the manager, under the tags
		// setTabSelection adds them with, so they are shown and hidden rather than added again.
		mHomeFragment = (HomeFragment) fragmentManager.findFragmentByTag("0");
		mCustomFragment = (CustomFragment) fragmentManager.findFragmentByTag("1");
		mWarningFragment = (WarningFragment) fragmentManager.findFragmentByTag("2");
		mPersonalFragment = (PersonalFragment) fragmentManager.findFragmentByTag("3");
		// Restored fragments are hidden by hideFragments here, so only home is visible after the
		// first commit.
		setTabSelection(0);

		// Both calls only start requests; their results arrive later through callbacks, in no
		// fixed order.
		testWeb();
		initCustom();

	}

	private void initViews() {

		frameLayout = (FrameLayout) findViewById(R.id.fragment_pop);
		tabLinearLayout = (LinearLayout) findViewById(R.id.linearLayout1);
		mTabHome = (LinearLayout) findViewById(R.id.home);
		mTabCustom = (LinearLayout) findViewById(R.id.custom);
		mTabYujing = (LinearLayout) findViewById(R.id.yujing);
		mTabWode = (LinearLayout) findViewById(R.id.wode);
		mTabHome.setOnClickListener(this);
		mTabCustom.setOnClickListener(this);
		mTabYujing.setOnClickListener(this);
		mTabWode.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Maps each tab layout to an index 0 to 3, which is also the tag its fragment is added
		// under.
		switch (v.getId()) {
		case R.id.home:
			setTabSelection(0);
			break;
		case R.id.custom:
			setTabSelection(1);
			break;
		case R.id.yujing:
			setTabSelection(2);
			break;
		case R.id.wode:
			setTabSelection(3);
			break;
		}
	}

	/**
	 * Order matters: resetBtn blackens all four tabs before the chosen one turns red, and every
	 * existing fragment is hidden before the chosen one is added or shown, so exactly that one is
	 * visible after commit. Each fragment is created on its first selection and kept for later
	 * shows. Constants.isCustom becomes true only for index 1. An index outside 0 to 3 leaves
	 * every tab black and every fragment hidden.
	 */
	@SuppressLint("NewApi")
	private void setTabSelection(int index) {
		// 重置按钮即清除所有选中状態，并将所有图标变黑
		resetBtn();
		// 开启一个Fragment事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 隐藏所有Fragment
		hideFragments(transaction);
		switch (index) {
		case 0:
			// 将“首页”图标换成红色，字体颜色变为红色
			((ImageView) mTabHome.findViewById(R.id.imageView1))
					.setImageResource(R.drawable.home_red);
			((TextView) mTabHome.findViewById(R.id.textView1))
					.setTextColor(this.getResources().getColor(
							R.color.textred));
			// 如果Fragment没有实例化，调用add方法，添加到fragment容器中
			if (mHomeFragment == null) {
				mHomeFragment = new HomeFragment();
				transaction.add(R.id.id_content, mHomeFragment, "0");
			} else {
				transaction.show(mHomeFragment);
			}
			Constants.isCustom = false;
			break;
		case 1:
			((ImageView) mTabCustom.findViewById(R.id.imageView2))
					.setImageResource(R.drawable.dingzhi_red);
			((TextView) mTabCustom.findViewById(R.id.textView2))
					.setTextColor(this.getResources().getColor(
							R.color.textred));

			if (mCustomFragment == null) {
				mCustomFragment = new CustomFragment();
				transaction.add(R.id.id_content, mCustomFragment, "1");
			} else {
				transaction.show(mCustomFragment);
			}
			Constants.isCustom = true;
			break;
		case 2:
			((ImageView) mTabYujing.findViewById(R.id.imageView3))
					.setImageResource(R.drawable.yujing_red);
			((TextView) mTabYujing.findViewById(R.id.textView3))
					.setTextColor(this.getResources().getColor(
							R.color.textred));

			if (mWarningFragment == null) {
				mWarningFragment = WarningFragment.newInstance();
				transaction.add(R.id.id_content, mWarningFragment, "2");
			} else {
				transaction.show(mWarningFragment);
			}
			Constants.isCustom = false;
			break;
		case 3:
			((ImageView) mTabWode.findViewById(R.id.imageView4))
					.setImageResource(R.drawable.wode_red);
			((TextView) mTabWode.findViewById(R.id.textView4))
					.setTextColor(this.getResources().getColor(
							R.color.textred));
			if (mPersonalFragment == null) {
				mPersonalFragment = new PersonalFragment();
				transaction.add(R.id.id_content, mPersonalFragment, "3");
			} else {
				transaction.show(mPersonalFragment);
			}
			Constants.isCustom = false;
			break;
		default:
			break;
		}
		// The hides and the add or show are committed together, so the tab switch is applied as
		// one step.
		transaction.commit();// 提交事务
	}

	// 重置按钮即清除所有选中状態，并将所有图标变黑.
	private void resetBtn() {
		((ImageView) mTabHome.findViewById(R.id.imageView1))
				.setImageResource(R.drawable.home);
		((ImageView) mTabCustom.findViewById(R.id.imageView2))
				.setImageResource(R.drawable.dingzhi);
		((ImageView) mTabYujing.findViewById(R.id.imageView3))
				.setImageResource(R.drawable.yujing);
		((ImageView) mTabWode.findViewById(R.id.imageView4))
				.setImageResource(R.drawable.wode);

		((TextView) mTabHome.findViewById(R.id.textView1)).setTextColor(this
				.getResources().getColor(R.color.textblack));
		((TextView) mTabCustom.findViewById(R.id.textView2)).setTextColor(this
				.getResources().getColor(R.color.textblack));
		((TextView) mTabYujing.findViewById(R.id.textView3)).setTextColor(this
				.getResources().getColor(R.color.textblack));
		((TextView) mTabWode.findViewById(R.id.textView4)).setTextColor(this
				.getResources().getColor(R.color.textblack));

	}

	/**
	 * A null field means that tab's fragment was never added or restored, so there is nothing to
	 * hide.
	 */
	@SuppressLint("NewApi")
	private void hideFragments(FragmentTransaction transaction) {
		if (mHomeFragment != null) {
			transaction.hide(mHomeFragment);
		}
		if (mCustomFragment != null) {
			transaction.hide(mCustomFragment);
		}
		if (mWarningFragment != null) {
			transaction.hide(mWarningFragment);
		}
		if (mPersonalFragment != null) {
			transaction.hide(mPersonalFragment);
		}
	}

	/**
	 * Runs only when isLogin is true. Both URLs carry userId and macid from preferences, and each
	 * response is handled in its own XUtilsResult callback.
	 */
	private void initCustom() {
		if (xml.getBoolean("isLogin")) {

			String url_nav = Confign.urlTop + "subject/findChildren?userId="
					+ xml.getString("userId") + "&machineCode="
					+ xml.getString("macid");

			LogUtils.showLog("url_nav!!!!     " + url_nav);
			XUtils.addSend(this, url_nav, new XUtilsResult() {
				@Override
				public void onResult(String result) {
					if (result != null) {
						JSONObject obj;
						try {
							obj = new JSONObject(result);
							if (obj != null) {
								if (obj.getJSONArray("data") == null
										|| obj.getJSONArray("data").length() == 0) {
									// Here "data" is itself the array; its length becomes the
									// count, so three subjects give 3 and an empty array gives 0.
									Constants.subjectChildCont = 0;

								} else {
									Constants.subjectChildCont = obj
											.getJSONArray("data").length();

								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// On a parse failure the count keeps its previous value and only the
							// refresh flag is raised.
							Constants.subjectChildRefresh = true;
						}
					}
				}
			});

			// Requests the first page with a page size of 1000, so the stored count covers at most
			// that one page.
			String url = Confign.urlTop + "topic/listTopic?userId="
					+ xml.getString("userId") + "&machineCode="
					+ xml.getString("macid") + "&pageSize=" + 1000
					+ "&pageNo=" + 1;
			LogUtils.showLog(url);
			XUtils.addSend(this, url, new XUtilsResult() {

				@Override
				public void onResult(String result) {

					if (result != null) {
						JSONObject obj;
						try {
							obj = new JSONObject(result);
							if (obj != null) {
								// Unlike the subject response, the topics sit in a "list" array
								// nested inside the "data" object.
								JSONArray array = obj.getJSONObject("data")
										.getJSONArray("list");
								if (array == null || array.length() == 0) {
									Constants.topicChildCont = 0;
								} else {
									Constants.topicChildCont = array.length();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Constants.topicChildRefresh = true;
						}
					}

				}
			});

		}
	}

	// 检查网络是否可用，失败时提示重试或退出
	private void testWeb() {
		// The probe address comes from the system property "probeUrl" when set; only failure
		// matters, since the success body is ignored.
		String url = System.getProperty("probeUrl", "http://www.lidroid.com");
		RequestParams params = new RequestParams(url);
		x.http().get(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String result) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// The dialog cannot be dismissed by tapping outside or pressing back, so the user
				// must choose: retry sends a fresh probe, which shows another dialog if it also
				// fails, and exit finishes the activity.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MainOfAllActivity.this);
				builder.setTitle("提示")
						.setMessage("请确保您的网络已连接")
						.setCancelable(false)
						.setPositiveButton("确认",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {
										testWeb();
									}
								})
						.setNegativeButton("退出",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialogInterface,
											int i) {

										finish();
									}
								});

				AlertDialog alertDialog = builder.create();
				alertDialog.show();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intents without this extra read the default 0 and are ignored.
		int loginOut = intent.getIntExtra("210", 0);
		if (loginOut == 210) {
			// kickedOut stops a second dialog from stacking while one is showing; each button sets
			// it back to 0.
			if (kickedOut == 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("提示");
				builder.setMessage("您的账号已在其他手机登录,请重新登录！");
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								kickedOut = 0;
								Intent intent = new Intent(
										MainOfAllActivity.this, Login.class);
								// Opens the login screen with request code 0.
								startActivityForResult(intent, 0);// 跳到登陆页面

							}
						});
				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								kickedOut = 0;
							}
						});
				builder.setCancelable(false);
				builder.create().show();

				// Login state is cleared as soon as the dialog appears, not when a button is
				// pressed, so it is gone even if the user cancels.
				unloginafter();
				kickedOut = 1;
			}
		}
	}

	/**
	 * Delegates to the personal fragment's unLoginAfter when that fragment exists. Otherwise it
	 * clears the preferences directly: the login and purchase flags become false, points and
	 * bindPhone become null, loginName and peopleUrl are removed, and userId is restored from
	 * userIdCopy.
	 */
	private void unloginafter() {
		if (mPersonalFragment != null) {
			mPersonalFragment.unLoginAfter();
		} else {
			xml.setBoolean("isLogin", false);
			xml.setBoolean("isBuy", false);
			xml.setString("points", null);
			xml.removeTag("loginName", "peopleUrl");
			xml.setString("bindPhone", null);
			xml.setString("userId", xml.getString("userIdCopy"));
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here, so the framework's default back handling never runs; other keys
		// go to the superclass.
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) { /* 表示按返回键 时的操作 */
			// Example: a press at 10000 ms with mExitTime 0 shows the hint and stores 10000. A
			// press at 11500 gives 1500, which is within 2000, so the activity finishes. A press
			// at 12500 instead gives 2500 and shows the hint again.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
				mExitTime = System.currentTimeMillis();
			} else {

				finish();
				// Marks the topic count for refresh as the activity finishes.
				Constants.topicChildRefresh = true;
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
