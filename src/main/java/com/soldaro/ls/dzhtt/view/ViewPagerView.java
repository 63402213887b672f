/*
 * Stops paging by touch while the view is disabled: both touch hooks then return false without
 * running ViewPager's own handling, so no drag starts and the events stay unconsumed.
 */
package com.soldaro.ls.dzhtt.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that cannot be swiped while it is disabled (setEnabled(false)).
 */
public class ViewPagerView extends ViewPager {

	public ViewPagerView(Context context) {
		super(context);
	}

	public ViewPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isEnabled() && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isEnabled() && super.onTouchEvent(ev);
	}
}
