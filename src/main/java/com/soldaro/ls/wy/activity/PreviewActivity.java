/*
 * Shows a read-only preview of four term lists passed in the launching Intent, then saves the
 * Intent's parameter map to the Intent's url when the save button is tapped. init splits the dy,
 * gjc, qxx and pc extras on single spaces and hides a section whose first term is blank. It writes
 * a list with more than one element into its wrapping layout as "( first 或 second … )".
 * toAddSubmit bumps the shared Constants counter and sends params. It closes with result code 9
 * when the reply code is "200". It then calls initCustom, which refetches the child list and
 * overwrites Constants.subjectChildCont with the real count.
 */
package com.soldaro.ls.wy.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.Constants;
import com.soldaro.ls.dzhtt.util.LogUtils;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.ToastUtil;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;
import com.soldaro.ls.dzhtt.view.AutoNextLineLinearlayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PreviewActivity extends AllNavFragActivity {
	private SharedPreXML xml = SharedPreXML.getInstance();
	private AutoNextLineLinearlayout dyAutoNextLineLinearlayout;
	private AutoNextLineLinearlayout gjcAutoNextLineLinearlayout;
	private AutoNextLineLinearlayout qxxAutoNextLineLinearlayout;
	private AutoNextLineLinearlayout pcAutoNextLineLinearlayout;
	private TextView and1, and2;
	private View gjcLinear, qxxLinear, pcLinear;
	/**
	 * Holds the progress dialog returned by XUtils.addDialogSend; the request callback dismisses
	 * it.
	 */
	private ProgressDialog dialog;
	private Button nextButton;
	/**
	 * Request parameters taken from the Intent extra "map" and sent unchanged by toAddSubmit.
	 */
	private Map<String, String> params;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithBack(R.layout.preview, "舆情预览");
		dyAutoNextLineLinearlayout = (AutoNextLineLinearlayout) findViewById(R.id.dy);
		gjcAutoNextLineLinearlayout = (AutoNextLineLinearlayout) findViewById(R.id.gjc);
		qxxAutoNextLineLinearlayout = (AutoNextLineLinearlayout) findViewById(R.id.qxx);
		pcAutoNextLineLinearlayout = (AutoNextLineLinearlayout) findViewById(R.id.pc);
		and1 = (TextView) findViewById(R.id.and1);
		and2 = (TextView) findViewById(R.id.and2);
		gjcLinear = findViewById(R.id.gjcLinear);
		qxxLinear = findViewById(R.id.qxxLinear);
		pcLinear = findViewById(R.id.pcLinear);
		nextButton = (Button) findViewById(R.id.nav_move);
		nextButton.setText("保存");
		nextButton.setVisibility(View.VISIBLE);
		init();
	}

	private void init() {
		final Intent intent = getIntent();
		// The extra must be a HashMap or the cast throws; each string extra below must be present
		// too, since trim on a null from getStringExtra throws.
		params = (HashMap<String, String>) intent.getSerializableExtra("map");
		// Example: " a b " trims to "a b" and splits to ["a","b"]; an empty extra gives [""],
		// length 1, which the blank check below catches; "a  b" gives ["a","","b"] and the loops
		// skip the empty middle element.
		String dy[] = intent.getStringExtra("dy").trim().split(" ");
		String gjc[] = intent.getStringExtra("gjc").trim().split(" ");
		String qxx[] = intent.getStringExtra("qxx").trim().split(" ");
		String pc[] = intent.getStringExtra("pc").trim().split(" ");
		TextView textView;
		TextView textView2;
		LayoutInflater inflater = LayoutInflater.from(this);
		// The dy section hides its term layout itself, while the other three hide their enclosing
		// row views.
		if (dy.length == 0 || "".equals(dy[0].trim())) {
			dyAutoNextLineLinearlayout.setVisibility(View.GONE);
		} else {
			// The opening parenthesis appears only for two or more elements; the closing one below
			// uses the same condition, so the pair always balances.
			if (dy.length > 1) {
				textView2 = new TextView(this);
				textView2.setText("(");
				textView2.setPadding(2, 0, 0, 0);
				textView2.setTextColor(getResources().getColor(R.color.text_9));
				dyAutoNextLineLinearlayout.addView(textView2);
			}
			textView = (TextView) inflater.inflate(R.layout.preview_item, null);
			textView.setText(dy[0]);
			dyAutoNextLineLinearlayout.addView(textView);
		}
		if (gjc.length == 0 || "".equals(gjc[0].trim())) {
			gjcLinear.setVisibility(View.GONE);
		} else {
			if (gjc.length > 1) {
				textView2 = new TextView(this);
				textView2.setText("(");
				textView2.setTextColor(getResources().getColor(R.color.text_9));
				gjcAutoNextLineLinearlayout.addView(textView2);
			}
			textView = (TextView) inflater.inflate(R.layout.preview_item, null);
			textView.setText(gjc[0]);
			gjcAutoNextLineLinearlayout.addView(textView);
		}
		if (qxx.length == 0 || "".equals(qxx[0].trim())) {
			qxxLinear.setVisibility(View.GONE);
		} else {
			if (qxx.length > 1) {
				textView2 = new TextView(this);
				textView2.setText("(");
				textView2.setTextColor(getResources().getColor(R.color.text_9));
				qxxAutoNextLineLinearlayout.addView(textView2);
			}
			textView = (TextView) inflater.inflate(R.layout.preview_item, null);
			textView.setText(qxx[0]);
			qxxAutoNextLineLinearlayout.addView(textView);
		}
		if (pc.length == 0 || "".equals(pc[0].trim())) {
			pcLinear.setVisibility(View.GONE);
		} else {
			if (pc.length > 1) {
				textView2 = new TextView(this);
				textView2.setText("(");
				textView2.setPadding(2, 0, 0, 0);
				textView2.setTextColor(getResources().getColor(R.color.text_9));
				pcAutoNextLineLinearlayout.addView(textView2);
			}
			textView = (TextView) inflater.inflate(R.layout.preview_item, null);
			// Terms in the pc section are drawn in the red text colour, here and in its loop
			// below.
			textView.setTextColor(getResources().getColor(R.color.textred));
			textView.setText(pc[0]);
			pcAutoNextLineLinearlayout.addView(textView);
		}
		// Starts at 1 because element 0 was added above; each later non-blank term gets a "或"
		// separator before it.
		for (int i = 1; i < dy.length; i++) {
			if (!"".equals(dy[i].trim())) {
				textView2 = new TextView(this);
				textView2.setText("或");
				textView2.setTextColor(getResources().getColor(R.color.text_9));
				dyAutoNextLineLinearlayout.addView(textView2);

				textView = (TextView) inflater
						.inflate(R.layout.preview_item, null);
				textView.setText(dy[i]);
				dyAutoNextLineLinearlayout.addView(textView);
			}
		}
		// Drop the leading "and" labels when the preceding parts are empty
		if (dy.length == 0 || "".equals(dy[0].trim())) {
			gjcAutoNextLineLinearlayout.removeView(and1);
			// and2 is removed only when dy and gjc are both blank; with only dy blank it stays
			// between the gjc and qxx rows.
			if (gjc.length == 0 || "".equals(gjc[0].trim())) {
				qxxAutoNextLineLinearlayout.removeView(and2);
			}
		}
		for (int i = 1; i < gjc.length; i++) {
			if (!"".equals(gjc[i].trim())) {
				textView2 = new TextView(this);
				textView2.setText("或");
				textView2.setTextColor(getResources().getColor(R.color.text_9));
				gjcAutoNextLineLinearlayout.addView(textView2);

				textView = (TextView) inflater
						.inflate(R.layout.preview_item, null);
				textView.setText(gjc[i]);
				gjcAutoNextLineLinearlayout.addView(textView);
			}
		}
		for (int i = 1; i < qxx.length; i++) {
			if (!"".equals(qxx[i].trim())) {
				textView2 = new TextView(this);
				textView2.setText("或");
				textView2.setTextColor(getResources().getColor(R.color.text_9));
				qxxAutoNextLineLinearlayout.addView(textView2);

				textView = (TextView) inflater
						.inflate(R.layout.preview_item, null);
				textView.setText(qxx[i]);
				qxxAutoNextLineLinearlayout.addView(textView);
			}
		}
		for (int i = 1; i < pc.length; i++) {
			if (!"".equals(pc[i].trim())) {
				textView2 = new TextView(this);
				textView2.setText("或");
				textView2.setTextColor(getResources().getColor(R.color.text_9));
				pcAutoNextLineLinearlayout.addView(textView2);

				textView = (TextView) inflater
						.inflate(R.layout.preview_item, null);
				textView.setText(pc[i]);
				textView.setTextColor(getResources().getColor(R.color.textred));
				pcAutoNextLineLinearlayout.addView(textView);
			}
		}
		// Closing parentheses are added after every loop has run so they land after the last term
		// of each section.
		if (dy.length > 1) {
			if (!"".equals(dy[0].trim())) {
				textView2 = new TextView(this);
				textView2.setText(")");
				textView2.setTextColor(getResources().getColor(R.color.text_9));
				dyAutoNextLineLinearlayout.addView(textView2);
			}
		}
		if (gjc.length > 1) {
			if (!"".equals(gjc[0].trim())) {
				textView2 = new TextView(this);
				textView2.setText(")");
				textView2.setTextColor(getResources().getColor(R.color.text_9));
				gjcAutoNextLineLinearlayout.addView(textView2);
			}
		}
		if (qxx.length > 1) {
			if (!"".equals(qxx[0].trim())) {
				textView2 = new TextView(this);
				textView2.setText(")");
				textView2.setTextColor(getResources().getColor(R.color.text_9));
				qxxAutoNextLineLinearlayout.addView(textView2);
			}
		}
		if (pc.length > 1) {
			if (!"".equals(pc[0].trim())) {
				textView2 = new TextView(this);
				textView2.setText(")");
				textView2.setTextColor(getResources().getColor(R.color.text_9));
				pcAutoNextLineLinearlayout.addView(textView2);
			}
		}

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// url and type are read from the same Intent at click time; a missing type
				// defaults to 0.
				toAddSubmit(intent.getStringExtra("url"),
						intent.getIntExtra("type", 0));
			}

		});
	}

	/**
	 * 保存舆情信息
	 * */
	private void toAddSubmit(String url, int type) {
		// The counter and refresh flag change before the save reply arrives; initCustom later
		// overwrites the count when its own reply parses.
		Constants.subjectChildCont++;
		Constants.subjectChildRefresh = true;
		LogUtils.showLog(url);
		String msg = "";
		// Type 1 means add and type 2 means edit; any other value, including the default 0, leaves
		// the progress text empty.
		if (type == 1) {
			msg = "正在添加...";
		} else if (type == 2) {
			msg = "正在修改...";
		}
		dialog = XUtils.addDialogSend(params, this, url, "", msg, true, false,
				new XUtilsResult() {

					@Override
					public void onResult(String result) {
						// The dialog is dismissed before the result is checked; a null result
						// leaves the screen open with no message.
						dialog.dismiss();
						if (result != null) {
							try {
								JSONObject object = new JSONObject(result);
								if (object != null) {
									if (object.getString("code").equals("200")) {
										setResult(9);
										finish();
									} else if (object.getString("code")
											.equals("400")) {
										// On code "400" the fourth "&"-separated piece of data is
										// only logged; the user sees a fixed limit message.
										String name = object.getString("data")
												.split("&")[3];
										LogUtils.showLog(name);
										ToastUtil.popupMessage(
												PreviewActivity.this, "添加关键词个数已超出");
									} else {
										ToastUtil
												.popupMessage(
														PreviewActivity.this,
														object.getString("message"));
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
								ToastUtil.popupMessage(PreviewActivity.this,
										"解析失败");
							}
						}
					}
				});
		// Runs once addDialogSend returns, not from its callback.
		initCustom();
	}

	// Refresh the subject child count for the logged-in user
	private void initCustom() {
		// When no user is logged in nothing is fetched, and the count keeps the increment from
		// toAddSubmit.
		if (xml.getBoolean("isLogin")) {
			String url_nav = Confign.urlTop + "subject/findChildren?userId="
					+ xml.getString("userId") + "&machineCode="
					+ xml.getString("macid");
			LogUtils.showLog(url_nav);
			XUtils.addSend(PreviewActivity.this, url_nav, new XUtilsResult() {

				@Override
				public void onResult(String result) {
					if (result != null) {
						try {
							JSONObject obj = new JSONObject(result);
							if (obj != null) {
								// The count becomes the length of the data array, so an empty
								// array gives 0.
								if (obj.getJSONArray("data") != null
										&& obj.getJSONArray("data").length() != 0) {
									Constants.subjectChildCont = obj
											.getJSONArray("data").length();
								} else {
									Constants.subjectChildCont = 0;
								}
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
							// A parse failure, including a missing data array, leaves the count
							// unchanged and sets the refresh flag again.
							Constants.subjectChildRefresh = true;
						}
					}
				}
			});
		}
	}
}
