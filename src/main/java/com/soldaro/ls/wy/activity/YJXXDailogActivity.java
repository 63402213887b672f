/*
 * Shows a small dialog-style screen with a red title bar, the intent's "title" extra as its
 * message, a close button and a view button. When the intent has no "uuid" extra the view button
 * is hidden. Otherwise the view button forwards all of the intent's extras to StartActivity and
 * closes this screen. onNewIntent swaps in the newer intent and refreshes only the message, so the
 * button's visibility stays as onCreate decided it.
 */
package com.soldaro.ls.wy.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.soldaro.ls.R;

public class YJXXDailogActivity extends Activity {
	private TextView textView;
	private Intent up_intent;
	private boolean isColod = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		up_intent = getIntent();
		setTitle(R.string.app_name);
		// requestWindowFeature has to run before setContentView, which is why the title is styled
		// and the layout set in this order.
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		View bv = findViewById(android.R.id.title);
		((TextView) bv).setTextColor(Color.WHITE);
		((View) bv.getParent()).setBackgroundColor(Color.parseColor("#cb0212"));
		setContentView(R.layout.yjxx_dialog);
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
				R.drawable.ic_launcher);
		findViewById(R.id.button1).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		if (!up_intent.hasExtra("uuid")) {
			isColod = true;
		}
		setMessage();
		Button chakan = (Button) findViewById(R.id.button2);
		if (isColod) {
			chakan.setVisibility(View.GONE);

		} else {
			chakan.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(YJXXDailogActivity.this, StartActivity.class);
					// Reads up_intent at click time, so after onNewIntent the newer extras are the
					// ones forwarded.
					intent.putExtras(up_intent);
					startActivity(intent);
					finish();
				}
			});
		}
	}

	private void setMessage() {
		String title = up_intent.getStringExtra("title");
		textView = (TextView) findViewById(R.id.textView1);
		textView.setText(title);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		up_intent = intent;
		setMessage();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
