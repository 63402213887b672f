/*
 * Expects one child from the layout. onFinishInflate adds the header before it and the footer
 * after it, so the content sits at index 1. onInterceptTouchEvent takes over a drag past the touch
 * slop only when the content is at its top (pulling down) or at its end (pulling up). onTouchEvent
 * then tracks the distance and starts a refresh when the finger is lifted past the threshold.
 * refreshing blocks new pulls until the matching complete method runs.
 */
package com.soldaro.ls.dzhtt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新容器: a header and a footer around its one content view (a list or a web view).
 * Pulling down at the top refreshes through the header listener; pulling up at the end loads
 * more through the footer listener, unless setNoDown() turned that off.
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	private TextView header;
	private TextView footer;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	private boolean footerEnabled = true;
	private boolean refreshing;
	private float lastY;
	private float pulled;
	private final int threshold;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 60dp in pixels; a finger must be lifted this far from where it went down to trigger a
		// refresh.
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		header = label("正在刷新...");
		footer = label("正在加载...");
		addView(header, 0);
		addView(footer);
	}

	private TextView label(String text) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, threshold / 4, 0, threshold / 4);
		view.setVisibility(GONE);
		view.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		return view;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	/** Pulling up does nothing after this. */
	public void setNoDown() {
		footerEnabled = false;
	}

	/** Shows the header and refreshes, as a pull down would. */
	public void headerRefreshing() {
		refreshing = true;
		header.setVisibility(VISIBLE);
		if (headerListener != null) {
			headerListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		refreshing = true;
		footer.setVisibility(VISIBLE);
		footerListener.onFooterRefresh(this);
	}

	public void onHeaderRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	public void onFooterRefreshComplete() {
		refreshing = false;
		footer.setVisibility(GONE);
	}

	private View content() {
		// Only header, content and footer together make more than two children. With no content,
		// atTop and atEnd both report true.
		return getChildCount() > 2 ? getChildAt(1) : null;
	}

	private boolean atTop() {
		View content = content();
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			// An empty list counts as at the top. Otherwise the first item must be showing, with
			// its top not scrolled above the list's edge.
			return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= 0);
		}
		return content == null || content.getScrollY() <= 0;
	}

	private boolean atEnd() {
		View content = content();
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			return list.getChildCount() == 0 || (list.getLastVisiblePosition() == list.getCount() - 1
					&& list.getChildAt(list.getChildCount() - 1).getBottom() <= list.getHeight());
		}
		if (content instanceof WebView) {
			WebView web = (WebView) content;
			// getContentHeight is scaled to screen pixels, and the -1 absorbs rounding. For
			// example, content 1000 at scale 2 is 2000 px, so scrollY 1400 with height 600 counts
			// as the end.
			return web.getScrollY() + web.getHeight() >= (int) (web.getContentHeight() * web.getScale()) - 1;
		}
		// Content of any other type is treated as always at its end.
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getY();
			pulled = 0;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && !refreshing) {
			float dy = ev.getY() - lastY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// Returning true sends the rest of the gesture to onTouchEvent. lastY stays at the
			// down point, so pulled is measured from where the finger first landed.
			return (dy > slop && atTop()) || (dy < -slop && footerEnabled && footerListener != null && atEnd());
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			pulled = ev.getY() - lastY;
			return true;
		case MotionEvent.ACTION_UP:
			// With a threshold of 120 px, lifting at pulled 130 refreshes the header and pulled
			// -130 loads through the footer. The footer needs the same conditions that
			// interception checked.
			if (!refreshing && pulled > threshold) {
				headerRefreshing();
			} else if (!refreshing && -pulled > threshold && footerEnabled && footerListener != null) {
				footerRefreshing();
			}
			pulled = 0;
			return true;
		default:
			return true;
		}
	}
}
