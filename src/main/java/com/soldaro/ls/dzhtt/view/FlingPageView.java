package com.soldaro.ls.dzhtt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

import com.soldaro.ls.dzhtt.config.Confign;

/**
 * 轮播图: a gallery that moves one page per fling and, between startGD and stopGD, turns to the
 * next page every Confign.setNavAminTime ms.
 */
@SuppressWarnings("deprecation")
public class FlingPageView extends Gallery {
	private boolean turning;

	private final Runnable turn = new Runnable() {
		@Override
		public void run() {
			turn(1);
			// Re-posts itself, so pages keep turning until stopGD removes it.
			postDelayed(this, Confign.setNavAminTime);
		}
	};

	public FlingPageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startGD() {
		// The flag keeps a second startGD from queueing a second runnable, which would turn pages
		// twice as often.
		if (!turning) {
			turning = true;
			postDelayed(turn, Confign.setNavAminTime);
		}
	}

	public void stopGD() {
		turning = false;
		removeCallbacks(turn);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Replaces the gallery's own fling scrolling: a rightward fling (positive velocity) goes
		// back one page, any other goes forward.
		turn(velocityX > 0 ? -1 : 1);
		return true;
	}

	private void turn(int direction) {
		int next = getSelectedItemPosition() + direction;
		// No wrap-around: at the last page the timer keeps firing but the selection stays.
		if (next >= 0 && next < getCount()) {
			setSelection(next);
		}
	}
}
