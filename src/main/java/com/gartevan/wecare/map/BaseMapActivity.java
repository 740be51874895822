/*
 * Shows a Baidu map for picking or viewing a care area: it can draw a saved area as a marker with
 * a circle, let the user set a radius around a given centre by long-pressing, or let the user pick
 * a point by long-press or keyword search. onCreate reads the intent extras and builds the map,
 * and onStart picks the mode from the passed area or from the "title" extra. Long-presses and
 * search hits write the shared fields distance and circleLatLng, which onBackPressed packs into
 * the activity result. Each keystroke requests suggestions that fill the autocomplete dropdown,
 * and the map view's lifecycle calls are forwarded from the activity's.
 */
package com.gartevan.wecare.map;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.database.SQLAreaImpl;
import com.gartevan.wecare.database.SQLTrackPointImpl;
import com.gartevan.wecare.model.AlarmInfo;
import com.gartevan.wecare.model.Area;
import com.gartevan.wecare.model.TrackPoint;
import com.gartevan.wecare.utils.AMapUtil;
import com.gartevan.wecare.utils.TipHelper;
import com.gartevan.wecare.utils.ToastUtil;
import com.gartevan.wecare.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own listener for clicks, map long-presses, search text changes, and POI and
 * suggestion results, so these callbacks share state through the fields below.
 */
public class BaseMapActivity extends WeCareActivity implements View.OnClickListener, BaiduMap.OnMapClickListener,
		BaiduMap.OnMapLongClickListener, BaiduMap.OnMarkerClickListener, TextWatcher, OnGetPoiSearchResultListener,
		OnGetSuggestionResultListener {

	private static final String TAG = BaseMapActivity.class.getSimpleName();
	
	ImageButton back;
	TextView title;
	TextView hint;
	TextView click_hint;
	/**
	 * Mode switch: onStart, onMapLongClick and onBackPressed compare this against the get_radius
	 * and get_longitude_latitude strings to decide what a long-press does and what result is
	 * returned.
	 */
	String tit_text = null;
	/**
	 * Circle centre, parsed from the area or from the "longitude_latitude" extra; setMapCircle
	 * always zooms to this field, not to its own argument.
	 */
	LatLng mLatLng = null;
	private Area area;
	Button edit_imgbut;
	private AlarmInfo mAlarmInfo = null;
	private SQLAreaImpl mSQLAreaImpl = null;
	private SQLTrackPointImpl mSQLTrackPointImpl =  null;
	/**
	 * Radius in metres, returned as the "radius" extra; onMapLongClick keeps it within 500..2500,
	 * and onBackPressed only accepts values in that range.
	 */
	private int distance = 0;
	/**
	 * Picked point as "latitude,longitude", for example 22.5 and 114.0 give "22.5,114.0"; it stays
	 * empty until a long-press or a search hit sets it.
	 */
	private String circleLatLng = "";
	String action = null;
	private LinearLayout bottomLyt = null;
	/**
	 * operation and index come from the intent; operation 6 with an index other than -1 under the
	 * AreaManage action means an existing area is being viewed.
	 */
	int operation;
	int index;
	UiSettings 	mUiSettings;
	/**
	 * Centre parsed in radius mode, first part as latitude; onMapLongClick measures the distance
	 * from here.
	 */
	double lon1, lat1;
	private BaiduMap mBaiduMap;
	private MapView mMapView;
	Circle circle = null;
	// 搜索核心
	PoiSearch poiSearch;
	PoiResult poiResult;

	/**
	 * 搜索按钮
	 */
	Button pop_search;
	/**
	 * 搜索内容输入框
	 */
	AutoCompleteTextView pop_search_Text;
	String keyWord = "";
	LatLng defaultLatLng;
	ProgressDialog progDialog = null;
	Marker marker;
	private TrackPoint trackPoint;
	Marker geoMarker;
	/**
	 * Message code that doMessage handles to hide click_hint.
	 */
	private final int what_1 = 1;
	/**
	 * Time of the latest long-press, so a delayed hide message from an earlier press doesn't hide
	 * the hint of a newer one.
	 */
	long currentTime = 0;
	RelativeLayout popup_layout;
	SuggestionSearch mSuggestionSearch;
	/**
	 * Built from location_radius_info with the bounds 500 and 2500 that the radius checks use.
	 */
	String toast_radius_info;
	/**
	 * One reused toast, so repeated clamping replaces its text instead of queuing new toasts.
	 */
	Toast toast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById below, or the views come back null.
		setContentView(R.layout.base_amap);
		toast_radius_info = String.format(getString(R.string.location_radius_info),500, 2500);
		// 初始化搜索模块，注册事件监听
		poiSearch = PoiSearch.newInstance();
		mSuggestionSearch = SuggestionSearch.newInstance();
		mSuggestionSearch.setOnGetSuggestionResultListener(this);
		mSQLAreaImpl = new SQLAreaImpl(this.getApplicationContext());
		mSQLTrackPointImpl = new SQLTrackPointImpl(this.getApplicationContext());
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.head_layout);
		popup_layout = (RelativeLayout) findViewById(R.id.popup_layout);
		bottomLyt = (LinearLayout) findViewById(R.id.bottom_lyt);
		bottomLyt.setVisibility(View.VISIBLE);
		popup_layout.setVisibility(View.INVISIBLE);
		back = (ImageButton) findViewById(R.id.back);
		back.setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		hint = (TextView) findViewById(R.id.hint);
		click_hint = (TextView) findViewById(R.id.click_hint);
		edit_imgbut = (Button) findViewById(R.id.edit_imgbut);
		edit_imgbut.setOnClickListener(this);
		// init builds mBaiduMap; it runs here so the map exists before onStart draws on it.
		init();
		Intent intent = getIntent();
		if (intent != null) {
			action = intent.getAction();
			operation = intent.getIntExtra("operation", 0);
			index = intent.getIntExtra("index", -1);
			// Only the AreaManage action with operation 6 and a valid index loads the area, shows
			// the edit button and hides the bottom bar; every other case hides the edit button.
			if ("com.gartevan.wecare.action.AreaManage".equals(action)) {
				if (operation == 6 && index != -1) {
					edit_imgbut.setVisibility(View.VISIBLE);
					area = (Area) intent.getSerializableExtra("area");
					bottomLyt.setVisibility(View.GONE);
				} else {
					edit_imgbut.setVisibility(View.INVISIBLE);
				}
			} else {
				edit_imgbut.setVisibility(View.INVISIBLE);
			}
			// When no area was passed, the alarm info extra is read instead.
			if (area == null) {
				mAlarmInfo = (AlarmInfo) intent.getSerializableExtra("alarmInfo");
				if (mAlarmInfo != null) {
				}
			}
		}
		// 查询功能
		pop_search = (Button) findViewById(R.id.pop_search);
		pop_search.setOnClickListener(this);
		pop_search_Text = (AutoCompleteTextView) findViewById(R.id.pop_search_Text);
		// Each text change triggers a suggestion request through onTextChanged.
		pop_search_Text.addTextChangedListener(this);
		pop_search_Text.setDropDownBackgroundResource(R.color.white_half);
		toast_radius_info = String.format(getString(R.string.location_radius_info),500,2500);
	}

	/**
	 * 初始化地图对象
	 */
	private void init() {
		// Fallback centre shown at zoom 16 until a mode moves the camera; clear() drops any old
		// overlays.
		defaultLatLng = new LatLng(22.532505, 114.026889);
		mMapView = (MapView) findViewById(R.id.map);
		mBaiduMap = mMapView.getMap(); // 获取地图控制器
		defaultLatLng = new LatLng(22.532505, 114.026889);
		mUiSettings = mBaiduMap.getUiSettings();
		mBaiduMap.setTrafficEnabled(false);
		mUiSettings.setZoomGesturesEnabled(true);
		mUiSettings.setScrollGesturesEnabled(true);
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		mBaiduMap.setOnMapLongClickListener(this);
		mBaiduMap.clear();
		// 定义地图状态
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(defaultLatLng, 16);
		mBaiduMap.animateMapStatus(u);
	}
	
	/**
	 * 显示标记
	 */
	private Marker showMarker(int drawable,LatLng latlng,String msg) {
		// Adds a marker with the given icon at zIndex 0, stores it in the marker field and returns
		// it.
		OverlayOptions ooA = new MarkerOptions().position(latlng).icon(BitmapDescriptorFactory.fromResource(drawable)).zIndex(0);
        marker = (Marker) mBaiduMap.addOverlay(ooA);
        return marker;
	}
	
	/**
	 * 定位
	 */
	private void Locating(TrackPoint trackPoint, BaiduMap baiduMap, Marker geoMarker) {
		// 地址、精度、纬度、时间、电量
		String longitude = trackPoint.getLongitude();
		String latitude = trackPoint.getLatitude();
		String place_memo = trackPoint.getAddress();
		String postion_type = trackPoint.getPostion_type();
		// The time field is parsed as epoch milliseconds, so a non-numeric value throws
		// NumberFormatException.
		String postion_time = Tools.dateToStr(Long.parseLong(trackPoint.getTime()), "yyyy-MM-dd HH:mm");
		String power_measure = trackPoint.getPower();
		StringBuffer sb = new StringBuffer();
		sb.append(getString(R.string.longitude_latitude) + " " + latitude + "," + longitude + "\n");
		sb.append(getString(R.string.address) + place_memo + "\n");
		sb.append(getString(R.string.datetime) + postion_time + "\n");
		sb.append(getString(R.string.power) + power_measure + "\n");
		// Latitude goes first to LatLng, matching the "lat,lng" order shown in the text above.
		LatLng latlng = new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude));
		// Type "1" is labelled LBS and "2" GPS; any other type draws no marker, but the camera
		// still moves to the point.
		if ("1".equals(postion_type)) {
			showMarker(R.drawable.icon_marker_child2, latlng, sb.toString());
			sb.append(getString(R.string.location_mode) + "LBS\n");
		} else if ("2".equals(postion_type)) {
			showMarker(R.drawable.icon_marker_child2, latlng, sb.toString());
			sb.append(getString(R.string.location_mode) + "GPS\n");
		}
		// 定义地图状态
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latlng, 16);
		mBaiduMap.animateMapStatus(u);
	}
	
	private void setMapCircle(LatLng latLng,int radius) {
		// Clearing removes every overlay, including markers, so the centre marker is redrawn below
		// after the camera moves.
		mBaiduMap.clear();
		if(circle != null){
			circle.remove();
		}
		// 定义地图状态
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(mLatLng, 16);
		mBaiduMap.animateMapStatus(u);
		showMarker(R.drawable.icon_marker_child2, latLng, "");
		// Translucent pink fill and a 3-pixel stroke of the same colour; the radius is in metres.
		OverlayOptions ooCircle= new CircleOptions().fillColor(Color.argb(100, 253, 175, 171))
				.center(latLng).stroke(new Stroke(3, Color.argb(100, 253, 175, 171))).radius(radius);
		mBaiduMap.addOverlay(ooCircle); 
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so coming back to the activity redraws the area or re-reads the
		// intent.
		final Intent intent = getIntent();
		tit_text = null;
		if (area != null) {
			tit_text = area.getArea_name();
			title.setText(tit_text);
			// The area stores "lat,lng"; anything that doesn't split into exactly two parts leaves
			// mLatLng unset and draws nothing.
			String[] latlngs = area.getArea_longitude_latitude().split(",");
			if (latlngs.length==2) {
				mLatLng = new LatLng(Double.parseDouble(latlngs[0]), Double.parseDouble(latlngs[1]));
			}
			if(circle == null && mLatLng != null){
				// The radius is stored as a string and parsed as an int, so a non-integer value
				// throws.
				setMapCircle(mLatLng,Integer.parseInt(area.getArea_radius()));
			}
		} else {
			tit_text = intent.getStringExtra("title");
			if (tit_text != null) {
				if (getResources().getString(R.string.get_radius).equals(tit_text)) {
					// Radius mode: the starting radius defaults to 0 when the extra is missing,
					// and the centre is split into lat1 and lon1 for distance measuring.
					distance = intent.getIntExtra("radius", 0);
					String[] lat_lons = intent.getStringExtra("longitude_latitude").split(",");
					if (lat_lons.length==2) {
						lat1 = Double.parseDouble(lat_lons[0]);
						lon1 = Double.parseDouble(lat_lons[1]);
						mLatLng = new LatLng(lat1, lon1);
						// 定义地图状态
						MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(mLatLng, 16);
						mBaiduMap.animateMapStatus(u);
						showMarker(R.drawable.icon_marker_child2, mLatLng, "");
						setMapCircle(mLatLng,distance);
					}
					hint.setText(R.string.area_radius_hint);
				} else if (getString(R.string.get_longitude_latitude).equals(tit_text)) {
					hint.setText(R.string.area_lnglat_hint);
					popup_layout.setVisibility(View.VISIBLE);
				}
				title.setText(tit_text);
			}
		}

		if (trackPoint != null && mBaiduMap != null && geoMarker != null) {
			Locating(trackPoint, mBaiduMap, geoMarker);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the search objects; mSearch is created only on the first reverse geocode, hence
		// the null check.
		poiSearch.destroy();
		mSuggestionSearch.destroy();
		if (mSearch != null) {
			mSearch.destroy();
		}
		mMapView.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.edit_imgbut:
			MobclickAgent.onEvent(this, getString(R.string.BaseAMapActivity_edit_imgbut));
			if ("com.gartevan.wecare.action.AreaManage".equals(action)) {
				// Opens the area editor with operation 3, the same index and the area, then
				// finishes this screen, so returning from the editor skips this map.
				if (operation == 6 && index != -1 && area != null) {
					Intent intent =  new Intent(this, AddQuYuActivity.class);
					intent.putExtra("operation", 3);
					intent.putExtra("index", index);
					intent.putExtra("area", area);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.inuptodown,R.anim.invariant_anim);
				}
			}
			break;
		case R.id.pop_search:
			MobclickAgent.onEvent(this, getString(R.string.BaseAMapActivity_pop_search));
			searchButton();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(this, getString(R.string.BaseAMapActivity_back));
		Intent data;
		// The result must be set before super.onBackPressed finishes the activity. In radius mode
		// an out-of-range value, such as the default 0 with no long-press, shows a toast and sets
		// no result.
		if (getResources().getString(R.string.get_radius).equals(tit_text)) {
			data = new Intent();
			data.putExtra("radius", distance);
			if (distance>=500&&distance<=2500) {
				setResult(Activity.RESULT_OK,data);
			} else {
				ToastUtil.show(this, toast_radius_info);
			}
		}else if (getString(R.string.get_longitude_latitude).equals(tit_text)) {
			data = new Intent();
			data.putExtra("longitude_latitude", circleLatLng);
			setResult(Activity.RESULT_OK,data);
		}
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
	}

	public boolean onMarkerClick(Marker marker) {
		Log.d(TAG, "marker click");
        // Returning false lets the map run its default marker-click behaviour.
        return false;
	}

	/**
	 * 点击搜索按钮
	 */
	public void searchButton() {
		keyWord = AMapUtil.checkEditText(pop_search_Text);
		// An empty keyword gets a toast and no search is sent.
		if ("".equals(keyWord)) {
			Toast.makeText(this.getApplicationContext(), getString(R.string.input_search_keyword),
					Toast.LENGTH_LONG).show();
		} else {
			doSearchQuery();
		}
	}

	/**
	 * 显示进度框
	 */
	private void showProgressDialog() {
		// The dialog is created once and reused, with its message updated to the current keyword.
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(false);
		progDialog.setMessage(getString(R.string.searching_n) + keyWord);
		progDialog.show();
	}

	/**
	 * 隐藏进度框
	 */
	private void dissmissProgressDialog() {
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	protected void doSearchQuery() {
		// The dialog is shown before the request and dismissed in onGetPoiResult or
		// onGetPoiDetailResult; if the request throws, only the stack trace is printed and the
		// dialog stays up.
		showProgressDialog();
		try {
			//设置poi检索参数
			poiSearch.searchInCity((new PoiCitySearchOption())
					.keyword(keyWord)
					.city(""));
			poiSearch.setOnGetPoiSearchResultListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void afterTextChanged(Editable arg0) {

	}

	@Override
	public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
			int arg3) {

	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		// Every change, including deletions, sends a trimmed-keyword suggestion request.
		String newText = arg0.toString().trim();
		try {
			mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
					.keyword(newText)
					.city("") );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void doMessage(Message msg) {
		switch (msg.what) {
		case what_1:
			long time = System.currentTimeMillis();
			// Example: a press at 0 ms queues a hide at 2000 ms; a second press at 1000 ms makes
			// that first message see only 1000 ms and do nothing, and the second message at 3000
			// ms sees 2000 ms and hides the hint.
			if((time - currentTime) >= 1500){
				click_hint.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void onMapClick(LatLng arg0) {
	}

	@Override
	public void onMapLongClick(LatLng latLng) {
		Log.d(TAG, "onMap long click");
		// Every long-press gives a 100 ms vibration and shows click_hint, whatever the mode.
		TipHelper.Vibrate(this, 100);
		click_hint.setVisibility(View.VISIBLE);
		currentTime = System.currentTimeMillis();
		if (getResources().getString(R.string.get_radius).equals(tit_text)) {
			// The distance is measured from the centre lat1/lon1 to the pressed point. Example:
			// 3000 m becomes 2500 and 200 m becomes 500, each with a toast; the circle is then
			// redrawn with the clamped radius.
			distance = Tools.getDistanceBetween(lat1, lon1, latLng.latitude, latLng.longitude);
			if (distance < 500) {
				distance = 500;
				showToastCentor(toast_radius_info);
			} else if (distance > 2500) {
				distance = 2500;	
				showToastCentor(toast_radius_info);
			}
			setMapCircle(mLatLng,distance);
			click_hint.setText(getString(R.string.area_radius_is)+distance + getString(R.string.meter));
		} else if (getString(R.string.get_longitude_latitude).equals(tit_text)) {
			// Coordinate mode stores the point, redraws a single marker and asks for its address;
			// the early return skips the hide message, so the hint keeps showing the address.
			circleLatLng = latLng.latitude+","+latLng.longitude;
			mBaiduMap.clear();
			showMarker(R.drawable.icon_marker_child2, latLng, "");
			queryAddressByLatlng(latLng);
			click_hint.setText(R.string.location_address_searching);
			return;
		}
		// In radius mode, or any other mode, the hint is queued to hide after 2 s.
		mHandler.sendEmptyMessageDelayed(what_1, 2000);
	}
	
	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		return false;
	}
	

	@Override
	public void onGetPoiDetailResult(PoiDetailResult result) {
		dissmissProgressDialog();
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		dissmissProgressDialog();
		if (SearchResult.ERRORNO.KEY_ERROR == result.error) {

		}
		if (SearchResult.ERRORNO.NO_ERROR == result.error) {
			List<PoiInfo> poiInfos = result.getAllPoi();
			List<CityInfo> suggestionCities = result.getSuggestCityList();
			// Only the first POI is used: it becomes circleLatLng, so pressing back returns the
			// search hit, and the camera zooms to it.
			if (poiInfos != null && poiInfos.size() > 0) {
				mBaiduMap.clear();
				final PoiInfo mPoiItem = poiInfos.get(0);
				if (mPoiItem != null) {
					LatLng latLng = mPoiItem.location;
					if (latLng != null) {
						circleLatLng = latLng.latitude+","+latLng.longitude;
						showMarker(R.drawable.icon_marker_child2, latLng, "");
						// 定义地图状态
						MapStatusUpdate u = MapStatusUpdateFactory
								.newLatLngZoom(latLng, 16);
						mBaiduMap.animateMapStatus(u);
					}
				}
			} else if (suggestionCities != null && suggestionCities.size() > 0) {
				Toast.makeText(this.getApplicationContext(), R.string.no_search_result, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this.getApplicationContext(), R.string.no_search_result,	Toast.LENGTH_LONG).show();
			}
		} else if (SearchResult.ERRORNO.RESULT_NOT_FOUND == result.error) {
			Toast.makeText(this.getApplicationContext(), R.string.no_search_result,	Toast.LENGTH_LONG).show();
		} else if (SearchResult.ERRORNO.KEY_ERROR == result.error) {
			Toast.makeText(this.getApplicationContext(), R.string.error_key,
					Toast.LENGTH_LONG).show();
		} else if (SearchResult.ERRORNO.AMBIGUOUS_KEYWORD == result.error) {
			Toast.makeText(this.getApplicationContext(), R.string.ambiguous_keyword,
					Toast.LENGTH_LONG).show();
		}else if (SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR == result.error) {
			Toast.makeText(this.getApplicationContext(), R.string.ambiguous_roure_addr, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this.getApplicationContext(), R.string.error_other,	Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onGetSuggestionResult(SuggestionResult res) {
		// A null result or list leaves the dropdown unchanged.
		if (res == null || res.getAllSuggestions() == null)
		{
			return;
		}
		List<String> listString = new ArrayList<String>();
		for (SuggestionResult.SuggestionInfo info : res.getAllSuggestions())
		{
			// Suggestions without a key are skipped, and a new adapter replaces the old one on
			// each result.
			if (info.key != null){
				listString.add(info.key);
			}
		}

		ArrayAdapter<String> aAdapter = new ArrayAdapter<String>(BaseMapActivity.this, R.layout.route_inputs, listString);
		pop_search_Text.setAdapter(aAdapter);
		aAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 根据经纬度查询地址
	 *
	 */
	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
		// 地址信息的结果回调
		public void onGetGeoCodeResult(GeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				//  位置信息搜索不到经纬度
				click_hint.setText(R.string.location_no_address);
			} else {
				click_hint.setText(R.string.location_no_address);
				Log.e("位置信息得到经纬度", result.getLocation().latitude  + "----"  + result.getLocation().longitude);
			}
		}

		// 经纬度搜索地址
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if (result == null
					|| result.error != SearchResult.ERRORNO.NO_ERROR) {
				click_hint.setText(R.string.location_no_address);
			} else {
				if (result.getAddress().equals("")) {
					click_hint.setText(R.string.location_no_address);
				} else {
					StringBuffer sb = new StringBuffer();
					sb.append(BaseMapActivity.this.getString(R.string.geographical_position)+result.getAddress());
					click_hint.setText(sb.toString());
					Log.e("经纬度得到位置信息", result.getAddress() + " : "  + result.getLocation().longitude + "--" + result.getLocation().latitude);
				}
			}
		}
	};
	
	/**
	 * Created lazily by queryAddressByLatlng and destroyed in onDestroy.
	 */
	GeoCoder mSearch;
	
	/**
	 * 根据经纬度查询
	 */
	private void queryAddressByLatlng(LatLng latlng) {
		// The first call creates the geocoder and attaches the listener; later calls reuse it, so
		// the result arrives through the listener.
		if (mSearch == null) {
			mSearch = GeoCoder.newInstance();
			mSearch.setOnGetGeoCodeResultListener(listener);
		}
		mSearch.reverseGeoCode(new ReverseGeoCodeOption()
		.location(latlng));

	}
	
	private void showToastCentor(String source){
		if (toast==null) {
			toast = Toast.makeText(this, "", Toast.LENGTH_LONG);
			// The position is set only when the toast is first created; its vertical offset is
			// three times hint's height at that moment.
			toast.setGravity(Gravity.BOTTOM, toast.getXOffset() / 2, hint.getHeight()*3);
		}
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setText(source);
		toast.show();
	}
	
}
