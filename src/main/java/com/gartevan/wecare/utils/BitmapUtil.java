/*
 * Static picture helpers. getImageScale measures a file without decoding its pixels, so that
 * ReadBitMap can decode it at that sample size. The other two helpers each return a new bitmap
 * drawn or transformed from the one given.
 */
package com.gartevan.wecare.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Reading, scaling, rounding and rotating pictures.
 */
public class BitmapUtil {

	/** The power-of-two sample size at which the picture file fits into width x height. */
	public static int getImageScale(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Only the size is read into outWidth and outHeight; no pixels are decoded.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int scale = 1;
		// Doubles the scale while halving again would still leave a side at least as big as the
		// target. E.g. a 4000x3000 file into 800x600 goes to 2, then to 4, and stops at 4 because
		// 4000/8 = 500 < 800 and 3000/8 = 375 < 600. A zero or negative target keeps 1.
		while (width > 0 && height > 0 && (options.outWidth / (scale * 2) >= width || options.outHeight / (scale * 2) >= height)) {
			scale *= 2;
		}
		return scale;
	}

	public static Bitmap ReadBitMap(String path, int scale) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = scale;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		// SRC_IN keeps the picture only where the rounded rectangle was drawn, which cuts the
		// corners away.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
