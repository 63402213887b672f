/*
 * Gives FragmentActivity screens the same navigation bar helpers as AllNavActivity. Both
 * setContentView variants need a layout with nav_title, and the back variant also needs nav_back,
 * which it makes visible.
 */
package com.soldaro.ls.wy.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

public class AllNavFragActivity extends FragmentActivity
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

}
