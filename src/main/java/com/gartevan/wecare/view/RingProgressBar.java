/*
 * Draws three nested progress rings in a square centred in the view, with a text in the middle.
 * Each ring is a light gray full circle overlaid with a coloured arc. setProgress and
 * setTotalNumber only store their values and invalidate, so onDraw repaints from them.
 */
package com.gartevan.wecare.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Three concentric rings, each filled clockwise from the top to its percentage (0-100), with the
 * plan's total written in the middle.
 */
public class RingProgressBar extends View {

	/**
	 * Ring colours from outer to inner, in the same order as the arguments of setProgress.
	 */
	private final int[] colors = { Color.rgb(234, 102, 155), Color.rgb(0, 186, 255), Color.rgb(67, 160, 71) };
	private int[] progress = new int[3];
	private String totalNumber = "";
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RingProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int outer, int middle, int inner) {
		progress = new int[] { outer, middle, inner };
		invalidate();
	}

	public void setTotalNumber(String totalNumber) {
		this.totalNumber = totalNumber;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 12;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		for (int i = 0; i < 3; i++) {
			// Each ring moves inward by 1.5 strokes, leaving half a stroke of gap between rings:
			// with size 240 the stroke is 20 and the insets are 10, 40 and 70.
			float inset = stroke / 2 + i * stroke * 1.5f;
			RectF oval = new RectF((getWidth() - size) / 2 + inset, (getHeight() - size) / 2 + inset,
					(getWidth() + size) / 2 - inset, (getHeight() + size) / 2 - inset);
			paint.setColor(Color.LTGRAY);
			canvas.drawArc(oval, 0, 360, false, paint);
			paint.setColor(colors[i]);
			// Starts at -90 degrees, the top, and sweeps clockwise: progress 25 gives a 90 degree
			// arc.
			canvas.drawArc(oval, -90, 360f * progress[i] / 100, false, paint);
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.DKGRAY);
		paint.setTextSize(stroke);
		paint.setTextAlign(Paint.Align.CENTER);
		// The text is one stroke tall; adding a third of a stroke lowers the baseline so the
		// digits sit near the vertical centre.
		canvas.drawText(totalNumber, getWidth() / 2f, getHeight() / 2f + stroke / 3, paint);
	}
}
