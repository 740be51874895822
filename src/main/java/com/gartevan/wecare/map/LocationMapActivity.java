/*
 * Shows a tracked device's position on a Baidu map and asks a server for a fresh fix. On start it
 * loads the last stored point from a local database and posts a location request through Volley;
 * without a network it may instead offer an SMS location command. Server replies and broadcast
 * points are drawn by setLocating, which converts coordinates, updates the signal and battery
 * icons, and places markers and an info window. doMessage runs the progress dialogs, handles
 * replies and steps through a timed message chain that moves from an earlier GPS fix to the
 * current coarse position. Later steps read state kept in fields such as trackPoint, preGpsPoint,
 * currentLatLng and postion_time.
 */
package com.gartevan.wecare.map;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.gartevan.wecare.R;
import com.gartevan.wecare.StreetViewActivity;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.WeCareApp;
import com.gartevan.wecare.database.SQLTrackPointImpl;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.model.TrackPoint;
import com.gartevan.wecare.service.SMSService;
import com.gartevan.wecare.utils.AMapUtil;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Clicks on the back and locate buttons come through onClick; other events arrive through
 * doMessage, the broadcast receiver, the radio listener, the geocoder listener or the Volley
 * callbacks.
 */
public class LocationMapActivity extends WeCareActivity implements
		View.OnClickListener {

	/**
	 * Message codes for doMessage: 2 shows the sending dialog, 3 carries the server JSON, and 4
	 * shows the searching dialog.
	 */
	private final int what_2 = 2;
	private final int what_3 = 3;
	private final int what_4 = 4;

	/**
	 * Info window states read by renderMessageAlert, valued 0 to 4, so the calls
	 * renderMessageAlert(2) and renderMessageAlert(3) in doMessage select STATE_1_1 and STATE_1_2.
	 */
	private final static int STATE_0 = 0;
	private final static int STATE_1_0 = 1;
	private final static int STATE_1_1 = 2;
	private final static int STATE_1_2 = 3;
	private final static int STATE_2 = 4;
	/**
	 * Modes compared with the mode field; mode starts at LBS_GPS_MODE (0) and is sent as
	 * position_type in each request.
	 */
	public final static int LBS_GPS_MODE = 0;
	public final static int LBS_MODE = 1;
	public final static int GPS_MODE = 2;
	MapView mMapView;

	private UiSettings mUiSettings;

	/**
	 * Codes 6 to 9 drive the timed chain of map steps, and code 10 reports a failed request.
	 */
	private final int what_6 = 6;
	private final int what_7 = 7;
	private final int what_8 = 8;
	private final int what_9 = 9;
	private final int what_10 = 10;

	/**
	 * 百度地图对象
	 */
	BaiduMap mBaiduMap;
	/**
	 * Holds the latest marker added by showMarker or showMarkers; each call overwrites it.
	 */
	Marker marker;
	private SQLTrackPointImpl mSQLTrackPoint = null;

	private Intent intent;

	/**
	 * Progress dialog shared by codes 2, 3, 4 and 10; code 3 sets it to null, so the next request
	 * builds a new one.
	 */
	Dialog dialog = null;
	Terminal terminal = null;
	String child_id = null;
	String adult_id = null;
	SharedPreferences account_sharedPreferences = null;

	/**
	 * 1 for the normal map and 2 for satellite, written by the radio listener and read by
	 * onRestart to restore the checked button.
	 */
	int map_type = 1;

	private LinearLayout locusBottomLay;
	private RelativeLayout locationBottomLay;
	TextView location_info;
	ImageView power_imageview = null;
	ImageView signal_imageview = null;
	int startIndex = 0;
	LinearLayout locus_Layout = null;
	LinearLayout startLayout = null;
	LinearLayout endLayout = null;
	Button search = null;
	TextView start_time = null;
	TextView end_time = null;
	ImageButton play_stop_Button = null;// 播放按钮
	ImageButton dingwei_Button;// 定位按钮
	private boolean isplaying = false; // 轨迹是否在播放中
	private boolean isplayEvent = false; // 轨迹是否可以播放
	TrackPoint trackPoint;
	SeekBar seekbar1 = null;
	String startTime = null;
	String endTime = null;
	String currentTime = null;
	boolean timeChanged = true; // 开始时间或结束时间是否改变
	ArrayList<TrackPoint> trackPoints = null;
	int mode = 0;

	private RadioGroup radioGroup;
	private RadioButton lRadioButton;
	private RadioButton mRadioButton;

	/**
	 * Copied from the "option" extra; the receiver ignores every broadcast unless this equals 128.
	 */
	private int option;

	/**
	 * Created on the first reverse geocode request and destroyed in onDestroy.
	 */
	GeoCoder mSearch;

	long startTimeMillisecond;
	long endTimeMillisecond;
	long currentTimeMillisecond; // 轨迹播放的当前时间

	/**
	 * preLatLng is the converted earlier GPS fix, currentLatLng the converted current fix, and
	 * defaultLatLng the initial centre used while no fix exists.
	 */
	LatLng preLatLng;
	LatLng currentLatLng;
	LatLng defaultLatLng;
	/**
	 * Set by getTrackPoint when a reply has a non-null "type" key; while it is non-null,
	 * setLocating draws the earlier-GPS path.
	 */
	GpsPoint preGpsPoint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_map_activity);
		// The intent is stored first because initTitle and initView both read its extras.
		intent = getIntent();
		// Without a terminal child_id stays null, and getTrackPoint then uses that null when a
		// reply has no child_id.
		terminal = mWeCareApp.getTerminal();
		if (terminal != null) {
			child_id = String.valueOf(terminal.getTerminal_id());
		}
		account_sharedPreferences = getSharedPreferences("ACCOUNT",
				Context.MODE_PRIVATE);
		if (account_sharedPreferences != null) {
			adult_id = account_sharedPreferences.getString("user_id", null);
		}
		// The map is set up before initView, since initView may draw a stored point onto
		// mBaiduMap.
		initTitle();
		initMapView();
		initView();
		// Listens for pushed location points on this action; onDestroy unregisters it.
		if (messageServiceReciever != null) {
			registerReceiver(
					messageServiceReciever,
					new IntentFilter(
							"com.gartevan.wecare.service.messageservice"));
		}
	}

	private void initView() {
		locationBottomLay = (RelativeLayout) findViewById(R.id.location_lay);
		locusBottomLay = (LinearLayout) findViewById(R.id.locus_lay);
		location_info = (TextView) findViewById(R.id.location_info);
		power_imageview = (ImageView) findViewById(R.id.power_imageview);
		signal_imageview = (ImageView) findViewById(R.id.signal_imageview);
		dingwei_Button = (ImageButton) findViewById(R.id.dingwei_Button);
		radioGroup = (RadioGroup) findViewById(R.id.location_radio_group);
		lRadioButton = (RadioButton) findViewById(R.id.left_radiobtn);
		mRadioButton = (RadioButton) findViewById(R.id.center_radiobtn);
		dingwei_Button.setOnClickListener(this);
		option = intent.getIntExtra("option", 0);

		locusBottomLay.setVisibility(View.GONE);
		locationBottomLay.setVisibility(View.VISIBLE);
		radioGroup.setVisibility(View.VISIBLE);
		// On a fresh start the last stored point is loaded but not drawn; the map waits for the
		// server reply, requested here without a dialog.
		if (trackPoint == null) {
			trackPoint = getLastLocating();
			sendLocating(false);
		} else {
			mBaiduMap.clear();
			Log.d("经纬度查询", " setLocatiing2");
			setLocating(trackPoint, mBaiduMap);
		}
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.left_radiobtn:
							mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
							map_type = 1;
							break;

						case R.id.center_radiobtn:
							mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
							map_type = 2;
							break;

						case R.id.right_radiobtn:
							// Street view opens at the default centre when no fix has been drawn
							// yet.
							if (currentLatLng == null)
								currentLatLng = defaultLatLng;

							// getConnectedType returns -1 without a connection, and then only a
							// toast is shown.
							int type = HttpUtils.getConnectedType(getApplicationContext());
							if(type != -1) {
								Intent intent = new Intent();
								intent.setClass(LocationMapActivity.this, StreetViewActivity.class);
								intent.putExtra("lat", currentLatLng.latitude);
								intent.putExtra("lng", currentLatLng.longitude);
								startActivity(intent);
								overridePendingTransition(R.anim.inuptodown,
										R.anim.invariant_anim);
							} else {
								Toast.makeText(getApplicationContext(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
							}
							break;
						}
					}
				});
		if (mSQLTrackPoint == null) {
			mSQLTrackPoint = new SQLTrackPointImpl(getApplicationContext());
			Date date = Tools.getNowDateShort();
			if (date != null) {
				// 30 × 24 × 60 × 60 × 1000 = 2,592,000,000 ms, more than an int can hold, so the L
				// suffix keeps the product in long.
				long thirty_days = 30L * 24 * 60 * 60 * 1000; // 毫秒
				long time = date.getTime() - thirty_days;
				// The cutoff is today's date minus 30 days; records older than it are deleted only
				// when the count finds some.
				if (time > 0) {
					int count = mSQLTrackPoint.findCount(time);
					if (count > 0) {
						// 大于30天的定位记录删除
						mSQLTrackPoint.delete(time);
					}
				}
			}
		}
	}

	private void initMapView() {
		// Fallback position, also the initial map centre at zoom 16.
		defaultLatLng = new LatLng(22.532505, 114.026889);
		mMapView = (MapView) findViewById(R.id.map);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setTrafficEnabled(false);
		// Zoom is limited to levels 5 through 20.
		mBaiduMap.setMaxAndMinZoomLevel(20.0f, 5.0f);
		mBaiduMap.setMapType(map_type);
		mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setZoomGesturesEnabled(true); // 允许缩放手势
		mUiSettings.setScrollGesturesEnabled(true);// 允许滑动地图

		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(defaultLatLng,
				16);
		mBaiduMap.animateMapStatus(u);
	}

	/**
	 * Query the last location of the child from the database.<br>
	 */

	private TrackPoint getLastLocating() {
		// Creates the database helper on first use; returns null when there is no terminal or no
		// stored point for its id.
		if (mSQLTrackPoint == null) {
			mSQLTrackPoint = new SQLTrackPointImpl(getApplicationContext());
		}
		TrackPoint trackPoint = null;
		if (terminal != null) {
			trackPoint = mSQLTrackPoint.findLastLocating(String
					.valueOf(terminal.getTerminal_id()));
		}
		return trackPoint;
	}

	private void initTitle() {
		ImageButton back = (ImageButton) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title);
		back.setOnClickListener(this);
		// The title text comes from the "itemName" extra.
		title.setText(intent.getStringExtra("itemName"));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Restores the radio selection when the activity comes back, for example from street view;
		// map_type 2 checks the satellite button.
		if (map_type == 1) {
			lRadioButton.setChecked(true);
			mRadioButton.setChecked(false);
		} else if (map_type == 2) {
			lRadioButton.setChecked(false);
			mRadioButton.setChecked(true);
		}

	}

	@Override
	protected void onPause() {
		// Forwarded so the MapView pauses and resumes with the activity.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Releases the map, the geocoder and the request queue before unregistering the receiver
		// registered in onCreate.
		if (mMapView != null) {
			mMapView.onDestroy();
			mMapView = null;
		}
		if (mSearch != null) {
			mSearch.destroy();
		}
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		unregisterReceiver(messageServiceReciever);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.dingwei_Button:
			MobclickAgent.onEvent(LocationMapActivity.this,
					getString(R.string.MainLocationAMapActivity_dingwei_Button));
			// Unlike the startup request, a manual locate shows the sending dialog.
			sendLocating(true); // 发送命令查询定位
			break;

		}
	}

	@Override
	public void doMessage(Message msg) {
		super.doMessage(msg);
		switch (msg.what) {
		case what_2:
			// obj is the Boolean queued by vollery; the dialog is built once and shown only when
			// it is true.
			boolean isDialog = (Boolean) msg.obj;
			if (isDialog) {
				if (dialog == null) {
					dialog = getDialog(R.layout.progress, R.style.dialog,
							R.string.sending_command);
				}
				if (dialog != null) {
					dialog.show();
				}
			}
			break;
		case what_3:
			// The dialog is closed and dropped before the reply is examined.
			if (dialog != null) {
				dialog.cancel();
				dialog = null;
			}

			JSONObject result = (JSONObject) msg.obj;
			if (result != null) {
				int state = result.optInt("state");
				String locatingMsg = result.optString("msg");
				// State 0 parses the reply again with getTrackPoint, which also resets
				// preGpsPoint, and redraws; state 8 puts the server message in the address line;
				// states 2 and 3 are only logged.
				switch (state) {
				case 0:// 成功
					trackPoint = getTrackPoint(result, 1);
					if (trackPoint != null) {
						mBaiduMap.clear();
						Log.d("经纬度查询", " setLocatiing=3");
						setLocating(trackPoint, mBaiduMap);
					}
					break;
				case 2:// 失败
					Log.e("tag", locatingMsg);
					break;
				case 3:
					Log.e("tag", locatingMsg);
					break;
				case 8:
					location_info.setText(locatingMsg);
					break;
				}
			}
			break;
		case what_4:
			if (dialog == null) {
				dialog = getDialog(R.layout.progress, R.style.dialog,
						R.string.searching);
			}
			if (dialog != null) {
				dialog.show();
			}
			break;
		case what_6:
			// First timed step after the earlier-GPS window: redraws the earlier fix, an arrow and
			// the current fix.
			mBaiduMap.clear();
			Log.d("经纬度查询", " tag5");
			showMarker(R.drawable.on_line_gps, preLatLng);
			double nextLat;
			double nextLng;
			nextLat = (currentLatLng.latitude);
			nextLng = (currentLatLng.longitude);
			incrPlayNextLng = nextLng - preLatLng.longitude;
			incrPlayNextLat = nextLat - preLatLng.latitude;
			double angle = (AMapUtil.getAngle(preLatLng, currentLatLng));

			// The arrow sits halfway between the fixes, e.g. (22.53, 114.02) and (22.54, 114.04)
			// give (22.535, 114.03), rotated by the angle AMapUtil computes from the earlier to
			// the current point.
			double centerLat = (currentLatLng.latitude + preLatLng.latitude) / 2;
			double centerLng = (currentLatLng.longitude + preLatLng.longitude) / 2;
			LatLng centerLatLng = new LatLng(centerLat, centerLng);
			Log.d("经纬度查询", " tag1");
			marker = showMarker(R.drawable.right, centerLatLng);
			marker.setRotate((float) angle);

			Log.d("经纬度查询", " tag2");
			marker = showMarker(R.drawable.on_line_lbs, currentLatLng);

			// The negative bitmap height lifts the window above the icon; renderMessageAlert(2)
			// selects STATE_1_1, which posts code 8 three seconds later.
			int height = BitmapFactory.decodeResource(getResources(),
					R.drawable.on_line_lbs).getHeight();
			mBaiduMap.showInfoWindow(new InfoWindow(renderMessageAlert(2),
					currentLatLng, -height));
			MapStatusUpdate u = MapStatusUpdateFactory
					.newLatLng(currentLatLng);
			mBaiduMap.animateMapStatus(u);

			break;
		case what_7:
			// Redraws only the current fix, starts a reverse geocode to fill the address line and
			// shows the STATE_1_2 window, which draws a circle and posts code 9 after five
			// seconds.
			if (mBaiduMap != null) {
				mBaiduMap.clear();
			}
			Log.d("经纬度查询", " tag3");
			marker = showMarker(R.drawable.on_line_lbs, currentLatLng);
			queryAddressByLatlng(currentLatLng);
			int height2 = BitmapFactory.decodeResource(getResources(),
					R.drawable.on_line_lbs).getHeight();
			mBaiduMap.showInfoWindow(new InfoWindow(renderMessageAlert(3),
					currentLatLng, -height2));

			break;
		case what_8:
			// Hides the window and posts code 7 (the literal 7 equals what_7) two seconds later;
			// with no break, execution continues into the code 9 case, which hides the window
			// again.
			if (mBaiduMap != null) {
				mBaiduMap.hideInfoWindow();
			}

			mHandler.sendEmptyMessageDelayed(7, 2000);

		case what_9:
			if (mBaiduMap != null) {
				mBaiduMap.hideInfoWindow();
			}
			break;
		case what_10:
			// Reached on a Volley error or an exception while handling the reply; the dialog is
			// dismissed only if it is showing.
			showToast(R.string.actMain_msg_device_connect_fail);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			break;
		}
	}

	private BroadcastReceiver messageServiceReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			if (option != 128) {
				return;
			}
			String action = intent.getAction();
			if ("com.gartevan.wecare.service.messageservice".equals(action)) {
				// Only point_type 1 is handled; other values do nothing.
				int point_type = intent.getIntExtra("point_type", 0);
				switch (point_type) {
				case 1:// 定位点信息
					// A local variable, so broadcasts do not update the trackPoint field.
					TrackPoint trackPoint = (TrackPoint) intent
							.getSerializableExtra("trackPoint");
					if (trackPoint == null) {
						return;
					}
					// Points with position type "3" are not drawn; GPS_MODE and LBS_MODE each get
					// a toast, and mode 0 gets none.
					if ("3".equals(trackPoint.getPostion_type())) {
						if (mode == GPS_MODE) {
							Toast.makeText(getApplicationContext(),
									R.string.location_gps_remind,
									Toast.LENGTH_SHORT).show();
						} else if (mode == LBS_MODE) {
							Toast.makeText(getApplicationContext(),
									R.string.location_network_remind,
									Toast.LENGTH_SHORT).show();
						}
						return;
					}
					if (trackPoint != null) {
						mBaiduMap.clear();
						Log.d("经纬度查询", " setLocatiing1");
						setLocating(trackPoint, mBaiduMap); // 地图显示当前位置
					}
					break;
				}
			}
		}
	};

	/**
	 * Remind the latest location and show in the map.<br>
	 * 
	 * @param trackPoint
	 *            location point information.
	 * @param mBaiduMap
	 *            map object.
	 */

	private void setLocating(TrackPoint trackPoint, BaiduMap mBaiduMap) {
		if (trackPoint == null) {
			return;
		}
		String longitude = trackPoint.getLongitude(); // 经度
		String latitude = trackPoint.getLatitude();// 纬度
		trackPoint.getAddress();
		String time = trackPoint.getTime();
		// A non-numeric time becomes 0, so the formatted time is built from 0 milliseconds.
		if (!Tools.isNumeric(time)) {
			time = "0";
		}
		// The geocoder listener reads postion_time, so it is set here before any reverse geocode
		// below starts.
		postion_time = Tools.dateToStr(Long.parseLong(time),
				"yyyy-MM-dd HH:mm");
		String power_measure = trackPoint.getPower();
		power_measure = power_measure.replace("%", "");
		String signal = trackPoint.getSignal();
		// Signal "1" to "5" selects power_1 to power_5, any other number selects power_0, and a
		// non-numeric value leaves the icon unchanged.
		if (Tools.isNumeric(signal)) {
			if ("1".equals(signal)) {
				signal_imageview.setBackgroundResource(R.drawable.power_1);
			} else if ("2".equals(signal)) {
				signal_imageview.setBackgroundResource(R.drawable.power_2);
			} else if ("3".equals(signal)) {
				signal_imageview.setBackgroundResource(R.drawable.power_3);
			} else if ("4".equals(signal)) {
				signal_imageview.setBackgroundResource(R.drawable.power_4);
			} else if ("5".equals(signal)) {
				signal_imageview.setBackgroundResource(R.drawable.power_5);
			} else {
				signal_imageview.setBackgroundResource(R.drawable.power_0);
			}

		}
		// The percent sign is stripped first: "45%" becomes 45, which falls in 41–60 and selects
		// power_3; values up to 20 select power_1, and values above 100 select power_0.
		if (Tools.isNumeric(power_measure)) {
			int power = Integer.parseInt(power_measure);
			if (power <= 20) {
				power_imageview.setBackgroundResource(R.drawable.power_1);
			} else if (power > 20 && power <= 40) {
				power_imageview.setBackgroundResource(R.drawable.power_2);
			} else if (power > 40 && power <= 60) {
				power_imageview.setBackgroundResource(R.drawable.power_3);
			} else if (power > 60 && power <= 80) {
				power_imageview.setBackgroundResource(R.drawable.power_4);
			} else if (power > 80 && power <= 100) {
				power_imageview.setBackgroundResource(R.drawable.power_5);
			} else {
				power_imageview.setBackgroundResource(R.drawable.power_0);
			}

		}
		String postion_type = trackPoint.getPostion_type(); // 定位类型
		ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
		// Coordinates of four characters or fewer count as absent, and nothing is drawn.
		if (longitude != null && longitude.length() > 4 && latitude != null
				&& latitude.length() > 4) {
			LatLng mLatLng = null;
			CoordinateConverter converter = new CoordinateConverter();
			// Type "1" points are converted from the COMMON coordinate type and all others from
			// GPS.
			if ("1".equals(trackPoint.getPostion_type())) {
				converter.from(CoordinateConverter.CoordType.COMMON);
			} else {
				converter.from(CoordinateConverter.CoordType.GPS);
			}
			converter.coord(new LatLng(Double.parseDouble(latitude), Double
					.parseDouble(longitude)));
			mLatLng = converter.convert();
			Log.e("JINGWEIDU ", mLatLng.longitude + "," + mLatLng.latitude);

			// Set before drawing because renderMessageAlert and the timed steps read it.
			currentLatLng = mLatLng;

			if (mLatLng != null) {
				mBaiduMap.clear();
				int state = 0;
				// With an earlier GPS fix, only that fix is drawn now; mLatLng is overwritten, so
				// the STATE_1_0 window is anchored at preLatLng, and the current fix appears in
				// the timed steps.
				if (preGpsPoint != null) {
					converter.from(CoordinateConverter.CoordType.GPS);
					converter.coord(new LatLng(Double
							.parseDouble(preGpsPoint.gpslatitude), Double
							.parseDouble(preGpsPoint.gpslongitude)));
					mLatLng = converter.convert();

					preLatLng = mLatLng;

					state = STATE_1_0;
					Log.d("经纬度查询", " tag4");
					marker = showMarker(R.drawable.on_line_gps, preLatLng);

				} else {

					// Without one, the marker gets two icons: the type icon and on_line1; type "1"
					// selects STATE_2 (circle), and any other type keeps STATE_0 (zoom 16 on the
					// fix).
					if ("1".equals(postion_type)) {
						giflist.add(BitmapDescriptorFactory
								.fromResource(R.drawable.on_line_lbs));
						state = STATE_2;
					} else {
						giflist.add(BitmapDescriptorFactory
								.fromResource(R.drawable.on_line_gps));
					}
					giflist.add(BitmapDescriptorFactory
							.fromResource(R.drawable.on_line1));
					marker = showMarkers(giflist, mLatLng);
				}

				// Offset by the gps icon height so the window sits above the marker.
				int height = BitmapFactory.decodeResource(getResources(),
						R.drawable.on_line_gps).getHeight();
				mBaiduMap.showInfoWindow(new InfoWindow(
						renderMessageAlert(state), mLatLng, -height));
			}
		}
	}

	/**
	 * Draws a translucent circle of radius 500 with a matching border around the point and centres
	 * the map there at zoom 16.
	 */
	private void setMapCircle(LatLng latLng) {
		if (circle != null) {
			circle.remove();
		}
		// 添加颜色和空心圆边框
		OverlayOptions ooCircle = new CircleOptions()
				.fillColor(Color.argb(100, 253, 175, 171)).center(latLng)
				.stroke(new Stroke(5, Color.argb(100, 253, 175, 171)))
				.radius(500);
		mBaiduMap.addOverlay(ooCircle);
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latLng, 16);
		mBaiduMap.animateMapStatus(u);
	}

	Circle circle = null;

	/**
	 * Reverse geocodes the given position; the result is shown by the listener.
	 */
	private void queryAddressByLatlng(LatLng latlng) {
		// The GeoCoder and its listener are set up once; later calls only issue a new query, whose
		// answer arrives later in listener.
		if (mSearch == null) {
			mSearch = GeoCoder.newInstance();
			mSearch.setOnGetGeoCodeResultListener(listener);
		}
		mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(latlng));
	}

	/**
	 * Adds a marker at the given position.<br>
	 * 
	 * @param drawable
	 *            resource id.
	 * @param latlng
	 *            latitude/longitude object.
	 * @return Marker Marker object.
	 */

	private synchronized Marker showMarker(int drawable, LatLng latlng) {
		// Synchronized on the activity; this method and showMarkers reuse one MarkerOptions
		// object, setting its position and icon before each addOverlay.
		Log.d("经纬度", " 查询位置1  " + latlng.longitude + ":" + latlng.latitude);
		markerOptions.position(latlng)
				.icon(BitmapDescriptorFactory.fromResource(drawable)).zIndex(0);
		OverlayOptions ooA = markerOptions;
		marker = (Marker) mBaiduMap.addOverlay(ooA);
		return marker;
	}

	MarkerOptions markerOptions = new MarkerOptions();

	private Marker showMarkers(ArrayList<BitmapDescriptor> giflist,
			LatLng latlng) {
		// Also starts a reverse geocode, so this drawing path refreshes the address line.
		queryAddressByLatlng(latlng);
		Log.d("经纬度", " 查询位置2  " + latlng.longitude + ":" + latlng.latitude);
		OverlayOptions ooA = markerOptions.position(latlng).icons(giflist)
				.zIndex(0).period(20).visible(true);
		marker = (Marker) mBaiduMap.addOverlay(ooA);
		return marker;
	}

	/**
	 * Builds the info window view for the given location state.
	 */
	private View renderMessageAlert(int state) {
		View infoWindow = null;
		infoWindow = getLayoutInflater().inflate(R.layout.message_alert_, null);
		TextView name_text = (TextView) infoWindow
				.findViewById(R.id.name_text);
		// Each state also has side effects: STATE_0 zooms to currentLatLng, STATE_1_0 posts code
		// 6, STATE_1_1 posts code 8, and STATE_1_2 and STATE_2 draw a circle. The full chain runs
		// 3 s to code 6, 3 s to code 8, 2 s to code 7 and 5 s to code 9, about 13 s in all.
		if (state == STATE_0) { // 有GPS位置时提示
			name_text.setText("已精准定位到了这里!");
			MapStatusUpdate u2 = MapStatusUpdateFactory.newLatLngZoom(
					currentLatLng, 16);
			mBaiduMap.animateMapStatus(u2);
		} else if (state == STATE_1_0) {// 当前位置无GPS，查询以前是否存在GPS位置 有GPS位置
			// Without preGpsPoint the text keeps the layout default and no step is posted.
			if (preGpsPoint != null) {
				name_text.setText(preGpsPoint.gpspostion_time + "前在这里");
				mHandler.sendEmptyMessageDelayed(what_6, 3000);
			}
		} else if (state == STATE_1_1) {
			name_text.setText("当前区域GPS信号差,系统已为你切换到模糊定位");
			mHandler.sendEmptyMessageDelayed(what_8, 3000);
		} else if (state == STATE_1_2) {
			name_text.setText("已进入模糊定位状态，当前位置就在这附近哦!");
			setMapCircle(currentLatLng);
			mHandler.sendEmptyMessageDelayed(what_9, 5000);
		} else if (state == STATE_2) {
			name_text.setText("您的设备所处区域无GPS信号或信号太差，已进入模糊定位状态，当前位置就在附近哦!");
			setMapCircle(currentLatLng);
		}
		return infoWindow;
	}

	double incrPlayNextLng = 0;
	double incrPlayNextLat = 0;

	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// On success the address and postion_time fill the address line; a null or failed
			// result shows a fixed no-location text.
			if (result != null) {
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					StringBuffer sb = new StringBuffer();
					sb.append(getString(R.string.geographical_position)
							+ result.getAddress() + "\n");
					sb.append(getString(R.string.datetime) + postion_time);
					location_info.setText(sb.toString());
					Log.e("经纬度得到位置信息",
							result.getAddress() + " : "
									+ result.getLocation().longitude + "--"
									+ result.getLocation().latitude);
					return;
				}
			}
			location_info.setText("没有位置信息");
		}

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			// Forward geocode results are only logged.
			if (result != null) {
				if (result.error == SearchResult.ERRORNO.NO_ERROR) {
					Log.e("位置信息得到经纬度", result.getLocation().latitude + "----"
							+ result.getLocation().longitude);
				}
			}
		}
	};
	String postion_time = null;
	String postion_time2 = null;

	/**
	 * Issued location command, get location data.<br>
	 * 
	 * @param isDialog
	 *            boolean value.
	 */

	public void sendLocating(boolean isDialog) {
		int type = HttpUtils.getConnectedType(getApplicationContext());
		// Without a network the SMS dialog is offered only for version type "2" and device type
		// other than "3", and only when adult_id and a non-empty terminal number exist; a null
		// terminal goes to the network path.
		if (type == -1 && terminal != null) {// 无网络
			String child_number = terminal.getTerminal_number();
			if (adult_id == null || child_number == null || child_number.length() <= 0) {
				return;
			}
			String version = terminal.getVersion_type();
			String device_type = terminal.getTerminal_type();
			if ("2".equals(version) && !"3".equals(device_type)) {
				showRemindChoiceDialog(R.string.warm_prompt, R.string.no_network_sms_location, child_number);
			}
		} else {
			vollery(isDialog, terminal);
		}

	}

	private void showRemindChoiceDialog(int title_resid, int summary_resid, final String child_number) {
		// A local dialog, separate from the progress dialog field; confirm starts SMSService if it
		// is not running and sends "location:" plus adult_id to the terminal number.
		View view = LayoutInflater.from(LocationMapActivity.this).inflate(R.layout.remind_dialog, null, false);
		final Dialog dialog = new Dialog(LocationMapActivity.this, R.style.plan_dialog);
		dialog.setContentView(view);
		dialog.show();
		TextView titleView = (TextView) view.findViewById(R.id.title);
		titleView.setText(title_resid);
		TextView summaryView = (TextView) view.findViewById(R.id.summary);
		summaryView.setText(summary_resid);
		Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Button confirm_btn = (Button) view.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 短信定位
				if (adult_id != null && child_number != null && child_number.length() > 0) {
					if (!Tools.isServiceRunning(getApplicationContext(), "com.gartevan.wecare.service.SMSService")) {
						startService(new Intent(getApplicationContext(), SMSService.class));
					}
					((WeCareApp) getApplication()).sendSMS(child_number, "location:"+ adult_id);
				}
				dialog.cancel();
			}
		});
	}

	private RequestQueue mRequestQueue;

	/**
	 * net work location.<br>
	 * type:post request.
	 * 
	 * @param isDialog
	 *            boolean value.
	 * @param terminal
	 *            Terminal object.
	 */

	private void vollery(boolean isDialog, Terminal terminal) {
		HashMap<String, String> hashMap = new HashMap<String, String>(); // 携带参数
		// Parameters are added only when terminal and adult_id both exist; otherwise content
		// carries an empty JSON object.
		if (terminal != null && adult_id != null) {
			hashMap.put("adult_id", adult_id);
			hashMap.put("child_id", terminal.getTerminal_id() + "");
			hashMap.put("device_name", terminal.getTerminal_type_name());
			hashMap.put("provider_code", terminal.getProvider_code());
			hashMap.put("child_code", terminal.getTerminal_imei());
			hashMap.put("device", "1");
			hashMap.put("position_type", mode + "");
		}

		// Code 2 is posted even when isDialog is false; doMessage then shows nothing.
		mHandler.sendMessage(mHandler.obtainMessage(what_2,
				Boolean.valueOf(isDialog)));

		// Created once and stopped in onDestroy.
		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		}
		StringRequest request = new StringRequest(Request.Method.POST,
				UrlInterface.URL_LOCATING, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("tag", "result= " + response + " ----");
						try {

							if (response != null) {

								// getTrackPoint returns null unless state is 0, so only successful
								// replies are stored in trackPoint and the database before the
								// handler redraws.
								TrackPoint mTrackPoint = getTrackPoint(
										new JSONObject(response), 1);
								if (mTrackPoint != null) {
									trackPoint = mTrackPoint;

									if (mSQLTrackPoint == null) {
										mSQLTrackPoint = new SQLTrackPointImpl(
												getApplicationContext());
									}
									long result = mSQLTrackPoint
											.add(mTrackPoint);
									if (result != -1) {
										Log.i("tag", "MessageService 定位点添加到数据库成功");
									} else {
										Log.i("tag", "MessageService 定位点添加到数据库失败");
									}
								}
								// The reply string is parsed a second time for the handler.
								mHandler.sendMessage(mHandler.obtainMessage(
										what_3, new JSONObject(response)));
							}
						} catch (Exception e) {
							// A reply that is not valid JSON throws here and is reported the same
							// way as a network failure.
							e.printStackTrace();
							mHandler.sendEmptyMessage(what_10);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						mHandler.sendEmptyMessage(what_10);
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// The server receives a single form field, content, holding every parameter as a
				// JSON string, e.g. {"device":"1","position_type":"0",...}.
				Map<String, String> map = new HashMap<String, String>();
				map.put("content", (new JSONObject(hashMap)).toString());
				return map;
			}
		};
		mRequestQueue.add(request);
	}

	/**
	 * Strings copied from the gps-prefixed keys of a reply; setLocating parses the coordinates as
	 * doubles.
	 */
	class GpsPoint {
		public String gpslongitude; // 经度
		public String gpslatitude; // 纬度
		public String gpsplace_memo;// 位置信息
		public String gpspostion_time;// 时间
	}

	/**
	 * Reset on each successful parse and set to "longitude,latitude" only for position type "2".
	 */
	String location = null;

	/**
	 * Parses a location response into a TrackPoint; returns null unless state is 0.
	 */
	private TrackPoint getTrackPoint(JSONObject json, int point_type) {
		TrackPoint trackPoint = null;

		if (json != null) {
			int state = json.optInt("state");
			if (state == 0) {// 成功
				location = null;
				String longitude = json.optString("longitude");
				String latitude = json.optString("latitude");
				String postion_type = json.optString("postion_type");
				if ("2".equals(postion_type)) {
					location = longitude + "," + latitude;
				}
				String address = json.optString("place_memo");
				String signal_value = null;
				String postion_time;
				// point_type 1 reads signal_value and postion_time; any other value reads
				// create_time and leaves the signal null.
				if (point_type == 1) {
					signal_value = json.optString("signal_value");
					postion_time = json.optString("postion_time");
				} else {
					postion_time = json.optString("create_time");
				}
				String power_measure = json.optString("power_measure");
				String c_id = json.optString("child_id");

				trackPoint = new TrackPoint();
				trackPoint.setLongitude(longitude);
				trackPoint.setLatitude(latitude);
				trackPoint.setAddress(address);
				trackPoint.setPostion_type(postion_type);
				trackPoint.setPower(power_measure);
				trackPoint.setSignal(signal_value);
				/** trackPoint time value */
				String time = String.valueOf(new Date().getTime());
				if (postion_time != null && postion_time.length() > 4) {
					// Numeric strings are taken as milliseconds; formatted strings are tried with
					// minutes first, then with seconds, and time stays now if neither pattern
					// parses.
					if (Tools.isNumeric(postion_time)) {
						time = postion_time;
					} else {
						Date mDate = Tools.strToDate(postion_time,
								"yyyy-MM-dd HH:mm");
						if (mDate != null) {
							time = String.valueOf(mDate.getTime());
						} else {
							mDate = Tools.strToDate(postion_time,
									"yyyy-MM-dd HH:mm:ss");
							if (mDate != null) {
								time = String.valueOf(mDate.getTime());
							}
						}
						// A parsed time more than 120,000 ms old is replaced by now: one parsed as
						// 5 minutes ago is stored as the current millis, while one from 1 minute
						// ago is kept.
						long time2 = System.currentTimeMillis();
						if (mDate != null && time2 - mDate.getTime() > 2 * 60 * 1000) {
							time = String.valueOf(time2);
						}

					}
				}
				trackPoint.setTime(time);
				trackPoint.setPoint_type(String.valueOf(point_type));
				/** trackPoint child id value */
				if (c_id == null || "".equals(c_id)) {
					trackPoint.setChild_id(child_id);
				} else {
					trackPoint.setChild_id(c_id);
				}
				// ------------gps上一次gps位置
				preGpsPoint = null;
				// preGpsPoint is cleared on each successful parse and refilled only when "type" is
				// present and not JSON null, so it describes the latest reply.
				if (!json.isNull("type")) {
					preGpsPoint = new GpsPoint();
					preGpsPoint.gpslatitude = json.optString("gpslatitude");
					preGpsPoint.gpslongitude = json.optString("gpslongitude");
					preGpsPoint.gpsplace_memo = json.optString("gpsplace_memo");
					preGpsPoint.gpspostion_time = json
							.optString("gpspostion_time");
				}
			}
		}
		return trackPoint;
	}

}
