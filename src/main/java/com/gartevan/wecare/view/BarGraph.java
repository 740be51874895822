/*
 * Draws a heart-rate bar chart on a white panel whose height is two fifths of the screen height
 * below the view's top. The constructors read screen size and density once. onDraw then lays out
 * eleven grid lines labelled 15 to 150 and x labels 0 to 7, and draws up to seven bars from the
 * list given to setHeartRates. When no list is set, onDraw installs the sample list from
 * getHeartRates and keeps it.
 */
package com.gartevan.wecare.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.gartevan.wecare.model.HeartRate;
import com.gartevan.wecare.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("DrawAllocation")
public class BarGraph extends View {

	private List<HeartRate> mHeartRates;

	/**
	 * Colours used only by the sample data in getHeartRates; real bars take their colour from each
	 * HeartRate.
	 */
	public final int[] platterTable = { Color.rgb(234, 102, 155), Color.rgb(0, 186, 255), Color.rgb(255, 6, 0) };
	protected float density;
	protected int mScreenWidth;
	protected int mScreenHeight;

	public BarGraph(Context context) {
		super(context);

		DisplayMetrics metric = new DisplayMetrics();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metric);

		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
		density = metric.density;
	}

	public BarGraph(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
		mScreenHeight = metric.heightPixels;
		density = metric.density;
	}

	/**
	 * Stores the reference and asks for a redraw; postInvalidate may be called off the UI thread.
	 * Passing null makes the next draw fall back to the sample list.
	 */
	public void setHeartRates(List<HeartRate> mHeartRates) {
		this.mHeartRates = mHeartRates;
		postInvalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		int top = this.getTop();
		int xyffset = DensityUtil.dip2px(density, 40);
		int fontSize = DensityUtil.dip2px(density, 16);
		int height = (mScreenHeight - top) * 2 / 5;
		int x0 = xyffset, y0 = height - xyffset;
		// Layout comes from screen metrics, not the view's measured size. The division is integer
		// before widening: with height 500 and xyffset 120, 380 / 11 gives 34, not 34.5.
		float itemHeight = (height - xyffset) / 11;
		int itemWidth = (mScreenWidth - xyffset * 2) / 7;

		int diamondsWidth = DensityUtil.dip2px(density, 10);

		Paint myPaint = new Paint();
		myPaint.setColor(Color.WHITE);
		myPaint.setStrokeWidth(0);
		canvas.drawRect(0, 0, mScreenWidth, height, myPaint);

		myPaint.setColor(Color.rgb(150, 150, 150));
		myPaint.setStrokeWidth(2);
		canvas.drawLine(x0, y0, x0, 0, myPaint);

		int i;
		for (i = 0; i <= 10; i++) {

			canvas.drawLine(x0, y0 - i * itemHeight, mScreenWidth, y0 - i * itemHeight, myPaint);
		}
		myPaint.setStrokeWidth(0);
		myPaint.setTextSize(fontSize);
		myPaint.setTextAlign(Paint.Align.RIGHT);
		myPaint.setColor(Color.rgb(50, 50, 50));
		for (i = 1; i <= 10; i++) {
			// Each grid step stands for 15 units, so the top line reads 150.
			int itemValue = i * 15;
			canvas.drawText("" + itemValue, x0 - 10, y0 - i * itemHeight, myPaint);
		}

		myPaint.setTextAlign(Paint.Align.CENTER);
		for (i = 0; i <= 7; i++) {
			// Labels sit one font height below the axis line y0.
			canvas.drawText("" + i, itemWidth * i + x0, getFontHeight(myPaint) + y0, myPaint);
		}
		myPaint.setAntiAlias(true);
		myPaint.setStyle(Paint.Style.FILL);
		if (mHeartRates == null) {
			mHeartRates = getHeartRates();
		}
		if (mHeartRates != null) {
			int i1;
			// Only the first seven entries are drawn, one per column.
			if (mHeartRates.size() > 7) {
				i1 = 7;
			} else {
				i1 = mHeartRates.size();
			}
			for (i = 0; i < i1; i++) {
				HeartRate mDataElement = mHeartRates.get(i);
				myPaint.setColor(mDataElement.getColor());
				// Scales the value by pixels per unit: with itemHeight 34, a value of 70 gives
				// (int)(70 * 34 / 15) = 158 px above y0. Bar i is centred on column i + 1 and is 2
				// * diamondsWidth wide.
				int barHeight = (int) (mDataElement.getValue() * (itemHeight / 15));
				canvas.drawRect((i + 1) * itemWidth + x0 - diamondsWidth, y0 - barHeight, (i + 1) * itemWidth + x0
						+ diamondsWidth, y0, myPaint);
			}
		}
	}

	/**
	 * ascent is negative, so descent - ascent is the full line height, rounded up.
	 */
	public int getFontHeight(Paint paint) {
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.ascent);
	}

	/**
	 * Builds a new list of seven fixed readings on each call; onDraw uses it only when no list has
	 * been set.
	 */
	public List<HeartRate> getHeartRates() {
		List<HeartRate> mHeartRates = new ArrayList<HeartRate>();
		mHeartRates.add(new HeartRate("1", "1", "2014-11-21 18:50:19", 70, platterTable[1]));
		mHeartRates.add(new HeartRate("2", "2", "2014-11-22 18:40:19", 35, platterTable[0]));
		mHeartRates.add(new HeartRate("3", "3", "2014-11-23 18:20:19", 75, platterTable[1]));
		mHeartRates.add(new HeartRate("4", "4", "2014-11-24 18:10:19", 45, platterTable[0]));
		mHeartRates.add(new HeartRate("5", "5", "2014-11-25 12:50:19", 80, platterTable[1]));
		mHeartRates.add(new HeartRate("6", "6", "2014-11-26 14:50:19", 105, platterTable[2]));
		mHeartRates.add(new HeartRate("7", "7", "2014-11-27 19:50:19", 120, platterTable[2]));
		return mHeartRates;
	}
}
