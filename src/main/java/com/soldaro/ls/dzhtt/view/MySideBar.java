/*
 * Divides its height evenly among the letters for both drawing and touch, so a touch maps to the
 * same slot in which its letter is drawn. chosen is the highlighted index, or -1 when none is
 * highlighted.
 */
package com.soldaro.ls.dzhtt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 字母索引条: the given letters from top to bottom; touching one reports its index.
 */
public class MySideBar extends View {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(int index);
	}

	private List<String> letters = new ArrayList<String>();
	private OnTouchingLetterChangedListener listener;
	private int chosen = -1;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MySideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTitle(List<String> letters) {
		this.letters = letters;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters.isEmpty()) {
			return;
		}
		// Slot height. With 26 letters in a 520 px view each slot is 20 px, so letter 3 is centred
		// at 70 px.
		float each = (float) getHeight() / letters.size();
		for (int i = 0; i < letters.size(); i++) {
			paint.setColor(i == chosen ? Color.rgb(0xf7, 0x2e, 0x30) : Color.DKGRAY);
			// Adding a third of the text size lowers the baseline, so the glyph sits near the
			// centre of its slot.
			canvas.drawText(letters.get(i), getWidth() / 2f, each * i + each / 2 + paint.getTextSize() / 3, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (letters.isEmpty()) {
			return false;
		}
		// Y 130 in that 520 px view gives 130/520*26 = 6.5, truncated to 6. The clamp keeps
		// touches dragged above or below the view in range.
		int index = (int) (event.getY() / getHeight() * letters.size());
		index = Math.max(0, Math.min(letters.size() - 1, index));
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			chosen = -1;
		} else if (index != chosen) {
			chosen = index;
			if (listener != null) {
				listener.onTouchingLetterChanged(index);
			}
		}
		invalidate();
		return true;
	}
}
