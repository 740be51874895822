/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi), which no registry serves. The map renderer and its tiles are a
 * service of the maker, so they are not rebuilt: this map keeps the status, overlays and info window it is given,
 * projects points with the Web Mercator formula onto its MapView, and hands taps and long presses on that view to
 * the app's listeners as the SDK does (a tap on a marker's image is a marker click).
 */
package com.baidu.mapapi.map;

import android.graphics.PointF;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapLongClickListener {
		void onMapLongClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	private final MapView view;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final UiSettings uiSettings = new UiSettings();
	private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
	private float minZoom = 3, maxZoom = 21;
	private InfoWindow infoWindow;
	private OnMapClickListener mapClickListener;
	private OnMapLongClickListener mapLongClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnMapStatusChangeListener statusChangeListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMapType(int type) {
		view.showMapType(type);
	}

	public void setTrafficEnabled(boolean enabled) {
	}

	public void setMaxAndMinZoomLevel(float max, float min) {
		maxZoom = max;
		minZoom = min;
		setMapStatus(new MapStatusUpdate(null, status.zoom));
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapStatus(MapStatusUpdate update) {
		float zoom = Float.isNaN(update.zoom) ? status.zoom : Math.max(minZoom, Math.min(maxZoom, update.zoom));
		status = new MapStatus(update.target != null ? update.target : status.target, zoom);
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChangeStart(status);
			statusChangeListener.onMapStatusChange(status);
			statusChangeListener.onMapStatusChangeFinish(status);
		}
		view.requestLayout();
	}

	/** The stand-in does not animate: the new status holds at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create();
		overlay.map = this;
		overlay.zIndex = options.zIndex;
		overlays.add(overlay);
		return overlay;
	}

	/** What the map shows now, oldest first (the SDK draws it; the stand-in only keeps it, for a run or test to read). */
	public List<Overlay> getOverlays() {
		return Collections.unmodifiableList(new ArrayList<Overlay>(overlays));
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		for (Overlay overlay : overlays) {
			overlay.map = null;
		}
		overlays.clear();
		hideInfoWindow();
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		view.showInfoWindow(window);
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			view.removeView(infoWindow.view);
			infoWindow = null;
		}
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMapLongClickListener(OnMapLongClickListener listener) {
		mapLongClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusChangeListener = listener;
	}

	void remove(Overlay overlay) {
		overlays.remove(overlay);
		overlay.map = null;
	}

	void toTop(Marker marker) {
		if (overlays.remove(marker)) {
			overlays.add(marker);
		}
	}

	InfoWindow infoWindow() {
		return infoWindow;
	}

	void tap(float x, float y) {
		for (int i = overlays.size() - 1; i >= 0; i--) {
			if (overlays.get(i) instanceof Marker) {
				Marker marker = (Marker) overlays.get(i);
				if (marker.visible && hits(marker, x, y)) {
					if (markerClickListener != null) {
						markerClickListener.onMarkerClick(marker);
					}
					return;
				}
			}
		}
		if (mapClickListener != null) {
			mapClickListener.onMapClick(fromScreen(x, y));
		}
	}

	void longPress(float x, float y) {
		if (mapLongClickListener != null) {
			mapLongClickListener.onMapLongClick(fromScreen(x, y));
		}
	}

	private boolean hits(Marker marker, float x, float y) {
		PointF p = toScreen(marker.position);
		int w = 48, h = 48;
		if (marker.icon != null && marker.icon.bitmap != null) {
			w = marker.icon.bitmap.getWidth();
			h = marker.icon.bitmap.getHeight();
		}
		float left = p.x - marker.anchorX * w, top = p.y - marker.anchorY * h;
		return x >= left - 4 && x <= left + w + 4 && y >= top - 4 && y <= top + h + 4;
	}

	/** Screen position (pixels in the MapView) of a point, Web Mercator, 256 pixels for the world at zoom 0. */
	PointF toScreen(LatLng point) {
		double world = 256 * Math.pow(2, status.zoom);
		return new PointF((float) ((mercatorX(point) - mercatorX(status.target)) * world + view.getWidth() / 2.0),
				(float) ((mercatorY(point) - mercatorY(status.target)) * world + view.getHeight() / 2.0));
	}

	LatLng fromScreen(float x, float y) {
		double world = 256 * Math.pow(2, status.zoom);
		double mx = mercatorX(status.target) + (x - view.getWidth() / 2.0) / world;
		double my = mercatorY(status.target) + (y - view.getHeight() / 2.0) / world;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
		return new LatLng(latitude, mx * 360 - 180);
	}

	private static double mercatorX(LatLng point) {
		return (point.longitude + 180) / 360;
	}

	private static double mercatorY(LatLng point) {
		double sin = Math.sin(Math.toRadians(point.latitude));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}
}
