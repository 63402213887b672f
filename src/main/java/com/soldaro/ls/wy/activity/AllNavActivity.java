/*
 * Base activity for screens with a shared navigation bar. Both setContentView variants inflate a
 * layout and fill its nav_title, and the back variant also reveals nav_back, whose click reaches
 * backClick. checkUser asks the server for the user's first warning when the user is logged in and
 * reports to the caller through returnSuceess.
 */
package com.soldaro.ls.wy.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.soldaro.ls.dzhtt.config.CheckUserState;
import com.soldaro.ls.dzhtt.config.Confign;
import com.soldaro.ls.dzhtt.util.SharedPreXML;
import com.soldaro.ls.dzhtt.util.XUtils;
import com.soldaro.ls.dzhtt.util.XUtilsResult;

import org.json.JSONException;
import org.json.JSONObject;

public class AllNavActivity extends Activity
{
	public void setContentView(int layoutResID, String title)
	{
		super.setContentView(layoutResID);
		TextView navTitle = (TextView) findViewById(R.id.nav_title);
		navTitle.setText(title);
	}

	public void setContentViewWithBack(int layoutResID, String title)
	{
		super.setContentView(layoutResID);
		TextView navTitle = (TextView) findViewById(R.id.nav_title);
		navTitle.setText(title);
		findViewById(R.id.nav_back).setVisibility(View.VISIBLE);

	}

	public void backClick(View view)
	{
		finish();
	}

	/**
	 * The argument must also be an Activity, because it is cast to one for the loading dialog.
	 * When the user is not logged in, the callback gets null at once; a null response or
	 * unparseable JSON means the callback is never called.
	 */
	public void checkUser(final CheckUserState activity)
	{
		SharedPreXML xml = SharedPreXML.getInstance();
		if (xml.getBoolean("isLogin"))
		{
			// pageSize=1 and pageNo=1 request only the first warning, with the stored userId and
			// macid sent as identity.
			String url = Confign.urlTop + "warning/getWarningsByUserId?pageSize=1&userId=" + xml.getString("userId") + "&machineCode=" + xml.getString("macid") + "&pageNo=1";
			XUtils.addDialogSend((Activity) activity, url, "正在加载...", true, false, new XUtilsResult()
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
								activity.returnSuceess(obj);
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}
				}
			});
		} else
		{
			activity.returnSuceess(null);
		}

	}
}
