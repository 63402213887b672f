package com.soldaro.ls.dzhtt.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 栏目条: a scrolling strip of columns; the optional edge shades show where more columns are.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {
	private View content;
	private View leftShade;
	private View rightShade;
	private int screenWidth;

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParam(Activity activity, int screenWidth, View content, View leftShade, View rightShade,
			View moreColumns, View rlColumn) {
		this.screenWidth = screenWidth;
		this.content = content;
		this.leftShade = leftShade;
		this.rightShade = rightShade;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (content == null) {
			return;
		}
		if (leftShade != null) {
			leftShade.setVisibility(l > 0 ? VISIBLE : GONE);
		}
		if (rightShade != null) {
			rightShade.setVisibility(content.getWidth() > l + screenWidth ? VISIBLE : GONE);
		}
	}
}
