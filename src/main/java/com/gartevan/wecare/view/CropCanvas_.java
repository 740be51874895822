/*
 * Keeps the crop frame in the bitmap's own pixels and converts it to screen coordinates only in
 * onDraw, using one fit scale and centring offsets. Touch moves are divided by the same scale
 * before they move the frame, so getSubsetBitmap can cut the frame out directly. setBitmap resets
 * the frame, and drawing and touches do nothing until it has been called.
 */
package com.gartevan.wecare.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture scaled to fit with a square crop frame on it; dragging moves the frame, and getSubsetBitmap()
 * gives the part of the picture inside it.
 */
public class CropCanvas_ extends View {
	private Bitmap bitmap;
	/** The frame, in the picture's own pixels. */
	private final Rect frame = new Rect();
	/**
	 * The last touch position in view pixels; every event updates it, so each move is measured
	 * from the event before it.
	 */
	private float lastX, lastY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CropCanvas_(Context context) {
		this(context, null);
	}

	public CropCanvas_(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.WHITE);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// The frame is four fifths of the shorter side, centred; e.g. 1000x600 gives side 480 at
		// left 260 and top 60.
		int side = Math.min(bitmap.getWidth(), bitmap.getHeight()) * 4 / 5;
		int left = (bitmap.getWidth() - side) / 2;
		int top = (bitmap.getHeight() - side) / 2;
		frame.set(left, top, left + side, top + side);
		invalidate();
	}

	public Bitmap getSubsetBitmap() {
		if (bitmap == null || frame.isEmpty()) {
			return null;
		}
		return Bitmap.createBitmap(bitmap, frame.left, frame.top, frame.width(), frame.height());
	}

	private float scale() {
		// The smaller ratio fits the whole picture inside the view; e.g. a 1000x600 picture in a
		// 500x500 view gives 0.5.
		return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (bitmap == null) {
			return;
		}
		float scale = scale();
		float dx = (getWidth() - bitmap.getWidth() * scale) / 2;
		float dy = (getHeight() - bitmap.getHeight() * scale) / 2;
		canvas.drawBitmap(bitmap, null, new RectF(dx, dy, dx + bitmap.getWidth() * scale, dy + bitmap.getHeight() * scale), null);
		canvas.drawRect(dx + frame.left * scale, dy + frame.top * scale, dx + frame.right * scale, dy + frame.bottom * scale, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (bitmap == null) {
			return false;
		}
		// scale() > 0 guards the division before the view is laid out, when its width is still 0.
		if (event.getAction() == MotionEvent.ACTION_MOVE && scale() > 0) {
			int dx = (int) ((event.getX() - lastX) / scale());
			int dy = (int) ((event.getY() - lastY) / scale());
			// Clamped so that the frame stays inside the picture, which keeps the bounds passed to
			// createBitmap valid.
			dx = Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right));
			dy = Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom));
			frame.offset(dx, dy);
			invalidate();
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}
}
