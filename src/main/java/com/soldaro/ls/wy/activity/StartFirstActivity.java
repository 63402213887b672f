package com.soldaro.ls.wy.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.soldaro.ls.dzhtt.fragment.EntryFragment;
import com.soldaro.ls.dzhtt.util.SharedPreXML;

/**
 * 欢迎页: shows the entry page; entering the app marks the guide as seen and returns to the start.
 */
public class StartFirstActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreation the fragment manager restores the fragment itself, and adding another
		// here would stack two copies.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, new EntryFragment()).commit();
		}
	}

	public void entryApp() {
		// The flag is stored before finish() so it is set by the time the previous screen runs
		// again.
		SharedPreXML.getInstance().setString("StartFirst", "1");
		finish();
	}
}
