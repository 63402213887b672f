/*
 * A WebView that shows a 3-pixel progress bar while pages load and turns horizontal single-finger
 * swipes into paging between activities. It also sets up JavaScript, zoom, form saving, DOM
 * storage, app cache and database storage. Swipes do nothing until setWebView supplies the page
 * index, page count, nav type, target activity class and isFY = true. A right swipe finishes the
 * hosting Activity. A left swipe restarts activityClass one page further on. The context must be
 * an Activity for paging to work.
 */
package com.soldaro.ls.dzhtt.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.soldaro.ls.dzhtt.util.ToastUtil;
import com.soldaro.ls.wy.activity.R;

@SuppressWarnings({ "deprecation", "rawtypes" })
public class MyWebView extends WebView {
	private int pageIndex;// 网页在第几页
	private Context context;
	// Total page count; the last page has index all_size - 1.
	private int all_size = 0;
	private boolean isFY = false;
	private String type_nav;
	// X of the last ACTION_DOWN; 0 means there is no usable starting point, so ACTION_UP is
	// ignored.
	private float x = 0;
	private Class activityClass;

	public MyWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MyWebView(Context context) {
		super(context);
		init(context);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void init(Context context) {
		this.context = context;
		// 添加进度条
		final ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Full width, 3 pixels high, so the bar sits as a thin strip along the top edge.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 3);
		addView(bar, params);
		setBackgroundColor(Color.parseColor("#ffffff"));
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);// 设置是否使用缩放机制(显示"+"和"-")
		webSettings.setUseWideViewPort(false);// 设置此属性，可任意比例缩放。大视图模式
		webSettings.setLoadWithOverviewMode(true); // 和setUseWideViewPort(true)一起解决网页自适应问题
		webSettings.setSaveFormData(true);// 保存表单数据
		webSettings.setSavePassword(false);// 不保存密码
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setSupportZoom(true);
		webSettings.setDomStorageEnabled(true);
		String appCacheDir = context.getDir("netCache", Context.MODE_PRIVATE).getAbsolutePath();
		webSettings.setAppCacheEnabled(true);
		webSettings.setAppCachePath(appCacheDir);
		webSettings.setAppCacheMaxSize(5 * 1024 * 1024);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		String databasePath = context.getDir("databases", Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(databasePath);
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				bar.setProgress(newProgress);
				super.onProgressChanged(view, newProgress);
			}
		});
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading here keeps every link inside this view instead of
				// handing it to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				bar.setVisibility(android.view.View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				bar.setVisibility(android.view.View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				ToastUtil.popupMessage(context, "加载失败");
				stopLoading();
				clearView();
			}
		});
	}

	// Copies all extras of the current Activity's intent, overwrites arg2 with the
	// already-incremented pageIndex, and sets type. It then finishes the current Activity, so
	// paging replaces the screen rather than stacking one per page. activityClass must already be
	// set by setWebView.
	private void toActivity() {
		Intent intent = new Intent(context, activityClass);
		intent.putExtras(((Activity) context).getIntent());
		intent.putExtra("arg2", pageIndex);
		intent.putExtra("type",type_nav);
		context.startActivity(intent);
		((Activity) context).finish();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 可以翻页
		if (isFY && event.getPointerCount() < 2) {
			// Paging only applies with fewer than two pointers, so pinch zoom never turns pages.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				x = event.getX();
				break;
			case MotionEvent.ACTION_UP:
				if (x != 0) {
					// Worked example: with web_slide at 50px and a down at 300, an up past 350
					// goes back, an up below 250 goes forward, and anything between does nothing.
					float dimens = context.getResources().getDimension(R.dimen.web_slide);
					if ((event.getX()) > (x + dimens)) {
						((Activity) context).finish();
						((Activity) context).overridePendingTransition(R.anim.push_right_in1, R.anim.push_right_out);
						// 向右翻页
					} else if ((event.getX() + dimens) < x) {
						// 当前webviwe是最后一页了，不能再翻页
						if (pageIndex == all_size - 1) {
							ToastUtil.popupMessage(context, "到了末页");
							// On the last page this returns before super, so WebView never
							// receives this ACTION_UP.
							return false;
						} else {
							// 翻到下一页
							pageIndex++;
							toActivity();
							((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					}
				}
				break;

			default:
				break;
			}
		} else {
			// Clears the start point so a later ACTION_UP cannot reuse a stale down position.
			x = 0;
		}
		// Passes the event on so normal scrolling and zoom keep working after a swipe check.
		return super.onTouchEvent(event);
	}

	/**
	 * @param pageIndex
	 *            该页面位于第几页
	 * @param type_nav
	 *            该页面属于哪个导航栏
	 * @param all_size
	 *            这篇文章一共多少页，即可以翻多少次
	 * @param isFY
	 *            这篇文章是否需要翻页
	 */
	public void setWebView(Class activityClass,int pageIndex, String type_nav, int all_size, boolean isFY) {
		this.pageIndex = pageIndex;
		this.type_nav = type_nav;
		this.all_size = all_size;
		this.isFY = isFY;
		this.activityClass = activityClass;
	}

}
