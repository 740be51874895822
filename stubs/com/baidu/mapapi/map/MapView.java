/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves. The renderer is not rebuilt: the
 * view is a plain surface (its colour tells the map type) with the SDK's logo and scale control as children 1 and 2,
 * shows the BaiduMap's info window at its point, and turns taps and long presses into the map's listener calls.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map;
	private final View surface;
	private final View scale;
	private final GestureDetector gestures;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(this);
		float dp = context.getResources().getDisplayMetrics().density;
		surface = new View(context);
		addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		showMapType(BaiduMap.MAP_TYPE_NORMAL);
		View logo = new View(context);
		logo.setBackgroundColor(0xff3385ff);
		addView(logo, new LayoutParams((int) (40 * dp), (int) (12 * dp), Gravity.BOTTOM | Gravity.LEFT));
		scale = new View(context);
		scale.setBackgroundColor(0xff333333);
		addView(scale, new LayoutParams((int) (40 * dp), (int) (2 * dp), Gravity.BOTTOM | Gravity.RIGHT));
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				map.tap(e.getX(), e.getY());
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				map.longPress(e.getX(), e.getY());
			}
		});
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showScaleControl(boolean show) {
		scale.setVisibility(show ? VISIBLE : GONE);
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
		map.clear();
	}

	void showMapType(int type) {
		surface.setBackgroundColor(type == BaiduMap.MAP_TYPE_SATELLITE ? 0xff41563a : 0xffeae6dc);
	}

	void showInfoWindow(InfoWindow window) {
		addView(window.view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestures.onTouchEvent(event) || super.onTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		InfoWindow window = map.infoWindow();
		if (window != null && window.view.getParent() == this) {
			PointF p = map.toScreen(window.position);
			int w = window.view.getMeasuredWidth(), h = window.view.getMeasuredHeight();
			int x = (int) p.x - w / 2, y = (int) p.y + window.yOffset - h;
			window.view.layout(x, y, x + w, y + h);
		}
	}
}
