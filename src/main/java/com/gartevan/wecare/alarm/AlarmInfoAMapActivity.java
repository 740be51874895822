/*
 * Shows one alarm on a Baidu map. The alarm arrives in an intent with the area-manage action and a
 * serialized AlarmInfo extra. onCreate prepares the map through init and then chooses a view by
 * alarm type. Type "2" goes to setMapCircle, which draws the area circle, its centre and the
 * current position; any other type goes to locating, which converts the reported coordinates and
 * adds one marker whose title holds the alarm text. Tapping a marker shows an info window built by
 * renderMessageAlert from that title, and the MapView is told of resume, pause and destroy.
 */
package com.gartevan.wecare.alarm;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.model.AlarmInfo;
import com.gartevan.wecare.utils.StringUtils;
import com.gartevan.wecare.utils.Tools;

public class AlarmInfoAMapActivity extends WeCareActivity implements
		View.OnClickListener {
	ImageButton back;
	TextView title;

	RelativeLayout head_layout;
	private MapView mapView;
	private BaiduMap aMap;
	private UiSettings mUiSettings;
	LatLng defaultLatLng;// 地图默认中心坐标

	/**
	 * Holds only the marker most recently added by addMarkersToMap or setMarkerPosition; earlier
	 * markers stay on the map but lose this reference.
	 */
	Marker geoMarker;
	private AlarmInfo mAlarmInfo = null;
	MarkerOptions markerOptions = new MarkerOptions();
	/**
	 * Null until setMapCircle adds the area overlay; setMapCircle removes the old overlay before
	 * drawing a new one.
	 */
	Circle circle = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_info_amap);

		head_layout = (RelativeLayout) findViewById(R.id.head_layout);
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);

		mapView = (MapView) findViewById(R.id.map);
		// init must run before the intent is read, because both branches below use aMap.
		init();
		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			if ("com.gartevan.wecare.action.AreaManage".equals(action)) {
				mAlarmInfo = (AlarmInfo) intent.getSerializableExtra("AlarmInfo");
				// Without the extra, the map stays at init's default centre.
				if (mAlarmInfo == null) {
					return;
				}
				String alarmType = mAlarmInfo.getAlarmType();
				 // The type is compared as a string, so a null or any other type falls into the
				 // marker branch.
				 if(String.valueOf(2).equals(alarmType)){
					String areaLng = mAlarmInfo.getAreaLongitude();
					String areaLat = mAlarmInfo.getAreaLatitude();
					String areaRadius = mAlarmInfo.getAreaRadius();
					double lng_d = Double.parseDouble(areaLng);
					double lat_d = Double.parseDouble(areaLat);
					LatLng center = new LatLng(lat_d, lng_d);
					String curr_latitude = mAlarmInfo.getLatitude();
					String curr_longitude = mAlarmInfo.getLongitude();
					LatLng location = new LatLng(Double.parseDouble(curr_latitude),
							Double.parseDouble(curr_longitude));
					
					// circle is still null on a fresh create, so the area is drawn once here.
					if(circle==null){
						setMapCircle(mAlarmInfo);
					}
				}else{
					locating(mAlarmInfo,aMap,geoMarker);
					aMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
						
						@Override
						public boolean onMarkerClick(Marker marker) {
							Bitmap bmp = BitmapFactory.decodeResource(getResources(),
									R.drawable.lbs_location);
							// The icon's height, negated, lifts the info window above the marker
							// image so it does not cover it.
							int yOffset = bmp.getHeight();

							// 定义信息窗口显示的坐标：marker的位置
							LatLng infoLatLng = marker.getPosition();
							InfoWindow infoWindow = new InfoWindow(
									renderMessageAlert(marker.getTitle()), infoLatLng,
									-yOffset);
							aMap.showInfoWindow(infoWindow);
							return false;
						}
					});
				} 
			}
		}

	}

	private void init() {
		// This is a fixed starting view at zoom 16; locating or setMapCircle moves the camera once
		// the alarm coordinates are known.
		defaultLatLng = new LatLng(22.532505, 114.026889);
		// The guard applies the map type and the starting view only the first time aMap is
		// fetched.
		if (aMap == null) {
			
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();

			aMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);// 设置地图的类型：普通地图
			aMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(defaultLatLng, 16));
		}
	}
	private View renderMessageAlert(String msg){
		View view = getLayoutInflater().inflate(R.layout.message_alert_, null);
		TextView name_text = (TextView) view.findViewById(R.id.name_text);
		ViewGroup.LayoutParams params = name_text.getLayoutParams();
		// Fixes the text width at the screen width less 200 pixels, so long messages wrap inside
		// the window.
		params.width = (mScreenWidth) - 200;
        name_text.setLayoutParams(params);
		name_text.setText(msg);
		return view;
	}
	private void addMarkersToMap(int resource, LatLng latlng, String msg) {

		MarkerOptions markerOption = new MarkerOptions();
		markerOption.icon(BitmapDescriptorFactory
				.fromResource(resource));
		markerOption.position(latlng);
		markerOption.perspective(true);
		markerOption.draggable(true);
		markerOption.title(msg);
		

		geoMarker = (Marker) aMap.addOverlay(markerOption);
	}
	
	private void locating(AlarmInfo mAlarmInfo, BaiduMap mAMap, Marker geoMarker) {
		String longitude = mAlarmInfo.getLongitude();
		String latitude = mAlarmInfo.getLatitude();
		String place_memo = mAlarmInfo.getAddress();
		String postion_type = mAlarmInfo.getPostionType();
		String createTime = mAlarmInfo.getCreateTime();
		String postion_time = createTime;
		// A purely numeric createTime is passed as a long to Tools.dateToStr and formatted as
		// yyyy-MM-dd HH:mm; any other text is shown unchanged.
		if (Tools.isNumeric(createTime)) {
			long time = Long.parseLong(createTime);
			postion_time = Tools.dateToStr(time, "yyyy-MM-dd HH:mm");
		}
		String power_measure = mAlarmInfo.getPower();
		StringBuffer sb = new StringBuffer();
		sb.append("地址：" + place_memo + "\n");
		sb.append("时间：" + postion_time + "\n");
		// The battery line is skipped when the value is null, empty or the literal "null"; a value
		// such as 85 gets a percent sign, while 85% is kept as it is.
		if (power_measure != null && !"".equals(power_measure)
				&& !"null".equals(power_measure))
			if (power_measure.endsWith("%"))
				sb.append("电量：" + power_measure + "\n");
			else
				sb.append("电量：" + power_measure + "%\n");

		CoordinateConverter converter = new CoordinateConverter();
		// Type "1" coordinates are converted from the COMMON system and every other type from GPS,
		// into Baidu map coordinates.
		if ("1".equals(postion_type)) {
			converter.from(CoordinateConverter.CoordType.COMMON);
		} else {
			converter.from(CoordinateConverter.CoordType.GPS);
		}
		// With a missing latitude or longitude nothing is drawn and the camera stays where it was.
		if (!StringUtils.isEmpty(latitude) && !StringUtils.isEmpty(longitude)) {
			// 待转换坐标
			converter.coord(new LatLng(Double.parseDouble(latitude), Double
					.parseDouble(longitude)));
			LatLng latlng = converter.convert();

			// Only types "1" and "2" get a marker; other types still move the camera to the
			// converted point. The positioning-method line is appended after the title is taken,
			// so it is not in the info window.
			if ("1".equals(postion_type)) {
				addMarkersToMap(R.drawable.lbs_location, latlng,
						sb.toString());
				sb.append("定位方式：LBS定位" + "\n");
			} else if ("2".equals(postion_type)) {
				addMarkersToMap(R.drawable.gps_location, latlng,
						sb.toString());
				sb.append("定位方式：GPS定位" + "\n");
			}

			mAMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(latlng, 16));

		}

	}
	
	private void setMarkerPosition(int resource, LatLng latlng) {
		MarkerOptions markerOption = new MarkerOptions();
		markerOption.icon(BitmapDescriptorFactory.fromResource(resource));
		markerOption.position(latlng);
		markerOption.perspective(true);
		markerOption.draggable(true);
		geoMarker = (Marker) aMap.addOverlay(markerOption);
	}

	/*
	 * 设置地图上的区域圆圈、区域中心和当前位置
	 */
	private void setMapCircle(AlarmInfo mAlarmInfo) {

		// Removing the previous overlay keeps at most one circle on the map when this is called
		// again.
		if (circle != null) {
			circle.remove();
		}
		String areaLng = mAlarmInfo.getAreaLongitude();
		String areaLat = mAlarmInfo.getAreaLatitude();
		String areaRadius = mAlarmInfo.getAreaRadius();
		double lng_d = Double.parseDouble(areaLng);
		double lat_d = Double.parseDouble(areaLat);
		LatLng center = new LatLng(lat_d, lng_d);
		
		aMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(center, 16));
		// The area centre gets its own icon, separate from the position marker added below.
		setMarkerPosition(R.drawable.on_line2, center);

		String curr_latitude = mAlarmInfo.getLatitude();
		String curr_longitude = mAlarmInfo.getLongitude();
		// Unlike locating, this uses the stored position without coordinate conversion. A null
		// value throws NullPointerException and a non-numeric value throws NumberFormatException.
		LatLng location = new LatLng(Double.parseDouble(curr_latitude),
				Double.parseDouble(curr_longitude));
		if ("1".equals(mAlarmInfo.getPostionType())) {
			setMarkerPosition(R.drawable.lbs_location, location);
		}else{
			setMarkerPosition(R.drawable.gps_location, location);
		}

		
				
		
		// Fill and stroke share one colour at alpha 100 of 255, so the map shows through. The
		// radius must be an integer string: "500" gives 500, while "500.5" throws
		// NumberFormatException.
		OverlayOptions ooCircle = new CircleOptions()
				.fillColor(
						Color.argb(100, 253, 175, 171))
				.center(center)
				.stroke(new Stroke(5, Color.argb(100, 253, 175, 171)))
				.radius(Integer.valueOf(areaRadius));
		circle = (Circle) aMap.addOverlay(ooCircle);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView must receive resume, pause and destroy from the activity to manage its own
		// rendering.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// overridePendingTransition directly after finish replaces the default exit animation with
		// these two.
		overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
	}
}
