/*
 * Draws a full ring and a progress arc with one stroked Paint, sized to the shorter side of the
 * view, with the arc starting at the top.
 */
package com.soldaro.ls.dzhtt.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 环形进度: a grey ring with a red arc for the given percentage.
 */
public class CircleProgressView extends View {
	private int progress;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();

	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
	}

	public void setProgress(int percent) {
		// Clamps to 0..100, so 150 becomes 100 and -5 becomes 0.
		progress = Math.max(0, Math.min(100, percent));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Insetting by half the stroke width keeps the stroke, which is centred on the oval's
		// edge, inside the view.
		float inset = paint.getStrokeWidth() / 2;
		float size = Math.min(getWidth(), getHeight());
		oval.set(inset, inset, size - inset, size - inset);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.rgb(0xf7, 0x2e, 0x30));
		// -90 degrees is twelve o'clock, and 25 percent sweeps 90 degrees clockwise.
		canvas.drawArc(oval, -90, progress * 360 / 100f, false, paint);
	}
}
