/*
 * Draws a one-shot line chart of three step-count series over eight columns on a SurfaceView. The
 * two-argument constructor builds paints, axis endpoints and paths from density-adapted sizes, and
 * fills counts, counts1 and counts2 with random values. surfaceCreated then starts a thread whose
 * run draws a single frame through onMyDraw. onMyDraw locks the holder's canvas, draws the grid,
 * labels, three polylines and a bottom bitmap, then posts it. The one-argument constructor sets
 * none of this up and registers no surface callback.
 */
package com.gartevan.wecare.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.utils.AppConstants;
import com.gartevan.wecare.utils.AppUtils;

public class PedometerView extends SurfaceView implements Runnable, SurfaceHolder.Callback {

	private Paint paint1 = null;
	private Paint paint2 = null;

	private float paddingBottom = (float) 0;
	private float paddingLeft = (float) 0;
	private float paddingRight = (float) 0;
	private float paddingTop = (float) 0;

	/**
	 * nums labels rows 1 to 10 on the left axis, kll labels even rows on the right axis, and dates
	 * labels columns 0 to 7. dates has nine entries, but only the first eight are read.
	 */
	String[] nums = { "0", "100", "200", "300", "400", "500", "600", "700", "800", "900", "1000" };
	String[] dates = { "0", "3", "6", "9", "12", "15", "18", "21", "24" };
	String[] kll = { "0", "", "1", "", "2", "", "3", "", "4", "", "5" };

	private Context context = null;

	private Path path_y1 = null;
	private Path path_y2 = null;
	private Path path_x = null;

	/**
	 * Grid is eleven horizontal lines y_height apart and eight columns x_width wide; the
	 * constructor replaces both with screen-adapted values.
	 */
	private int y_count = 11;
	private float y_height = 40;
	private int x_count = 8;
	private float x_width = 0;

	private Thread mThread;

	/**
	 * Scratch values for updateInvalidate; they persist across loop iterations, which matters for
	 * column 5.
	 */
	int stepCount = 0;
	int stepCount1 = 0;
	int stepCount2 = 0;

	/**
	 * One value per column for each of the three series.
	 */
	int counts[] = new int[8];
	int counts1[] = new int[8];
	int counts2[] = new int[8];

	private SurfaceHolder mHolder;
	/**
	 * Set only through setSurfaceHolder; drawing uses mHolder from getHolder instead.
	 */
	private SurfaceHolder mSurfaceHolder;
	private Canvas mCanvas;
	private Bitmap bitmap;

	private float textSize;


	public PedometerView(Context context) {
		super(context);
	}

	public PedometerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHolder = getHolder();
		mHolder.addCallback(this);

		this.context = context;
		bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.bottom_bg);
		paint1 = new Paint();
		paint1.setAntiAlias(true);
		paint1.setColor(Color.GRAY);
		paint1.setStrokeWidth(2);
		paint1.setStyle(Paint.Style.STROKE);

		paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint2.setAntiAlias(true);
		paint2.setColor(Color.BLACK);
		paint2.setStrokeWidth(2);
		paint2.setTextAlign(Paint.Align.CENTER);
		paint2.setStyle(Paint.Style.FILL);
		paint2.setTextSize(AppUtils.adapterPx(context, 18));
		// Label baselines are offset by this height, measured at size 22 even though labels are
		// drawn at 18.
		textSize = getFontHeight(AppUtils.adapterPx(context, 22));

		paint3 = new Paint();
		paint3.setAntiAlias(true);
		paint3.setColor(Color.rgb(234, 102, 155));
		paint3.setStrokeWidth(4);
		paint3.setStyle(Paint.Style.STROKE);

		y_height = AppUtils.adapterPx(context, 30);

		paddingBottom = AppUtils.adapterPx(context, 10);
		paddingLeft = AppUtils.adapterPx(context, 30);
		paddingRight = AppUtils.adapterPx(context, 30);
		paddingTop = AppUtils.adapterPx(context, 10);

		// Column width comes from AppConstants.ScreenWidth at construction, not from the view's
		// size.
		x_width = (AppConstants.ScreenWidth - paddingLeft - paddingRight) / x_count;

		setFocusable(true);

		// The left axis runs down 11 * y_height from paddingTop. The x axis lies along its bottom
		// end, and the right axis stands at the x axis's right end with the same height.
		startY1 = new Point(paddingLeft, paddingTop);
		endY1 = new Point(paddingLeft, paddingTop + y_count * y_height);

		startX = new Point(paddingLeft, endY1.y);
		endX = new Point(paddingLeft + x_count * x_width, endY1.y);

		startY2 = new Point(endX.x, paddingTop);
		endY2 = new Point(endX.x, paddingTop + y_count * y_height);

		path_y1 = new Path();
		path_y2 = new Path();
		path_x = new Path();

		path_y1.reset();
		path_y1.moveTo(startY1.x, startY1.y);
		path_y1.lineTo(endY1.x, endY1.y);

		path_y2.reset();
		path_y2.moveTo(startY2.x, startY2.y);
		path_y2.lineTo(endY2.x, endY2.y);

		path_x.reset();
		path_x.moveTo(startX.x, startX.y);
		path_x.lineTo(endX.x, endX.y);

		// Fills the series with random data; this call itself triggers no drawing.
		updateInvalidate();

	}

	/**
	 * Gives each column a random value per series, with the range chosen by column; columns 0 and
	 * 1 get 10..110, 0..50 and 50..150. Column 5 matches no branch, so it repeats the values left
	 * from column 4.
	 */
	public void updateInvalidate() {
		for (int i = 0; i < 8; i++) {
			if (i >= 0 && i < 2) {
				// Math.random is in [0, 1), so this rounds a value in [10, 110) to 10..110.
				stepCount = (int) Math.round((Math.random() * (100) + 10));
				stepCount1 = (int) Math.round((Math.random() * (50) + 0));
				stepCount2 = (int) Math.round((Math.random() * (100) + 50));

			} else if (i >= 2 && i < 3) {
				stepCount = (int) Math.round((Math.random() * (400) + 400));
				stepCount1 = (int) Math.round((Math.random() * (50) + 200));
				stepCount2 = (int) Math.round((Math.random() * (100) + 50));
			} else if (i >= 3 && i < 4) {
				stepCount = (int) Math.round((Math.random() * (300) + 200));
				stepCount1 = (int) Math.round((Math.random() * (60) + 50));
				stepCount2 = (int) Math.round((Math.random() * (100) + 200));
			} else if (i >= 4 && i < 5) {
				stepCount = (int) Math.round((Math.random() * (500) + 100));
				stepCount1 = (int) Math.round((Math.random() * (100) + 140));
				stepCount2 = (int) Math.round((Math.random() * (50) + 20));
			} else if (i >= 6 && i < 8) {
				stepCount = (int) Math.round((Math.random() * (500) + 100));
				stepCount1 = (int) Math.round((Math.random() * (100) + 140));
				stepCount2 = (int) Math.round((Math.random() * (50) + 20));
			}
			counts[i] = stepCount;
			counts1[i] = stepCount1;
			counts2[i] = stepCount2;
		}


	}


	/**
	 * Uses a throwaway Paint; descent - top spans the tallest glyph extent, plus 2 px of room.
	 */
	public int getFontHeight(float fontSize) {
		Paint paint = new Paint();
		paint.setTextSize(fontSize);
		Paint.FontMetrics fm = paint.getFontMetrics();
		return (int) Math.ceil(fm.descent - fm.top) + 2;
	}

	private void onMyDraw() {
		// lockCanvas returns null when the surface is not ready, and then nothing is drawn.
		mCanvas = mHolder.lockCanvas();
		if (mCanvas == null) {
			return;
		}
		mCanvas.drawColor(Color.WHITE);

		mCanvas.drawPath(path_y1, paint1);
		mCanvas.drawPath(path_y2, paint1);

		for (int i = 0; i < y_count; i++) {

			// Each row path starts as a copy of the x-axis path plus the shifted segment, so the x
			// axis is stroked again on every row.
			Path path = new Path(path_x);
			path.moveTo(startX.x, startX.y - y_height * i);
			path.lineTo(endX.x, endX.y - y_height * i);
			mCanvas.drawPath(path, paint1);

			// Row 0 is the x axis itself and gets no label.
			if (i != 0) {
				paint2.setTextAlign(Paint.Align.RIGHT);
				// Adding a quarter of textSize drops the baseline so the label sits roughly level
				// with its line.
				mCanvas.drawText(nums[i], startX.x - 10, startX.y - y_height * i + textSize / 4, paint2);
				if (i % 2 == 0) {
					paint2.setTextAlign(Paint.Align.LEFT);
					mCanvas.drawText(kll[i], endX.x + 10, endX.y - y_height * i + textSize / 4, paint2);
				}
			}
		}

		Point tempPoint = null;
		Point tempPoint1 = null;
		Point tempPoint2 = null;
		for (int j = 0; j < x_count; j++) {

			paint2.setTextAlign(Paint.Align.CENTER);
			mCanvas.drawText(dates[j], startX.x + j * x_width, startX.y + 5 + textSize, paint2);

			// All three series start from the x-axis level endY1.y.
			float temp_y = endY1.y;
			float temp_y1 = endY1.y;
			float temp_y2 = endY1.y;

			// Values are bucketed by hundreds: a value in [k*100, (k+1)*100) lifts the point by k
			// * y_height + y_height / 3, and 900 or more uses k = 9. With y_height 30, a value of
			// 450 lands 4 * 30 + 10 = 130 px above the axis. This lift from counts is applied to
			// temp_y1 and temp_y2 as well.
			if (counts[j] < 100) {
				temp_y -= y_height / 3;
				temp_y1 -= y_height / 3;
				temp_y2 -= y_height / 3;
			} else if (counts[j] >= 100 && counts[j] < 200) {
				temp_y -= y_height * 1 + y_height / 3;
				temp_y1 -= y_height * 1 + y_height / 3;
				temp_y2 -= y_height * 1 + y_height / 3;
			} else if (counts[j] >= 200 && counts[j] < 300) {
				temp_y -= y_height * 2 + y_height / 3;
				temp_y1 -= y_height * 2 + y_height / 3;
				temp_y2 -= y_height * 2 + y_height / 3;
			} else if (counts[j] >= 300 && counts[j] < 400) {
				temp_y -= y_height * 3 + y_height / 3;
				temp_y1 -= y_height * 3 + y_height / 3;
				temp_y2 -= y_height * 3 + y_height / 3;
			} else if (counts[j] >= 400 && counts[j] < 500) {
				temp_y -= y_height * 4 + y_height / 3;
				temp_y1 -= y_height * 4 + y_height / 3;
				temp_y2 -= y_height * 4 + y_height / 3;
			} else if (counts[j] >= 500 && counts[j] < 600) {
				temp_y -= y_height * 5 + y_height / 3;
				temp_y1 -= y_height * 5 + y_height / 3;
				temp_y2 -= y_height * 5 + y_height / 3;
			} else if (counts[j] >= 600 && counts[j] < 700) {
				temp_y -= y_height * 6 + y_height / 3;
				temp_y1 -= y_height * 6 + y_height / 3;
				temp_y2 -= y_height * 6 + y_height / 3;
			} else if (counts[j] >= 700 && counts[j] < 800) {
				temp_y -= y_height * 7 + y_height / 3;
				temp_y1 -= y_height * 7 + y_height / 3;
				temp_y2 -= y_height * 7 + y_height / 3;
			} else if (counts[j] >= 800 && counts[j] < 900) {
				temp_y -= y_height * 8 + y_height / 3;
				temp_y1 -= y_height * 8 + y_height / 3;
				temp_y2 -= y_height * 8 + y_height / 3;
			} else {
				temp_y -= y_height * 9 + y_height / 3;
				temp_y1 -= y_height * 9 + y_height / 3;
				temp_y2 -= y_height * 9 + y_height / 3;
			}

			// counts1 and counts2 add their own lift on top of the counts lift, so those lines are
			// stacked. With y_height 30, counts 250 and counts1 120 put point1 70 + 40 = 110 px
			// above the axis.
			if (counts1[j] < 100) {
				temp_y1 -= y_height / 3;
			} else if (counts1[j] >= 100 && counts1[j] < 200) {
				temp_y1 -= y_height * 1 + y_height / 3;
			} else if (counts1[j] >= 200 && counts1[j] < 300) {
				temp_y1 -= y_height * 2 + y_height / 3;
			} else if (counts1[j] >= 300 && counts1[j] < 400) {
				temp_y1 -= y_height * 3 + y_height / 3;
			} else if (counts1[j] >= 400 && counts1[j] < 500) {
				temp_y1 -= y_height * 4 + y_height / 3;
			} else if (counts1[j] >= 500 && counts1[j] < 600) {
				temp_y1 -= y_height * 5 + y_height / 3;
			} else if (counts1[j] >= 600 && counts1[j] < 700) {
				temp_y1 -= y_height * 6 + y_height / 3;
			} else if (counts1[j] >= 700 && counts1[j] < 800) {
				temp_y1 -= y_height * 7 + y_height / 3;
			} else if (counts1[j] >= 800 && counts1[j] < 900) {
				temp_y1 -= y_height * 8 + y_height / 3;
			} else {
				temp_y1 -= y_height * 9 + y_height / 3;
			}

			if (counts2[j] < 100) {
				temp_y2 -= y_height / 3;
			} else if (counts2[j] >= 100 && counts2[j] < 200) {
				temp_y2 -= y_height * 1 + y_height / 3;
			} else if (counts2[j] >= 200 && counts2[j] < 300) {
				temp_y2 -= y_height * 2 + y_height / 3;
			} else if (counts2[j] >= 300 && counts2[j] < 400) {
				temp_y2 -= y_height * 3 + y_height / 3;
			} else if (counts2[j] >= 400 && counts2[j] < 500) {
				temp_y2 -= y_height * 4 + y_height / 3;
			} else if (counts2[j] >= 500 && counts2[j] < 600) {
				temp_y2 -= y_height * 5 + y_height / 3;
			} else if (counts2[j] >= 600 && counts2[j] < 700) {
				temp_y2 -= y_height * 6 + y_height / 3;
			} else if (counts2[j] >= 700 && counts2[j] < 800) {
				temp_y2 -= y_height * 7 + y_height / 3;
			} else if (counts2[j] >= 800 && counts2[j] < 900) {
				temp_y2 -= y_height * 8 + y_height / 3;
			} else {
				temp_y2 -= y_height * 9 + y_height / 3;
			}

			// Points of column j sit at its right edge minus a third, a quarter and a half of
			// x_width, so the three series are offset horizontally.
			Point point = new Point(startX.x + (j + 1) * x_width - x_width / 3, temp_y);
			Point point1 = new Point(startX.x + (j + 1) * x_width - x_width / 4, temp_y1);
			Point point2 = new Point(startX.x + (j + 1) * x_width - x_width / 2, temp_y2);
			// The previous points are still null on the first column, so segments start at the
			// second column, each joining a point to the one before.
			if (tempPoint != null) {
				Path path = new Path();
				path.moveTo(tempPoint.x, tempPoint.y);
				path.lineTo(point.x, point.y);
				paint3.setColor(Color.rgb(234, 102, 155));
				mCanvas.drawPath(path, paint3);
			}
			if (tempPoint1 != null) {
				Path path = new Path();
				path.moveTo(tempPoint1.x, tempPoint1.y);
				path.lineTo(point1.x, point1.y);
				paint3.setColor(Color.rgb(89, 210, 255));
				mCanvas.drawPath(path, paint3);
			}

			if (tempPoint2 != null) {
				Path path = new Path();
				path.moveTo(tempPoint2.x, tempPoint2.y);
				path.lineTo(point2.x, point2.y);
				paint3.setColor(Color.rgb(255, 6, 0));
				mCanvas.drawPath(path, paint3);
			}

			// Kept so the next column draws its segment from here.
			tempPoint = point;
			tempPoint1 = point1;
			tempPoint2 = point2;

		}

		// The bitmap is centred on the screen width with its top 30 adapted px below the x axis;
		// posting then releases the canvas.
		drawImage(mCanvas, bitmap, AppConstants.ScreenWidth / 2, ((int) endY1.y) + AppUtils.adapterPx(context, 30), 0, 0);
		mHolder.unlockCanvasAndPost(mCanvas);
	}

	Point startY1, endY1;
	Point startX, endX;
	Point startY2, endY2;
	private Paint paint3;

	/**
	 * Mutable float coordinate pair used for axis endpoints and plot points.
	 */
	class Point {
		float x = 0;
		float y = 0;

		Point(float x, float y) {
			this.x = x;
			this.y = y;
		}
	}

	/**
	 * Draws one frame and returns; the thread does not loop.
	 */
	@Override
	public void run() {
		onMyDraw();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new thread starts every time the surface is created, and each draws one frame.
		mThread = new Thread(this);
		mThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}


	protected Canvas getCanvas() {
		return mCanvas;
	}

	protected SurfaceHolder getSurfaceHolder() {
		return mSurfaceHolder;
	}

	protected void setSurfaceHolder(SurfaceHolder mSurfaceHolder) {
		this.mSurfaceHolder = mSurfaceHolder;
	}

	/**
	 * Copies a bitmap-sized block starting at (row, col) in the source, unscaled, into a box whose
	 * horizontal centre is x and whose top is y.
	 */
	public void drawImage(Canvas canvas, Bitmap blt, int x, int y, int row, int col) {
		int bltWidth = blt.getWidth();
		int bltHeight = blt.getHeight();
		x -= bltWidth / 2;
		Rect src = new Rect();
		Rect dst = new Rect();
		src.left = row;
		src.top = col;
		src.right = row + bltWidth;
		src.bottom = col + bltHeight;
		dst.left = x;
		dst.top = y;
		dst.right = x + bltWidth;
		dst.bottom = y + bltHeight;
		canvas.drawBitmap(blt, src, dst, null);
	}

}
