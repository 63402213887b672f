/*
 * Previews a topic before it is saved. Four space-separated term strings from the intent (dy, gjc,
 * event, pc) are each laid out as inflated term views in a wrapping layout. Within a group the
 * terms are joined by "或" and wrapped in brackets when the split gives more than one entry. Empty
 * groups are hidden, and the views and1 and and2 are removed when every group before them is
 * empty. The save button sends the parameter map from the intent to the intent's url. On a "200"
 * reply it returns result code 9 and closes.
 */
package com.soldaro.ls.wy.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldaro.ls.R;
import com.soldaro.ls.dzhtt.util.Constants;
import com.soldaro.ls.dzhtt.util.LogUtils;
import com.soldaro.ls.dzhtt.util.ToastUtil;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;
import com.soldaro.ls.dzhtt.view.AutoNextLineLinearlayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ZTPreviewActivity extends AllNavFragActivity {
	private AutoNextLineLinearlayout dyAutoNextLineLinearlayout;
	private AutoNextLineLinearlayout gjcAutoNextLineLinearlayout;
	private AutoNextLineLinearlayout qxxAutoNextLineLinearlayout;
	private AutoNextLineLinearlayout pcAutoNextLineLinearlayout;
	private ProgressDialog dialog;
	/**
	 * Request parameters handed over by the caller as a HashMap, sent as they are by toAddSubmit.
	 */
	private Map<String, String> params;
	private Button nextButton;
	/**
	 * Views that sit inside the gjc and event layouts; init removes them depending on which
	 * earlier groups have terms.
	 */
	private TextView and1,and2;
	private View gjcLinear,qxxLinear,pcLinear;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithBack(R.layout.preview_zt, "专题预览");
		dyAutoNextLineLinearlayout = (AutoNextLineLinearlayout) findViewById(R.id.dy);
		gjcAutoNextLineLinearlayout = (AutoNextLineLinearlayout) findViewById(R.id.gjc);
		qxxAutoNextLineLinearlayout = (AutoNextLineLinearlayout) findViewById(R.id.qxx);
		pcAutoNextLineLinearlayout = (AutoNextLineLinearlayout) findViewById(R.id.pc);
		nextButton = (Button)findViewById(R.id.nav_move);
		nextButton.setText("保存");
		nextButton.setVisibility(View.VISIBLE);
		and1 = (TextView)findViewById(R.id.and1);
		and2 = (TextView)findViewById(R.id.and2);
		gjcLinear = findViewById(R.id.gjcLinear);
		qxxLinear = findViewById(R.id.qxxLinear);
		pcLinear = findViewById(R.id.pcLinear);

		init();
	}

	private void init() {
		Intent intent = getIntent();
		params = (HashMap<String, String>)intent.getSerializableExtra("map");
		String dy = intent.getStringExtra("dy");
		String gjc = intent.getStringExtra("gjc");
		String qxx = intent.getStringExtra("event");
		String pc = intent.getStringExtra("pc");
		// Splits on single spaces, so "a b" gives two terms. An empty string gives one empty
		// entry, which the checks below treat as an empty group. "a  b" gives an empty middle
		// entry, which the later loops skip.
		String[] dyStrings = dy.trim().split(" ");
		String[] gjcStrings = gjc.trim().split(" ");
		String[] qxxStrings = qxx.trim().split(" ");
		String[] pcStrings = pc.trim().split(" ");

		LayoutInflater inflater = LayoutInflater.from(this);
		// Each group is built in three passes: an opening "(" and the first term here, the
		// "或"-joined remaining terms in the loops below, then ")". For example, dy "A B" renders
		// as ( A 或 B ), while "A" alone renders with no brackets.
		if (dyStrings.length != 0 && !"".equals(dyStrings[0])) {
			if (dyStrings.length > 1){
				TextView textView = new TextView(this);
				textView.setText("(");
				textView.setTextColor(getResources().getColor(R.color.text_9));
				dyAutoNextLineLinearlayout.addView(textView);
			}
			TextView textView = (TextView) inflater.inflate(
					R.layout.preview_item, null);
			textView.setText(dyStrings[0]);
			dyAutoNextLineLinearlayout.addView(textView);
		} else {
			// For dy only the term layout is hidden; the other groups hide their whole row view.
			dyAutoNextLineLinearlayout.setVisibility(View.GONE);
		}

		if (gjcStrings.length != 0 && !"".equals(gjcStrings[0])) {
			if (gjcStrings.length > 1){
				TextView textView = new TextView(this);
				textView.setText("(");
				textView.setTextColor(getResources().getColor(R.color.text_9));
				gjcAutoNextLineLinearlayout.addView(textView);
			}
			TextView textView = (TextView) inflater.inflate(
					R.layout.preview_item, null);
			textView.setText(gjcStrings[0]);
			gjcAutoNextLineLinearlayout.addView(textView);
		} else {
			gjcLinear.setVisibility(View.GONE);
		}

		if (qxxStrings.length != 0 && !"".equals(qxxStrings[0])) {
			if (qxxStrings.length > 1){
				TextView textView = new TextView(this);
				textView.setText("(");
				textView.setTextColor(getResources().getColor(R.color.text_9));
				qxxAutoNextLineLinearlayout.addView(textView);
			}
			TextView textView = (TextView) inflater.inflate(
					R.layout.preview_item, null);
			textView.setText(qxxStrings[0]);
			qxxAutoNextLineLinearlayout.addView(textView);
		} else {
			qxxLinear.setVisibility(View.GONE);
		}

		if (pcStrings.length != 0 && !"".equals(pcStrings[0])) {
			if (pcStrings.length > 1){
				TextView textView = new TextView(this);
				textView.setText("(");
				textView.setTextColor(getResources().getColor(R.color.text_9));
				pcAutoNextLineLinearlayout.addView(textView);
			}
			TextView textView = (TextView) inflater.inflate(
					R.layout.preview_item, null);
			// pc terms are drawn in the textred colour, unlike the other groups.
			textView.setTextColor(getResources().getColor(R.color.textred));
			textView.setText(pcStrings[0]);
			pcAutoNextLineLinearlayout.addView(textView);
		} else {
			pcLinear.setVisibility(View.GONE);
		}

		// and1 is removed only when dy is empty, and and2 only when both dy and gjc are empty.
		// Each of them therefore stays only if some earlier group has terms.
		if (dyStrings.length == 0 || "".equals(dyStrings[0].trim())) {
			gjcAutoNextLineLinearlayout.removeView(and1);
			if (gjcStrings.length == 0 || "".equals(gjcStrings[0].trim())) {
				qxxAutoNextLineLinearlayout.removeView(and2);
			}
		}

		// Starts at 1 because the first term is already added. Blank entries left by repeated
		// spaces are skipped without adding a "或".
		for (int i = 1; i < dyStrings.length; i++) {
			if ("".equals(dyStrings[i].trim())) {
				continue;
			}
			TextView textView = new TextView(this);
			textView.setText("或");
			textView.setTextColor(getResources().getColor(R.color.text_9));
			dyAutoNextLineLinearlayout.addView(textView);
			textView = (TextView) inflater.inflate(R.layout.preview_item, null);
			textView.setText(dyStrings[i]);
			dyAutoNextLineLinearlayout.addView(textView);
		}
		for (int i = 1; i < gjcStrings.length; i++) {
			if ("".equals(gjcStrings[i].trim())) {
				continue;
			}
			TextView textView = new TextView(this);
			textView.setText("或");
			textView.setTextColor(getResources().getColor(R.color.text_9));
			gjcAutoNextLineLinearlayout.addView(textView);
			textView = (TextView) inflater.inflate(R.layout.preview_item, null);
			textView.setText(gjcStrings[i]);
			gjcAutoNextLineLinearlayout.addView(textView);
		}
		for (int i = 1; i < qxxStrings.length; i++) {
			if ("".equals(qxxStrings[i].trim())) {
				continue;
			}
			TextView textView = new TextView(this);
			textView.setText("或");
			textView.setTextColor(getResources().getColor(R.color.text_9));
			textView.setTextColor(getResources().getColor(R.color.textblack));
			qxxAutoNextLineLinearlayout.addView(textView);
			textView = (TextView) inflater.inflate(R.layout.preview_item, null);
			textView.setText(qxxStrings[i]);
			qxxAutoNextLineLinearlayout.addView(textView);
		}

		for (int i = 1; i < pcStrings.length; i++) {
			if ("".equals(pcStrings[i].trim())) {
				continue;
			}
			TextView textView = new TextView(this);
			textView.setText("或");
			textView.setTextColor(getResources().getColor(R.color.text_9));
			pcAutoNextLineLinearlayout.addView(textView);
			textView = (TextView) inflater.inflate(R.layout.preview_item, null);
			textView.setText(pcStrings[i]);
			textView.setTextColor(getResources().getColor(R.color.textred));
			pcAutoNextLineLinearlayout.addView(textView);
		}

		// Uses the same test as the opening bracket, so each group that received "(" also receives
		// ")".
		if (dyStrings.length > 1 && !"".equals(dyStrings[0].trim())) {
			TextView textView = new TextView(this);
			textView.setText(")");
			textView.setTextColor(getResources().getColor(R.color.text_9));
			dyAutoNextLineLinearlayout.addView(textView);
		}

		if (gjcStrings.length > 1 && !"".equals(gjcStrings[0].trim())) {
			TextView textView = new TextView(this);
			textView.setText(")");
			textView.setTextColor(getResources().getColor(R.color.text_9));
			gjcAutoNextLineLinearlayout.addView(textView);
		}

		if (qxxStrings.length > 1 && !"".equals(qxxStrings[0].trim())) {
			TextView textView = new TextView(this);
			textView.setText(")");
			textView.setTextColor(getResources().getColor(R.color.text_9));
			qxxAutoNextLineLinearlayout.addView(textView);
		}

		if (pcStrings.length > 1 && !"".equals(pcStrings[0].trim())) {
			TextView textView = new TextView(this);
			textView.setText(")");
			textView.setTextColor(getResources().getColor(R.color.text_9));
			pcAutoNextLineLinearlayout.addView(textView);
		}

		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The url and the type are read from the launching intent when the button is
				// pressed.
				toAddSubmit(intent.getStringExtra("url"), intent.getIntExtra("type", 0));
			}
		});
	}
	/**
	 * type 1 shows an adding message and type 2 a modifying message; any other value leaves the
	 * progress message empty.
	 */
	private void toAddSubmit(String url, int type){
		LogUtils.showLog(type + "  " +  url);
		String msg ="";
		if(type == 1){
			msg= "正在添加...";
		}else if(type == 2){
			msg= "正在修改...";
		}
		// The returned dialog is kept in the field so that the callback can dismiss it on every
		// reply path.
		dialog = XUtils.addDialogSend(params, this, url, "", msg, false, true, new XUtilsResult() {
			@Override
			public void onResult(String result) {
				if (result != null){
					dialog.dismiss();
					// Set on any non-null reply before the code is checked, so the shared refresh
					// flag is raised even when the server rejects the save.
					Constants.topicChildRefresh = true;
					JSONObject obj = null;
					try {
						obj = new JSONObject(result);
						if (obj != null){
							// getString throws JSONException when "code" or "message" is missing,
							// and that case ends in the parse-failure toast.
							if (TextUtils.equals(obj.getString("code"), "200")){
								ToastUtil.popupMessage(ZTPreviewActivity.this, "操作成功");
								// Result code 9 tells the calling screen that the save succeeded.
								setResult(9);
								finish();
							}else {
								ToastUtil.popupMessage(ZTPreviewActivity.this,obj.getString("message"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ToastUtil.popupMessage(ZTPreviewActivity.this,"解析失败");
					}
				}else {
					// A null result is reported to the user as a connection timeout.
					dialog.dismiss();
					ToastUtil.popupMessage(ZTPreviewActivity.this,"网络连接超时");
				}

			}
		});
	}
}
