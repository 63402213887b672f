/*
 * Adds to ListView a pull state machine in onTouchEvent and a scroll listener that loads more
 * rows. The header and footer rows are built once in init, and afterwards only their visibility
 * and text change. The caller must end each cycle with onRefreshComplete or onLoadComplete,
 * because state and loading block a second refresh or load until then.
 */
package com.soldaro.ls.dzhtt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的列表: its own pull header is row 0 (the adapter's rows start at 1) and a
 * load-more footer follows the last row. Scrolling to the end asks for more only while
 * isBoottomRefresh is set.
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadListener {
		void onLoad(LinearLayout mLoadLayout);
	}

	/**
	 * DONE hides the header row; PULL and RELEASE show hint text; REFRESHING also shows the
	 * spinner.
	 */
	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	/** Set by the caller while another page can be loaded. */
	public boolean isBoottomRefresh;

	private OnRefreshListener refreshListener;
	private OnLoadListener loadListener;
	private LinearLayout header;
	private View headerRow;
	private View footerRow;
	private TextView headerText;
	private ProgressBar headerProgress;
	private LinearLayout footer;
	private int state = DONE;
	private boolean loading;
	/**
	 * -1 means no pull is being tracked; any value of 0 or more is the touch Y where tracking
	 * began at the top of the list.
	 */
	private float startY = -1;
	/**
	 * 60dp in pixels. This is the drag distance that turns PULL into RELEASE, and also the cap on
	 * the header's top padding.
	 */
	private int threshold;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		threshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		header = new LinearLayout(context);
		LinearLayout row = row(context);
		headerRow = row;
		headerProgress = (ProgressBar) row.getChildAt(0);
		headerText = (TextView) row.getChildAt(1);
		header.addView(row);
		addHeaderView(header, null, false);
		footer = new LinearLayout(context);
		row = row(context);
		footerRow = row;
		((TextView) row.getChildAt(1)).setText("正在加载...");
		footer.addView(row);
		addFooterView(footer, null, false);
		// This hides the header row; the footer row stays hidden until a load starts.
		setState(DONE);
		footerRow.setVisibility(View.GONE);
		setOnScrollListener(this);
	}

	private LinearLayout row(Context context) {
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// Padding is a quarter of threshold, so threshold must be set before row() is called, as
		// init does.
		int pad = threshold / 4;
		layout.setPadding(pad, pad, pad, pad);
		layout.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView text = new TextView(context);
		text.setPadding(pad, 0, 0, 0);
		layout.addView(text);
		return layout;
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setonLoadListener(OnLoadListener listener) {
		loadListener = listener;
	}

	private void setState(int newState) {
		state = newState;
		headerRow.setVisibility(newState == DONE ? View.GONE : View.VISIBLE);
		headerProgress.setVisibility(newState == REFRESHING ? View.VISIBLE : View.GONE);
		headerText.setText(newState == RELEASE ? "松开刷新" : newState == REFRESHING ? "正在刷新..." : "下拉刷新");
	}

	/** Starts a refresh from code, as a pull would. */
	public void startRefresh() {
		if (refreshListener != null) {
			setState(REFRESHING);
			setSelection(0);
			refreshListener.onRefresh();
		}
	}

	public void onRefreshComplete() {
		setState(DONE);
	}

	public void onLoadComplete() {
		loading = false;
		footerRow.setVisibility(View.GONE);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag that began lower in the list can still start a pull once the list reaches its
			// top.
			if (startY < 0 && getFirstVisiblePosition() == 0) {
				startY = ev.getY();
			}
			if (startY >= 0 && state != REFRESHING && refreshListener != null) {
				float dy = ev.getY() - startY;
				if (dy > 0) {
					// At density 2 the threshold is 120 px. A 100 px drag gives PULL with 50 px of
					// padding, a 150 px drag gives RELEASE with 75 px, and the padding reaches its
					// 120 px cap only at 240 px.
					setState(dy > threshold ? RELEASE : PULL);
					header.setPadding(0, (int) Math.min(dy / 2, threshold), 0, 0);
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			header.setPadding(0, 0, 0, 0);
			startY = -1;
			if (state == RELEASE) {
				setState(REFRESHING);
				// RELEASE is set only in the move branch that requires refreshListener to be
				// non-null.
				refreshListener.onRefresh();
			} else if (state == PULL) {
				setState(DONE);
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer rows, so this fires once scrolling stops with
		// the footer position visible.
		if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	private void loadMore() {
		// These checks keep a load from starting during another load or a refresh; the listener
		// receives the footer layout itself.
		if (isBoottomRefresh && !loading && loadListener != null && state != REFRESHING) {
			loading = true;
			footerRow.setVisibility(View.VISIBLE);
			loadListener.onLoad(footer);
		}
	}
}
