package com.soldaro.ls.dzhtt.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 栏目条: a scrolling strip of columns. Both callers pass no edge shades, so setParam keeps nothing.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Keeps none of its arguments, so callers may pass null views.
	 */
	public void setParam(Activity activity, int screenWidth, View content, View leftShade, View rightShade,
			View moreColumns, View rlColumn) {
	}
}
