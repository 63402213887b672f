/*
 * Shows an about screen with the app version and two contact actions. One action opens a chat URI
 * through an ACTION_VIEW intent, and the other passes a service number to OtherUtil.toPhone.
 * onCreate must inflate the layout before kjClick runs, because the listeners are attached to
 * views found in that layout.
 */
package com.soldaro.ls.wy.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.soldaro.ls.dzhtt.util.OtherUtil;
import com.soldaro.ls.dzhtt.util.ToastUtil;

public class AboutActivity extends AllNavActivity
{
	private TextView versionTextView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// setContentViewWithBack shows the nav_back arrow, so backClick can be reached from the bar.
		setContentViewWithBack(R.layout.about, "关于微舆");
		versionTextView = (TextView) findViewById(R.id.textView3);
		versionTextView.setText("版本" + OtherUtil.getAppVersionName(this));
		kjClick();
	}

	private void kjClick()
	{
		findViewById(R.id.qq).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// If no installed app handles the chat scheme, startActivity throws
				// ActivityNotFoundException, and a toast is shown instead of the screen crashing.
				try
				{
					String url = "mqqwpa://im/chat?chat_type=wpa&uin=1000000000";// uin是发送过去的qq号码
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e)
				{
					ToastUtil.popupMessage(AboutActivity.this, "您没有安装手机QQ");
				}
			}

		});
		findViewById(R.id.phone).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				OtherUtil.toPhone(AboutActivity.this, "400-000-0000");
			}
		});
	}

	@Override
	public void backClick(View v)
	{
		finish();
	}

}
