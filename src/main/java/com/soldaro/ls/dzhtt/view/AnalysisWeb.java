package com.soldaro.ls.dzhtt.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Web view for the chart pages in the assets; the pages are driven through javascript: urls.
 */
public class AnalysisWeb extends WebView {

	@SuppressLint("SetJavaScriptEnabled")
	public AnalysisWeb(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The chart pages run script; javascript: urls do nothing while it is off.
		getSettings().setJavaScriptEnabled(true);
	}
}
