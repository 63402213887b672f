package com.soldaro.ls.dzhtt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Overlay for the subject and topic lists: it keeps every touch, so the page under it gets none.
 */
public class ListFrameLayoutView extends FrameLayout {

	public ListFrameLayoutView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true claims every touch, even on empty space, so nothing beneath receives it.
		return true;
	}
}
