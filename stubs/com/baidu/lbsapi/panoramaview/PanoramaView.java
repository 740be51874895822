/*
 * Stand-in for the Baidu panorama SDK (com.baidu.lbsapi), which no registry serves. Street imagery and its renderer
 * are services of the maker and are not rebuilt: the view is a plain panel that shows the point of the panorama it
 * is set to (latitude, longitude) and keeps its viewing settings.
 */
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class PanoramaView extends TextView {
	private int imageLevel;
	private boolean topoLink, zoomGesture, rotateGesture;

	public PanoramaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setBackgroundColor(0xff5b6b7a);
		setTextColor(0xffffffff);
	}

	public void setPanoramaImageLevel(int level) {
		imageLevel = level;
	}

	public void setShowTopoLink(boolean show) {
		topoLink = show;
	}

	public void setZoomGestureEnabled(boolean enabled) {
		zoomGesture = enabled;
	}

	public void setRotateGestureEnabled(boolean enabled) {
		rotateGesture = enabled;
	}

	public void setPanorama(double longitude, double latitude) {
		setText(String.format(java.util.Locale.US, "%.6f, %.6f", latitude, longitude));
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void destroy() {
		setText("");
	}
}
