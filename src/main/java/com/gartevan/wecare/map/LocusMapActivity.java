/*
 * Shows a terminal's location history for a chosen time window on a Baidu map and replays it step
 * by step. A search posts the window and positioning mode to the tracks URL through Volley.
 * mListener parses the reply into TrackPoint objects in ascending time order and saves them in the
 * local SQLite helper, or reads that helper when the server returns none, then hands the list to
 * doMessage through the activity handler. doMessage keeps the list in trackPoints and starts
 * playback, which playStopTrack drives by messaging PlayTrackService with a start index; each
 * ACTION_PLAYTRACK broadcast carrying an index makes the receiver draw one more segment. The flags
 * isplaying, isplayEvent and timeChanged, the field startIndex and the millisecond bounds of the
 * window are shared by all of these paths.
 */
package com.gartevan.wecare.map;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.database.SQLTrackPointImpl;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.model.TrackPoint;
import com.gartevan.wecare.service.PlayTrackService;
import com.gartevan.wecare.utils.AppUtils;
import com.gartevan.wecare.utils.Tools;
import com.gartevan.wecare.view.numberpicker.DatePicker;
import com.gartevan.wecare.view.numberpicker.TimePicker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocusMapActivity extends WeCareActivity implements View.OnClickListener {
	private final String TAG = LocusMapActivity.class.getSimpleName();

	/** 轨迹数据库管理 */
	private SQLTrackPointImpl mSQLTrackPoint = null;

	/** 定位模式：基站定位与GPS定位 */
	public static final int LBS_MODE = 1, GPS_MODE = 2;

	/**
	 * Taken from the application in onCreate and supplies child_id and alias; onStart may replace
	 * child_id and alias from intent extras, but vollery and getGuiji still read the device name,
	 * provider code and terminal id from this object.
	 */
	private Terminal terminal = null;
	private String child_id = null;
	private String alias = null;

	/**
	 * Launch intent, kept so initTitle can read the itemName extra; it must be assigned before
	 * initTitle runs.
	 */
	private Intent intent;
	private RelativeLayout locationBottomLay;
	private LinearLayout locusBottomLay;
	private RadioGroup radioGroup;

	private LinearLayout startLayout = null, endLayout = null;
	private Button search = null;
	private TextView start_time = null, end_time = null;
	private ImageButton play_stop_Button = null;
	/**
	 * True while playback runs and the button shows the stop icon; playStopTrack flips it,
	 * stopTrack clears it, and the receiver draws segments only while it is true.
	 */
	private boolean isplaying = false;
	/**
	 * Gates the receiver: ACTION_PLAYTRACK broadcasts are ignored unless this is set. The play
	 * button, the seek bar and a fresh result in doMessage set it; showGuiji, showGuiji2 and the
	 * end of playback clear it.
	 */
	private boolean isplayEvent = false;
	private SeekBar seekbar1 = null;

	/**
	 * Window bounds as "yyyy-MM-dd HH:mm" text, kept next to startTimeMillisecond and
	 * endTimeMillisecond; initDateView splits them on the single space to show date and time on
	 * two lines.
	 */
	private String startTime = null, endTime = null;
	PopupWindow mDTPPopupWindow;

	private BaiduMap mBaiduMap;
	private MapView mMapView = null;
	/**
	 * Last marker added by showMarker or showCircle.
	 */
	private Marker marker;
	/**
	 * 默认搜寻时间
	 */
	private String currentTime = null;
	/**
	 * When false, vollery sends no request and only flashes the progress dialog for 1.5 seconds,
	 * so the current trackPoints stay on screen; a change of mode, of a window bound or a search
	 * sets it true.
	 */
	boolean timeChanged = true;

	/**
	 * Points of the current result in ascending time order; null means there is nothing to draw or
	 * play.
	 */
	private List<TrackPoint> trackPoints = null;
	/**
	 * Progress dialog created lazily on what_4 and dismissed and dropped on what_3 or what_5.
	 */
	private Dialog dialog = null;

	/**
	 * Handler codes: what_4 shows progress, what_5 delivers a result and what_3 only dismisses;
	 * addPolylineToMap also uses what_4 and what_3 to choose a line colour.
	 */
	private final int what_4 = 4, what_5 = 5, what_3 = 3;
	/**
	 * Sent as "2" for GPS_MODE and "1" for LBS_MODE in both the server request and the local
	 * database query.
	 */
	private int mode = GPS_MODE;

	/**
	 * Reacts to each playback step. An index of -1 (no extra) or one at or past the last position
	 * ends playback: the full track is redrawn and the button, seek bar and startIndex are reset.
	 * Otherwise, while isplaying is true, it draws the segment from index to index + 1 and moves
	 * the seek bar.
	 */
	private BroadcastReceiver playTrackReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			int index = intent.getIntExtra("index", -1);
			Log.i(TAG, "action= " + action);
			Log.i(TAG, "index= " + index);
			if (ACTION_PLAYTRACK.equals(action)
					&& isplayEvent) {
				if (trackPoints != null && trackPoints.size() > 0) {
					Log.i(TAG, "trackPoints.size()= " + trackPoints.size());
					// With 50 points, index 49 (size - 1) counts as finished, because playTrack
					// needs a following point to draw a segment.
					if (index == -1 || index >= trackPoints.size() - 1) {
						addPolylineToMap(trackPoints, what_4);
						isplaying = false;
						isplayEvent = false;
						play_stop_Button.setBackgroundResource(R.drawable.play);
						startIndex = 0;
						seekbar1.setProgress(0);
					} else {
						if (index < trackPoints.size()) {
							if (isplaying) {
								Log.i(TAG, "z正在播放 = " + isplaying);
								startIndex = index;
								playTrack(startIndex);
								// Percentage of points reached, for example index 10 of 50 points
								// gives (1.0 * 10) / 50 * 100 = 20.
								seekbar1.setProgress((int) ((1.0 * index)
										/ trackPoints.size() * 100));
								play_stop_Button
										.setBackgroundResource(R.drawable.stop);
							} else {
								play_stop_Button
										.setBackgroundResource(R.drawable.play);
							}
						}
					}
				} else {
					// Reached when a broadcast arrives with no points loaded, so playback state is
					// simply reset.
					isplaying = false;
					isplayEvent = false;
					play_stop_Button.setBackgroundResource(R.drawable.play);
				}
			}
		}
	};
	/**
	 * Action the receiver registered in onCreate listens for.
	 */
	public static final String ACTION_PLAYTRACK = "com.gartevan.wecare.playtrack";

	// 起始位置下标
	int startIndex = 0;

	/**
	 * initView must run before initMapView, because initMapView ends with initdate and
	 * initDateView, which write into the start_time and end_time views that initView looks up;
	 * intent is assigned before initTitle, which reads it. The receiver registered here is
	 * unregistered in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locus_map_activity);
		intent = getIntent();
		terminal = mWeCareApp.getTerminal();
		if (terminal != null) {
			child_id = String.valueOf(terminal.getTerminal_id());
			alias = String.valueOf(terminal.getTerminal_alias());
		}
		initTitle();
		initView();
		initMapView();
		if (playTrackReciever != null) {
			registerReceiver(playTrackReciever, new IntentFilter(
					ACTION_PLAYTRACK));
		}
	}

	/**
	 * When started with a child_id extra, it replaces the window with the 24 hours ending at the
	 * "time" extra and requests that track at once. The extra must be a decimal millisecond
	 * string, or Long.parseLong throws. This runs each time the activity becomes visible, so the
	 * request repeats on every return to it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = getIntent();
		if (intent != null) {
			String childid = intent.getStringExtra("child_id");
			String alias = intent.getStringExtra("alias");
			if (childid != null && !childid.equals("")) {
				// Refreshes currentTimeMillisecond, the upper limit the end-time picker enforces.
				initCurrentTime();
				String time = intent.getStringExtra("time");
				child_id = childid;
				this.alias = alias;
				endTimeMillisecond = Long.parseLong(time);
				// 1000 * 60 * 60 * 24 = 86,400,000 fits in an int; for a time of 1,000,000,000,000
				// the start becomes 999,913,600,000.
				startTimeMillisecond = endTimeMillisecond - 1000 * 60 * 60 * 24;
				startTime = Tools.dateToStr(startTimeMillisecond,
						"yyyy-MM-dd HH:mm");
				endTime = Tools.dateToStr(endTimeMillisecond,
						"yyyy-MM-dd HH:mm");
				initDateView();
				requestGuiji();
			}
			String itemName = intent.getStringExtra("itemName");
			if (itemName != null) {
				initTitle();
			}
		}
		// The zoom used for recentring goes back to 17 on every start, replacing the level the
		// user last chose.
		userZoom = 17.0f;
	}

	/**
	 * Looks up the track widgets, wires the seek bar, buttons and mode radio group, creates the
	 * track database helper once and prunes old rows, and decodes two marker bitmaps whose heights
	 * position info windows.
	 */
	private void initView() {
		locationBottomLay = (RelativeLayout) findViewById(R.id.location_lay);
		locusBottomLay = (LinearLayout) findViewById(R.id.locus_lay);
		locationBottomLay.setVisibility(View.GONE);
		locusBottomLay.setVisibility(View.VISIBLE);

		radioGroup = (RadioGroup) findViewById(R.id.locus_mode_group);
		radioGroup.setVisibility(View.VISIBLE);
		startLayout = (LinearLayout) findViewById(R.id.startLayout);
		endLayout = (LinearLayout) findViewById(R.id.endLayout);
		search = (Button) findViewById(R.id.search);
		start_time = (TextView) findViewById(R.id.start_time);
		end_time = (TextView) findViewById(R.id.end_time);
		play_stop_Button = (ImageButton) findViewById(R.id.play_stop_Button);
		seekbar1 = (SeekBar) findViewById(R.id.seekbar1);

		seekbar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
				if (trackPoints == null) {
					Toast.makeText(LocusMapActivity.this,
							R.string.no_track_info, Toast.LENGTH_SHORT).show();
					seekbar1.setProgress(0);
				} else {
					// Maps the seek bar percentage to a point index, truncating: 37 points at 50 %
					// gives (int) 18.5 = 18, and 100 % gives 37, equal to the size, which takes
					// the stop branch and redraws the whole track.
					startIndex = (int) (trackPoints.size() * (1.0 * arg0
							.getProgress() / 100));

					if (startIndex == trackPoints.size()) {
						stopTrack();
						addPolylineToMap(trackPoints, what_4);
					} else {
						// Both paths end with playback running from startIndex: a running playback
						// is paused first, the map is redrawn up to the new index, then the second
						// playStopTrack toggles it back on.
						if (isplaying) {
							playStopTrack();
						}
						setupProgress(startIndex);
						if (!isplaying) {
							isplayEvent = true;
							playStopTrack();
						}
					}
					Log.e(TAG, "onStopTrackingTouch " + startIndex
							+ " Progress==" + arg0.getProgress());
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {
				Log.e(TAG, "onStartTrackingTouch Progress==" + arg0.getProgress());

			}

			@Override
			public void onProgressChanged(SeekBar arg0, int arg1, boolean arg2) {
				Log.e(TAG, "onProgressChanged Progress==" + arg0.getProgress());
			}
		});
		search.setOnClickListener(this);
		startLayout.setOnClickListener(this);
		endLayout.setOnClickListener(this);
		play_stop_Button.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A change of mode empties the drawn points and the map, rewinds to the first
				// point and sets timeChanged so showGuiji queries the server instead of reusing
				// the old list; picking the current mode again does nothing.
				int tmpMode = 0;
				if (checkedId == R.id.accurate) {
					tmpMode = GPS_MODE;
				} else if (checkedId == R.id.fuzzy) {
					tmpMode = LBS_MODE;
				}
				if (tmpMode != mode) {
					mode = tmpMode;
					points2.clear();
					mBaiduMap.clear();
					startIndex = 0;
					timeChanged = true;
					showGuiji();
				}

			}
		});
		// The helper is created only once; on creation the cutoff passed to findCount and delete
		// is seven days (7 * 24 * 3600000 = 604,800,000 ms) before the date Tools.getNowDateShort
		// returns, and delete runs only when findCount reports a positive count.
		if (mSQLTrackPoint == null) {
			mSQLTrackPoint = new SQLTrackPointImpl(
					getApplicationContext());
			Date date = Tools.getNowDateShort();
			if (date != null) {
				long saveTime = 7 * 24 * 3600000;
				long time = date.getTime() - saveTime;
				if (time > 0) {
					int count = mSQLTrackPoint.findCount(time);
					if (count > 0) {
						mSQLTrackPoint.delete(time);
					}
				}
			}
		}
		// Only the heights of these bitmaps are read, in the marker click listener, to lift the
		// info window above the icon.
		bitmap_1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_marker_circle);
		bitmap_2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_marker_end);
	}

	/** 地图中心纬度 */
	private static final double MAP_CENTER_LAT = 22.532505;
	/** 地图中心经度 */
	private static final double MAP_CENTER_LONG = 114.026889;
	/**
	 * Follows the user's zoom through onMapStatusChange, so playTrack and doMessage recentre
	 * without changing the zoom level.
	 */
	private float userZoom = 17.0f;

	/**
	 * Sets up the map with zoom limited to 5 through 20 at the default centre, and wires marker
	 * clicks to show an info window, map clicks to hide it and status changes to record the zoom.
	 * It finishes by filling in the default window so the date views have text.
	 */
	private void initMapView() {
		LatLng defaultLatLng = new LatLng(MAP_CENTER_LAT, MAP_CENTER_LONG);// 设置默认定位点
		mMapView = (MapView) findViewById(R.id.map);
		mMapView.showScaleControl(false);
		mMapView.removeViewAt(1);// 去除默认百度logo
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setTrafficEnabled(false);
		mBaiduMap.setMaxAndMinZoomLevel(20, 5);
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);

		UiSettings mUiSettings = mBaiduMap.getUiSettings();
		mUiSettings.setZoomGesturesEnabled(true);
		mUiSettings.setScrollGesturesEnabled(true);

		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(
				defaultLatLng, userZoom));
		mBaiduMap
				.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

					@Override
					public boolean onMarkerClick(Marker marker) {
						// The marker title is the point's time string, the key mTrackerPointMap
						// was filled with in getTrackPointList; points read from the local
						// database are not in that map, so their markers open no window.
						String time = marker.getTitle();
						TrackPoint trackPoint = mTrackerPointMap.get(time);
						if (trackPoint != null) {
							String power = trackPoint.getPower();
							String postion_type = trackPoint.getPostion_type();
							String address = trackPoint.getAddress();

							StringBuffer sb = new StringBuffer();
							if (Tools.isNumeric(time)) {
								sb.append(Tools.dateToStr(Long
										.parseLong(time), "yyyy-MM-dd")
										+ "\n");
								sb.append(Tools.dateToStr(Long
										.parseLong(time), "HH:mm")
										+ "\n");
							}
							String date = sb.toString();
							int height;
							BitmapDescriptor descriptor = marker.getIcon();
							// Circle markers are anchored at their centre, so the window is raised
							// by half the icon height; start and end markers are anchored at the
							// bottom edge and need the full height.
							if (descriptor == descriptor_circle) {
								height = bitmap_1.getHeight() / 2;
							} else {
								height = bitmap_2.getHeight();
							}
							mBaiduMap.showInfoWindow(new InfoWindow(
									renderMessageAlert(alias, address, date,
											power, postion_type), marker
											.getPosition(), -height));
						}
						return false;
					}
				});

		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			/**
			 * 地图Poi点击事件回调函数
			 * 
			 * @param arg0
			 *            点击的poi信息
			 */
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}

			/**
			 * 地图单击事件回调函数
			 * 
			 * @param arg0
			 *            点击的地理坐标
			 */
			@Override
			public void onMapClick(LatLng arg0) {
				mBaiduMap.hideInfoWindow();
			}
		});

		mBaiduMap
				.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
					@Override
					public void onMapStatusChangeStart(MapStatus status) {
					}

					@Override
					public void onMapStatusChangeFinish(MapStatus status) {
					}

					@Override
					public void onMapStatusChange(MapStatus status) {
						Log.d(TAG, "zoom=" + status.zoom);
						userZoom = status.zoom;
					}

				});

		// initdate must run before initDateView, which splits startTime and endTime and would fail
		// on null.
		initdate();
		initDateView();
	}

	/**
	 * Builds the info window view for a clicked point. Aliases longer than four characters are cut
	 * to four plus "...", so "Grandpa" shows as "Gran...". A position type of "1" picks the LBS
	 * icon and any other value the GPS icon. A numeric power above 70 up to 100 shows the full
	 * battery, above 50 the 70 icon, above 20 the 50 icon, and every other number the 20 icon.
	 * Non-numeric power leaves the battery views as the layout sets them. alias and postion_type
	 * must be non-null.
	 */
	private View renderMessageAlert(String alias, String address, String date,
			String powerStr, String postion_type) {

		View infoWindow = getLayoutInflater().inflate(
				R.layout.message_alert3, null);
		ImageView im_ren = (ImageView) infoWindow.findViewById(R.id.im_ren);
		im_ren.setVisibility(View.GONE);
		if (alias.length() > 4) {
			alias = alias.substring(0, 4);
			alias += "...";
		}
		TextView text_name = (TextView) infoWindow.findViewById(R.id.txt_name);
		text_name.setText(alias);
		TextView text_address = (TextView) infoWindow
				.findViewById(R.id.txt_address);
		text_address.setText(address);
		TextView text_date = (TextView) infoWindow.findViewById(R.id.txt_date);
		text_date.setText(date);

		ImageView im_gps = (ImageView) infoWindow.findViewById(R.id.im_gps);
		if (postion_type.equals("1")) {
			im_gps.setImageResource(R.drawable.icon_maeker_lbs);
		} else {
			im_gps.setImageResource(R.drawable.icon_maeker_gps);
		}
		ImageView im_batter = (ImageView) infoWindow
				.findViewById(R.id.im_batter);
		TextView text_batter = (TextView) infoWindow
				.findViewById(R.id.txt_batter);

		if (Tools.isNumeric(powerStr)) {
			text_batter.setText(powerStr + "%");
			int power = Integer.parseInt(powerStr);
			if (power > 70 && power <= 100) {
				im_batter.setImageResource(R.drawable.battery100);
			} else if (power > 50 && power <= 70) {
				im_batter.setImageResource(R.drawable.battery70);
			} else if (power > 20 && power <= 50) {
				im_batter.setImageResource(R.drawable.battery50);
			} else {
				im_batter.setImageResource(R.drawable.battery20);
			}
		}
		return infoWindow;
	}

	/**
	 * Title text comes from the launch intent's itemName extra; the back button is routed to
	 * onClick.
	 */
	private void initTitle() {
		ImageButton back = (ImageButton) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title);
		back.setOnClickListener(this);
		title.setText(intent.getStringExtra("itemName"));
	}

	/**
	 * Shows each bound as date and time on two lines; a bound that does not split into exactly two
	 * parts leaves its view unchanged.
	 */
	private void initDateView() {
		String[] startTimes = startTime.split(" ");
		String[] endTimes = endTime.split(" ");
		if (startTimes != null && startTimes.length == 2) {
			start_time.setText(startTimes[0] + "\n" + startTimes[1]);
		}

		if (endTimes != null && endTimes.length == 2) {
			end_time.setText(endTimes[0] + "\n" + endTimes[1]);
		}
	}

	/**
	 * 初始化当前时间为默认时间 00:00:00 到 当前时间
	 */
	private void initdate() {
		// initStartdate runs before initEnddate, so it sees the previous endTime; on the first
		// call that is null and the start falls back to today's date.
		initCurrentTime();
		initStartdate();
		initEnddate();
	}

	/**
	 * Window bounds and "now" in milliseconds; vollery sends a window only when both bounds are
	 * positive, and search rejects spans of seven days or more.
	 */
	long currentTimeMillisecond, startTimeMillisecond, endTimeMillisecond;

	/**
	 * Formatting now to minutes and parsing it back drops seconds, so 10:15:42 gives the
	 * millisecond value of 10:15:00.
	 */
	private void initCurrentTime() {
		currentTime = Tools.dateToStr("yyyy-MM-dd HH:mm");
		currentTimeMillisecond = Tools
				.strToDate(currentTime, "yyyy-MM-dd HH:mm")
				.getTime();
	}

	/**
	 * Sets the start to the date part of endTime reformatted to the minute format; if endTime is
	 * null or lacks a single space, today's date is used instead. When the reformatting or parsing
	 * yields null, both start fields keep their old values.
	 */
	private void initStartdate() {
		if (endTime != null) {
			String[] endTimes = endTime.split(" ");
			if (endTimes != null && endTimes.length == 2) {
				String mTimeStr = Tools.stringDateToString(endTimes[0],
						"yyyy-MM-dd",
						"yyyy-MM-dd HH:mm");
				Date mDate = mTimeStr != null ? Tools.strToDate(mTimeStr,
						"yyyy-MM-dd HH:mm") : null;
				if (mDate != null) {
					startTimeMillisecond = mDate.getTime();
					startTime = mTimeStr;
				}
			} else {
				startTime = Tools.stringDateToString(
						Tools.dateToStr("yyyy-MM-dd"),
						"yyyy-MM-dd",
						"yyyy-MM-dd HH:mm");
				startTimeMillisecond = Tools.strToDate(startTime,
						"yyyy-MM-dd HH:mm").getTime();
			}
		} else {
			startTime = Tools.stringDateToString(
					Tools.dateToStr("yyyy-MM-dd"),
					"yyyy-MM-dd",
					"yyyy-MM-dd HH:mm");
			startTimeMillisecond = Tools.strToDate(startTime,
					"yyyy-MM-dd HH:mm").getTime();
		}
	}

	private void initEnddate() {
		// End becomes the current minute, with seconds dropped as in initCurrentTime.
		endTime = Tools.dateToStr("yyyy-MM-dd HH:mm");
		endTimeMillisecond = Tools.strToDate(endTime,
				"yyyy-MM-dd HH:mm").getTime();
	}

	/**
	 * Maps a radio id to a mode and forces a fresh server query; unlike the radio listener it
	 * neither compares with the current mode nor clears the map first.
	 */
	private void setMode(int checkedId) {
		if (checkedId == R.id.accurate) {
			mode = GPS_MODE;
		} else if (checkedId == R.id.fuzzy) {
			mode = LBS_MODE;
		}
		timeChanged = true;
		showGuiji();
	}

	// 从本地数据库读取轨迹点，按时间升序排列
	private ArrayList<TrackPoint> getGuiji() {
		// Returns null when there is no terminal or no rows; otherwise the rows for the current
		// window, terminal id and mode. Every time string must parse as a long, or the comparator
		// throws.
		if (terminal != null) {
			int c_id = terminal.getTerminal_id();
			ArrayList<TrackPoint> list = mSQLTrackPoint.findLastData(
					startTimeMillisecond, endTimeMillisecond, c_id, mode == GPS_MODE ? "2"
							: "1");
			if (list != null && list.size() > 0) {
				Collections.sort(list, new Comparator<TrackPoint>() {
					@Override
					public int compare(TrackPoint arg0, TrackPoint arg1) {
						String str0 = arg0.getTime();
						String str1 = arg1.getTime();
						Long time0 = Long.parseLong(str0);
						Long time1 = Long.parseLong(str1);
						return time0.compareTo(time1);
					}
				});
				return list;
			}
		}
		return null;
	}

	@Override
	protected void onPause() {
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
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		if (mMapView != null) {
			mMapView.onDestroy();
		}
		mMapView = null;
		if (dialog != null) {
			dialog.dismiss();
		}
		unregisterReceiver(playTrackReciever);
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
		recycle();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Routes the back, search, start time, end time and play buttons; every case except back
		// also records an analytics event first.
		switch (v.getId()) {
		case R.id.back:
			LocusMapActivity.this.finish();
			overridePendingTransition(R.anim.invariant_anim,
					R.anim.outdowntoup);
			break;
		case R.id.search:
			MobclickAgent.onEvent(LocusMapActivity.this,
					getString(R.string.MainLocationAMapActivity_search));
			// 604,800,000 ms is seven days, so a window of exactly seven days or more is refused
			// with a hint; for example 00:00 on one day to 00:00 seven days later is refused, one
			// minute shorter is sent.
			long increment = endTimeMillisecond - startTimeMillisecond;
			if (endTimeMillisecond > 0 && startTimeMillisecond > 0
					&& endTimeMillisecond > startTimeMillisecond
					&& increment >= 604800000L) {
				Toast.makeText(getApplicationContext(),
						R.string.track_time_limit_hint, Toast.LENGTH_SHORT)
						.show();
				if (trackPoints == null) {
					Toast.makeText(LocusMapActivity.this,
							R.string.no_track_info, Toast.LENGTH_SHORT).show();
				}
			} else {
				// A search always goes to the server, even when the window is unchanged.
				timeChanged = true;
				showGuiji2();
			}
			break;
		case R.id.startLayout:
			MobclickAgent.onEvent(LocusMapActivity.this,
					getString(R.string.MainLocationAMapActivity_startLayout));
			// Exactly one of startFlag and endFlag is set, so the popup's confirm button knows
			// which bound it edits; both popups are anchored to the start layout.
			startFlag = true;
			endFlag = false;
			initDTPPopupWindowView(true);
			mDTPPopupWindow.showAtLocation((View) findViewById(R.id.startLayout),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.endLayout:
			MobclickAgent.onEvent(LocusMapActivity.this,
					getString(R.string.MainLocationAMapActivity_endLayout));
			startFlag = false;
			endFlag = true;
			initDTPPopupWindowView(false);
			mDTPPopupWindow.showAtLocation((View) findViewById(R.id.startLayout),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.play_stop_Button:
			// play or pause trackPlaying
			MobclickAgent
					.onEvent(
							LocusMapActivity.this,
							getString(R.string.MainLocationAMapActivity_play_stop_Button));
			if (trackPoints == null) {
				Toast.makeText(LocusMapActivity.this,
						R.string.no_track_info, Toast.LENGTH_SHORT).show();
			} else {

				// When no playback event is active it rebuilds the map and starts from the first
				// point; otherwise the button toggles pause and resume at startIndex.
				if (!isplayEvent || !isplayEvent) {
					startTrack();
				} else {
					playStopTrack();
				}
				isplayEvent = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Clears isplayEvent so late service broadcasts are ignored, stops a running playback and
	 * redraws the full track before requesting data again.
	 */
	private void showGuiji() {
		isplayEvent = false;
		if (isplaying) {
			stopTrack();
			addPolylineToMap(trackPoints, what_4);
		}
		requestGuiji();
	}

	/**
	 * Same as showGuiji, except a stopped playback is not redrawn before the new request.
	 */
	private void showGuiji2() {
		isplayEvent = false;
		if (isplaying) {
			stopTrack();
		}
		requestGuiji();
	}

	/**
	 * Every data request, from onStart, search or mode change, goes through here.
	 */
	private void requestGuiji() {
		vollery();
	}

	/**
	 * play control
	 */
	private void playStopTrack() {
		// Toggles between playing and paused and tells PlayTrackService through the static mbStop
		// flag and an intent with speed 2000, the start index and the point count. The intent is
		// broadcast when the service is already running, otherwise it starts the service with the
		// same extras. Nothing happens when there are no points.
		if (trackPoints != null && trackPoints.size() > 0) {
			Intent intent = new Intent();
			intent.setAction("com.gartevan.wecare.service.playtrack");
			intent.putExtra("speed", 2000);
			intent.putExtra("index", startIndex);
			
			//播放或暂停，站存最新播放按钮状态
			if (isplaying) {
				isplaying = false;
				PlayTrackService.mbStop = true;
				play_stop_Button.setBackgroundResource(R.drawable.play);
			} else {
				isplaying = true;
				PlayTrackService.mbStop = false;
				play_stop_Button.setBackgroundResource(R.drawable.stop);
			}
			intent.putExtra("amount", trackPoints.size());

			if (Tools.isServiceRunning(getApplicationContext(),
					"com.gartevan.wecare.service.PlayTrackService")) {
				sendBroadcast(intent);
			} else {
				intent.setClass(LocusMapActivity.this,
						PlayTrackService.class);
				startService(intent);
			}
		}
	}
	
	/**
	 * 开始播放轨迹数据
	 */
	private void startTrack(){
		// Clears the map and the drawn line, puts the start marker back and rewinds to the first
		// point. The closing playStopTrack toggles, so playback starts only when isplaying is
		// false on entry.
		points2.clear();
		mBaiduMap.clear();
		drawStartEnd(trackPoints);
		startIndex = 0;
		playStopTrack();
	}
	
	/** 停止 */
	private void stopTrack(){
		// Resets the button, seek bar and index locally, then, only if the service is running,
		// sends it an index equal to the point count, one past the last point; the service is
		// never started from here.
		isplaying = false;
		play_stop_Button.setBackgroundResource(R.drawable.play);
		seekbar1.setProgress(0);
		startIndex = 0;
		if (trackPoints != null && trackPoints.size() > 0) {
			Intent intent = new Intent();
			intent.setAction("com.gartevan.wecare.service.playtrack");
			intent.putExtra("speed", 2000);
			intent.putExtra("index", trackPoints.size());
			intent.putExtra("amount", trackPoints.size());
			if (Tools.isServiceRunning(getApplicationContext(),
					"com.gartevan.wecare.service.PlayTrackService")) {
				sendBroadcast(intent);
			}
		}
	}

	@Override
	public void doMessage(Message msg) {
		// Runs the handler messages posted by vollery and mListener.
		super.doMessage(msg);
		switch (msg.what) {
		case what_3:
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			break;
		case what_4:
			if (dialog == null) {
				dialog = getDialog(R.layout.progress, R.style.dialog,
						R.string.searching);
			}
			dialog.show();
			break;
		case what_5:
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// arg1 carries the server's state and obj the point list, which is null on a mismatch,
			// a non-zero state or no data.
			int state = msg.arg1;
			@SuppressWarnings("unchecked")
			List<TrackPoint> result = (List<TrackPoint>) msg.obj;
			// A non-empty result replaces the track, marks the window as loaded and starts
			// playback from the first point at once.
			if (result != null && result.size() > 0) {
				trackPoints = result;
				timeChanged = false;
				isplayEvent = true;
				startTrack();
			} else {
				// State 0 with no points clears the old track; a non-zero state keeps it, and the
				// map is then recentred on its last point at the user's zoom.
				if (state == 0) {
					trackPoints = null;
				}
				if (trackPoints != null && trackPoints.size() > 0) {
					TrackPoint trackPoint = trackPoints.get(trackPoints.size() - 1);
					String lats = trackPoint.getLatitude();
					String longs = trackPoint.getLongitude();
					double latitude = Double.parseDouble(lats);
					double longitude = Double.parseDouble(longs);
					LatLng latlng = new LatLng(latitude, longitude);
					mBaiduMap.setMapStatus(MapStatusUpdateFactory
							.newLatLngZoom(latlng, userZoom));
				} else {
					if (mBaiduMap != null) {
						// Called with no points, this only clears the map before the no-track
						// toast.
						addPolylineToMap(trackPoints, what_4);
					}
					Toast.makeText(getApplicationContext(),
							R.string.no_track_info, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Redraws the map as it should look at point pos: the line through points 0 to pos, the start
	 * marker, and circles on points 1 to pos - 1; for pos 5 circles appear on points 1 to 4. pos
	 * must be below the point count or drawTraceLine draws nothing.
	 */
	private void setupProgress(int pos) {
		if (trackPoints != null && trackPoints.size() > 0) {
			mBaiduMap.clear();
			drawTraceLine(trackPoints, 0, pos);
			drawStartEnd(trackPoints);
			drawMarkers(trackPoints, 0, pos);
		}
	}

	/**
	 * One options object shared by every polyline; each call sets its points, width and colour
	 * before adding it, and an unmatched point_type keeps the previous colour.
	 */
	PolylineOptions polylineOptions = new PolylineOptions();

	/**
	 * draw polyline and start-end to the map ,set the MapStatus
	 * 
	 * @param trackPoints
	 */
	private void addPolylineToMap(List<TrackPoint> trackPoints, int point_type) {
		// Clears the map and draws at most the first 100 points: start pin and circle on the
		// first, end pin and circle on the last, circles between, and one line through them. With
		// more than 100 points the loop stops before the last index, so no end pin is drawn and
		// the camera does not move. A single point gets only the start markers and no line.
		mBaiduMap.clear();
		if (trackPoints != null && trackPoints.size() > 0) {
			List<LatLng> points = new ArrayList<LatLng>();
			int size = trackPoints.size();

			Log.e(TAG, "轨迹条数 = " + size);
			LatLng latlng = null;
			LatLng latlngStart = null, latlngEnd = null;
			for (int i = 0; i < size; i++) {
				/** 轨迹条数不能大于100条 */
				if (i >= 100) {
					break;
				}
				TrackPoint trackPoint = trackPoints.get(i);
				String lats = trackPoint.getLatitude();
				String longs = trackPoint.getLongitude();
				double latitude = Double.parseDouble(lats);
				double longitude = Double.parseDouble(longs);
				String power = trackPoint.getPower();
				String postion_type = trackPoint.getPostion_type();
				String posType = trackPoint.getPosType();
				String time = trackPoint.getTime();
				String address = trackPoint.getAddress();
				latlng = getLatLng(trackPoint.getChild_id(), longitude, latitude,
						postion_type);
				points.add(latlng);
				if (i == 0) {
					// showStart
					latlngStart = latlng;
					showMarker(R.drawable.icon_marker_start, trackPoint);
					showMarker(R.drawable.icon_marker_circle, trackPoint);
				} else if (i == size - 1) {
					// showEnd
					latlngEnd = latlng;
					// A positive level from AppUtils.parseDistance2 zooms on the midpoint, for
					// example start (22.0, 114.0) and end (22.2, 114.4) centre on (22.1, 114.2);
					// otherwise the camera centres on the end point at zoom 16.
					int level = AppUtils.parseDistance2(latlngStart, latlngEnd);
					LatLng latlngMiddle = new LatLng(latlngStart.latitude
							+ (latlngEnd.latitude - latlngStart.latitude) / 2,
							latlngStart.longitude + (latlngEnd.longitude - latlngStart.longitude) / 2);
					
					showMarker(R.drawable.icon_marker_end, trackPoint);
					showMarker(R.drawable.icon_marker_circle, trackPoint);
					if (level > 0) {
						mBaiduMap
								.setMapStatus(MapStatusUpdateFactory
										.newLatLngZoom(latlngMiddle, level));
					} else {
						mBaiduMap.setMapStatus(MapStatusUpdateFactory
								.newLatLngZoom(latlngEnd, 16.0f));
					}
				} else {
					showMarker(R.drawable.icon_marker_circle, trackPoint);
				}
			}

			Log.e(TAG, "连线");
			// A line needs 2 to 10,000 converted points.
			if (points != null && points.size() >= 2
					&& points.size() <= 10000) {
				polylineOptions.points(points);
				polylineOptions.width(10);
				polylineOptions.dottedLine(false);
				if (point_type == what_4) {
					polylineOptions.color(Color.rgb(228, 83, 83));
				} else if (point_type == what_3) {
					polylineOptions.color(Color.RED);
				}
				mBaiduMap.addOverlay(polylineOptions);
			}
		}
	}

	/**
	 * 
	 * @param index
	 */
	private void playTrack(int index) {
		// One playback step: draws the segment from index to index + 1, a circle on the next point
		// and the start marker, then animates the map to the next point at the user's zoom.
		// Nothing is drawn when index is the last position or beyond.
		LatLng latLng = null;
		if (trackPoints != null && index < trackPoints.size() - 1) {
			TrackPoint trackPoint = trackPoints.get(index);
			double latitude = Double.parseDouble(trackPoint.getLatitude());
			double longitude = Double.parseDouble(trackPoint.getLongitude());
			String postion_type = trackPoint.getPostion_type();
			LatLng latlng = getLatLng(trackPoint.getChild_id(), longitude, latitude,
					postion_type);

			LatLng latLng2 = null;
			TrackPoint nextTrackPoint = trackPoints.get(index + 1);
			if (nextTrackPoint != null) {
				String nextlats = nextTrackPoint.getLatitude();
				String nextlongs = nextTrackPoint.getLongitude();
				double nextLat = Double.parseDouble(nextlats);
				double nextLng = Double.parseDouble(nextlongs);
				String next_postion_type = nextTrackPoint.getPostion_type();
				latLng2 = getLatLng(nextTrackPoint.getChild_id(), nextLng, nextLat,
						next_postion_type);
			}

			drawStartEnd(trackPoints);
			drawTraceLineP2P(trackPoint, nextTrackPoint);
			showMarker(R.drawable.icon_marker_circle, nextTrackPoint);

			MapStatusUpdate u;
			if (latLng2 != null) {
				latLng = latLng2;
				u = MapStatusUpdateFactory.newLatLngZoom(latLng, userZoom);
			} else {
				u = MapStatusUpdateFactory.newLatLngZoom(latlng, userZoom);
			}
			mBaiduMap.animateMapStatus(u);
		}
	}

	/**
	 * Resource id last passed to showMarker or showCircle.
	 */
	int drawable;
	/**
	 * Shared across marker calls; an id with no matching case keeps the icon from the previous
	 * call.
	 */
	MarkerOptions markerOptions = new MarkerOptions();
	/**
	 * Descriptors are created lazily, one per icon, reused for every marker with that icon, and
	 * released by recycle in onDestroy.
	 */
	BitmapDescriptor descriptor1 = null, descriptor2 = null,
			descriptor3 = null, descriptor4 = null, descriptor5 = null,
			descriptor6 = null, descriptor7 = null, descriptor8 = null,
			descriptor9 = null, descriptor10 = null, descriptor11 = null,
			descriptor12 = null, descriptor_start = null,
			descriptor_end = null, descriptor_circle = null;

	/**
	 * Adds one marker for a point using the cached descriptor for the icon id. Coordinates go
	 * through getLatLng, so markers and lines use the same conversion. Icons sit bottom-centre by
	 * default, circles are centred, and start and end pins are raised above other overlays. The
	 * raw time string becomes the title, which the marker click listener uses as the key into
	 * mTrackerPointMap.
	 */
	private Marker showMarker(int drawable, TrackPoint trackPoint) {
		this.drawable = drawable;
		boolean isTop = false;
		double latitude = Double.parseDouble(trackPoint.getLatitude());
		double longitude = Double.parseDouble(trackPoint.getLongitude());
		String power = trackPoint.getPower();
		String postion_type = trackPoint.getPostion_type();
		String posType = trackPoint.getPosType();
		String time = trackPoint.getTime();
		String address = trackPoint.getAddress();
		LatLng latlng = getLatLng(trackPoint.getChild_id(), longitude, latitude,
				postion_type);
		StringBuffer sb = new StringBuffer();
		if (Tools.isNumeric(time)) {
			sb.append(Tools.dateToStr(Long.parseLong(time), "yyyy-MM-dd")
					+ "\n");
			sb.append(Tools.dateToStr(Long.parseLong(time), "HH:mm") + "\n");
		}
		sb.append("#" + power);
		sb.append("#" + postion_type);
		float anchorX = 0.5f;
		float anchorY = 1.0f;
		switch (drawable) {
		case R.drawable.lbs_location:
			if (descriptor11 == null) {
				descriptor11 = BitmapDescriptorFactory.fromResource(drawable);
			}
			markerOptions.icon(descriptor11);
			break;
		case R.drawable.gps_location:
			if (descriptor12 == null) {
				descriptor12 = BitmapDescriptorFactory.fromResource(drawable);
			}
			markerOptions.icon(descriptor12);
			break;
		case R.drawable.on_line_in_area_icon:
			if (descriptor3 == null) {
				descriptor3 = BitmapDescriptorFactory.fromResource(drawable);
			}
			markerOptions.icon(descriptor3);
			break;
		case R.drawable.on_line_out_area_icon:
			if (descriptor4 == null) {
				descriptor4 = BitmapDescriptorFactory.fromResource(drawable);
			}
			markerOptions.icon(descriptor4);
			break;
		case R.drawable.on_line_sos_icon:
			if (descriptor5 == null) {
				descriptor5 = BitmapDescriptorFactory.fromResource(drawable);
			}
			markerOptions.icon(descriptor5);
			break;
		case R.drawable.on_line_low_icon:
			if (descriptor6 == null) {
				descriptor6 = BitmapDescriptorFactory.fromResource(drawable);
			}
			markerOptions.icon(descriptor6);
			break;
		case R.drawable.on_line_right_iocn:
			if (descriptor7 == null) {
				descriptor7 = BitmapDescriptorFactory.fromResource(drawable);
			}
			markerOptions.icon(descriptor7);
			break;
		case R.drawable.on_line_left_iocn:
			if (descriptor8 == null) {
				descriptor8 = BitmapDescriptorFactory.fromResource(drawable);
			}
			markerOptions.icon(descriptor8);
			break;
		case R.drawable.on_line_top_iocn:
			if (descriptor9 == null) {
				descriptor9 = BitmapDescriptorFactory.fromResource(drawable);
			}
			markerOptions.icon(descriptor9);
			break;
		case R.drawable.on_line_bottom_iocn:
			if (descriptor10 == null) {
				descriptor10 = BitmapDescriptorFactory.fromResource(drawable);
			}
			markerOptions.icon(descriptor10);
			break;
		case R.drawable.icon_marker_start:
			if (descriptor_start == null) {
				descriptor_start = BitmapDescriptorFactory
						.fromResource(drawable);
			}
			markerOptions.icon(descriptor_start);
			isTop = true;
			break;
		case R.drawable.icon_marker_end:
			if (descriptor_end == null) {
				descriptor_end = BitmapDescriptorFactory.fromResource(drawable);
			}
			markerOptions.icon(descriptor_end);
			isTop = true;
			break;
		case R.drawable.icon_marker_circle:
			if (descriptor_circle == null) {
				descriptor_circle = BitmapDescriptorFactory
						.fromResource(drawable);
			}
			markerOptions.icon(descriptor_circle);
			anchorY = 0.5f;
			break;

		case R.drawable.start:
				if (descriptor1 == null) {
					descriptor1 = BitmapDescriptorFactory.fromResource(drawable);
				}
				markerOptions.icon(descriptor1);
				break;
		case R.drawable.end:
			if (descriptor2 == null) {
				descriptor2 = BitmapDescriptorFactory.fromResource(drawable);
			}
			markerOptions.icon(descriptor2);
			break;
		default:
			break;
		}
		markerOptions.position(latlng);
		markerOptions.flat(false);
		markerOptions.perspective(false);
		marker = (Marker) (mBaiduMap.addOverlay(markerOptions));
		marker.setPosition(latlng);
		marker.setAnchor(anchorX, anchorY);
		if (isTop) {
			marker.setToTop();
		}

		marker.setTitle(trackPoint.getTime());
		return marker;
	}

	/**
	 * Adds a centred circle marker for a point; only the circle id has a case, any other id keeps
	 * the previous icon of the shared options.
	 */
	private Overlay showCircle(int drawable, TrackPoint trackPoint) {
		this.drawable = drawable;
		double latitude = Double.parseDouble(trackPoint.getLatitude());
		double longitude = Double.parseDouble(trackPoint.getLongitude());
		String postion_type = trackPoint.getPostion_type();
		LatLng latlng = getLatLng(trackPoint.getChild_id(), longitude, latitude,
				postion_type);
		float anchorX = 0.5f;
		float anchorY = 0.5f;
		switch (drawable) {
		case R.drawable.icon_marker_circle:
			if (descriptor_circle == null) {
				descriptor_circle = BitmapDescriptorFactory
						.fromResource(drawable);
			}
			markerOptions.icon(descriptor_circle);
			break;

		default:
			break;
		}
		markerOptions.position(latlng);
		marker = (Marker) (mBaiduMap.addOverlay(markerOptions));
		marker.setPosition(latlng);
		marker.setAnchor(anchorX, anchorY);
		return marker;
	}

	/**
	 * Releases every cached descriptor and nulls its field, so a later showMarker call would
	 * create it again.
	 */
	private void recycle() {
		if (descriptor1 != null) {
			descriptor1.recycle();
			descriptor1 = null;
		}

		if (descriptor2 != null) {
			descriptor2.recycle();
			descriptor2 = null;
		}

		if (descriptor3 != null) {
			descriptor3.recycle();
			descriptor3 = null;
		}

		if (descriptor4 != null) {
			descriptor4.recycle();
			descriptor4 = null;
		}

		if (descriptor5 != null) {
			descriptor5.recycle();
			descriptor5 = null;
		}

		if (descriptor6 != null) {
			descriptor6.recycle();
			descriptor6 = null;
		}

		if (descriptor7 != null) {
			descriptor7.recycle();
			descriptor7 = null;
		}

		if (descriptor8 != null) {
			descriptor8.recycle();
			descriptor8 = null;
		}

		if (descriptor9 != null) {
			descriptor9.recycle();
			descriptor9 = null;
		}

		if (descriptor10 != null) {
			descriptor10.recycle();
			descriptor10 = null;
		}

		if (descriptor11 != null) {
			descriptor11.recycle();
			descriptor11 = null;
		}

		if (descriptor12 != null) {
			descriptor12.recycle();
			descriptor12 = null;
		}

		if (descriptor_circle != null) {
			descriptor_circle.recycle();
			descriptor_circle = null;
		}

		if (descriptor_start != null) {
			descriptor_start.recycle();
			descriptor_start = null;
		}

		if (descriptor_end != null) {
			descriptor_end.recycle();
			descriptor_end = null;
		}
	}

	/**
	 * Bitmap
	 */
	Bitmap bitmap, bitmap_1, bitmap_2;

	/**
	 * 绘制整条轨迹的线段
	 */
	private void drawTraceLine(List<TrackPoint> TrackPointList) {
		// Draws the line through every point in the list.
		drawTraceLine(TrackPointList, 0, TrackPointList.size() - 1);
	}

	/**
	 * Scratch list of converted points reused by both line-drawing methods; each clears it before
	 * filling it.
	 */
	private List<LatLng> points2 = new ArrayList<LatLng>();

	/**
	 * draw polyline
	 * 
	 * @param TrackPointList
	 * @param startPos
	 * @param endPos
	 */

	private void drawTraceLine(List<TrackPoint> TrackPointList, int startPos,
			int endPos) {
		// The range is inclusive, startPos 0 and endPos 3 take four points. Emptiness is checked
		// on trackPoints but the end bound on the list passed in; a range of one point produces no
		// line.
		if (trackPoints != null && trackPoints.size() > 0 && startPos >= 0
				&& endPos < TrackPointList.size()) {
			// 将原来的点清空
			points2.clear();
			TrackPoint trackPoint;
			LatLng latlng;
			for (int i = startPos; i <= endPos; i++) {
				trackPoint = TrackPointList.get(i);
				double latitude = Double.parseDouble(trackPoint.getLatitude());
				double longitude = Double
						.parseDouble(trackPoint.getLongitude());
				String postion_type = trackPoint.getPostion_type();
				latlng = getLatLng(trackPoint.getChild_id(), longitude, latitude,
						postion_type);
				points2.add(latlng);
			}
			int point_type = what_4;
			Log.e(TAG, "连线");
			if (points2 != null && points2.size() >= 2
					&& points2.size() <= 10000) {
				polylineOptions.points(points2);
				polylineOptions.width(10);
				polylineOptions.dottedLine(false);
				if (point_type == what_4) {
					polylineOptions.color(Color.rgb(228, 83, 83));
				} else if (point_type == what_3) {
					polylineOptions.color(Color.RED);
				}
				mBaiduMap.addOverlay(polylineOptions);
			}
		}
	}

	/**
	 * draw polyline point to point, especially for play track
	 * 
	 * @param startPoint
	 * @param endPoint
	 */
	private void drawTraceLineP2P(TrackPoint startPoint, TrackPoint endPoint) {
		// Draws a single two-point segment; with both points present the size check always holds,
		// so a segment is always added.
		if (startPoint != null && endPoint != null) {
			points2.clear();
			double latitude = Double.parseDouble(startPoint.getLatitude());
			double longitude = Double.parseDouble(startPoint.getLongitude());
			String postion_type = startPoint.getPostion_type();
			LatLng latlng = getLatLng(startPoint.getChild_id(), longitude, latitude,
					postion_type);
			points2.add(latlng);

			latitude = Double.parseDouble(endPoint.getLatitude());
			longitude = Double.parseDouble(endPoint.getLongitude());
			postion_type = endPoint.getPostion_type();
			latlng = getLatLng(endPoint.getChild_id(), longitude, latitude,
					postion_type);
			points2.add(latlng);

			if (points2 != null && points2.size() >= 0) {
				polylineOptions.points(points2);
				polylineOptions.width(10);
				polylineOptions.dottedLine(false);
				polylineOptions.color(Color.rgb(228, 83, 83));
				mBaiduMap.addOverlay(polylineOptions);
			}
		}
	}

	/**
	 * 在轨迹开始点画出标记对象
	 * 
	 * @param TrackPointList
	 *            轨迹点队列
	 */
	private void drawStartEnd(List<TrackPoint> TrackPointList) {
		// Puts the start pin and a circle on the first point only, and only when the list has 2 to
		// 10,000 points; no end pin is drawn here.
		if (TrackPointList != null && TrackPointList.size() >= 2
				&& TrackPointList.size() <= 10000) {
			TrackPoint trackPoint = TrackPointList.get(0);
			showMarker(R.drawable.icon_marker_start, trackPoint);
			showMarker(R.drawable.icon_marker_circle, trackPoint);
		}
	}

	double incrPlayNextLng = 0, incrPlayNextLat = 0;
	double incrNextLng = 0, incrNextLat = 0;

	/**
	 * 在指定区间内的轨迹点上画出圆点标记
	 */
	private void drawMarkers(List<TrackPoint> TrackPointList, int startIndex, int endIndex) {
		// Places circles on points startIndex + 1 through endIndex - 1, so (0, 5) marks points 1
		// to 4; the parameter startIndex hides the field of the same name.
		if (TrackPointList != null && TrackPointList.size() > 0) {
			for (int i = startIndex; i < endIndex-1; i++) {
				TrackPoint trackPoint = TrackPointList.get(i);
				double latitude = Double.parseDouble(trackPoint.getLatitude());
				double longitude = Double
						.parseDouble(trackPoint.getLongitude());
				String postion_type = trackPoint.getPostion_type();
				LatLng latlng = getLatLng(trackPoint.getChild_id(), longitude, latitude,
						postion_type);

				TrackPoint nextTrackPoint = TrackPointList.get(i + 1);
				if (nextTrackPoint != null) {
					String nextlats = nextTrackPoint.getLatitude();
					String nextlongs = nextTrackPoint.getLongitude();
					double nextLat = Double.parseDouble(nextlats);
					double nextLng = Double.parseDouble(nextlongs);
					incrPlayNextLng = nextLng - latlng.longitude;
					incrPlayNextLat = nextLat - latlng.latitude;
					showMarker(R.drawable.icon_marker_circle, nextTrackPoint);
				}
			}
		}
	}

	private void drawMarker(TrackPoint trackPoint, TrackPoint nextTrackPoint) {
		// Draws only the circle for the following point; nothing is drawn when it is null.
		double latitude = Double.parseDouble(trackPoint.getLatitude());
		double longitude = Double.parseDouble(trackPoint.getLongitude());
		String postion_type = trackPoint.getPostion_type();
		LatLng latlng = getLatLng(trackPoint.getChild_id(), longitude, latitude,
				postion_type);

		if (nextTrackPoint != null) {
			String nextlats = nextTrackPoint.getLatitude();
			String nextlongs = nextTrackPoint.getLongitude();
			double nextLat = Double.parseDouble(nextlats);
			double nextLng = Double.parseDouble(nextlongs);
			showMarker(R.drawable.icon_marker_circle, nextTrackPoint);
		}
	}

	/**
	 * Time string to point, rebuilt by each getTrackPointList call; points sharing a time keep
	 * only the last one parsed.
	 */
	HashMap<String, TrackPoint> mTrackerPointMap = new HashMap<String, TrackPoint>();

	/**
	 * Turns the server's "childs" array into points tagged with child_id, or returns null when
	 * child_id is not numeric or the array is empty. create_time longer than four characters is
	 * used as is when numeric, otherwise parsed with the minute format and then the seconds
	 * format; anything else falls back to the current time. Each array element must be a JSON
	 * object.
	 */
	private ArrayList<TrackPoint> getTrackPointList(JSONArray jsonArray,
			String child_id) {
		ArrayList<TrackPoint> list = null;
		if (!Tools.isNumeric(child_id)) {
			return list;
		}
		mTrackerPointMap.clear();
		if (jsonArray != null && jsonArray.length() > 0) {
			int length = jsonArray.length();
			list = new ArrayList<TrackPoint>();
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < length; i++) {
				TrackPoint trackPoint = new TrackPoint();
				trackPoint.setChild_id(child_id);
				JSONObject json = jsonArray.optJSONObject(i);
				String lng1 = json.optString("longitude");
				String lat1 = json.optString("latitude");
				trackPoint.setLongitude(lng1);
				trackPoint.setLatitude(lat1);
				trackPoint.setAddress(json.optString("place_memo"));
				trackPoint.setPower(json.optString("power_measure"));
				trackPoint.setPostion_type(json.optString("postion_type"));
				trackPoint.setPosType(json.optString("posType"));
				String create_time = json.optString("create_time");
				String time = String.valueOf(new Date().getTime());
				if (create_time != null && create_time.length() > 4) {
					if (Tools.isNumeric(create_time)) {
						time = create_time;
					} else {
						Date mDate = Tools.strToDate(create_time,
								"yyyy-MM-dd HH:mm");
						if (mDate != null) {
							time = String.valueOf(mDate.getTime());
						} else {
							mDate = Tools.strToDate(create_time,
									"yyyy-MM-dd HH:mm:ss");
							if (mDate != null) {
								time = String.valueOf(mDate.getTime());
							}
						}
					}
				}
				Log.i(TAG, "shijian = " + time);
				trackPoint.setTime(time);
				list.add(trackPoint);
				mTrackerPointMap.put(trackPoint.getTime(), trackPoint);
			}
			locations = sb.toString();
			if (locations != null && locations.length() > 0) {
				locations = locations.substring(0, locations.length() - 1);
			}
		}

		return list;
	}

	String address, locations;
	/**
	 * A successful reverse geocode stores its text in address; a forward geocode result is only
	 * logged.
	 */
	OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
			if (arg0 != null && arg0.error == SearchResult.ERRORNO.NO_ERROR) {
				if (address != null) {
					address = null;
				}
				address = arg0.getAddress();
				Log.e(TAG, "经纬度得到位置信息=" + arg0.getAddress());
			}
		}

		@Override
		public void onGetGeoCodeResult(GeoCodeResult arg0) {
			if (arg0 != null && arg0.error == SearchResult.ERRORNO.NO_ERROR) {
				Log.e(TAG, "位置信息得到经纬度 = " + arg0.getLocation().latitude + "----"
						+ arg0.getLocation().longitude);
			}
		}
	};

	DatePicker dp_picker = null;
	TimePicker tp_picker = null;
	/**
	 * Set by onClick so that exactly one is true while the popup is open.
	 */
	boolean startFlag = false, endFlag = false;

	/**
	 * 侧边滑动菜单 ，选择开始时间与结束时间
	 * 
	 * @param isStartTime
	 *            表示当前需要设置开始时间或结束时间
	 */
	public void initDTPPopupWindowView(boolean isStartTime) {
		// get a custom_dialog view
		View view = getLayoutInflater().inflate(R.layout.track_date_time_dialog,
				null, false);
		mDTPPopupWindow = new PopupWindow(view, mScreenWidth,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mDTPPopupWindow.setAnimationStyle(R.style.AnimationLRSliding);
		mDTPPopupWindow.setOutsideTouchable(false);
		mDTPPopupWindow.setFocusable(false);
		mDTPPopupWindow.update();
		mDTPPopupWindow
				.setOnDismissListener(new MyOnDismissListener(mDTPPopupWindow));
		dp_picker = (DatePicker) view.findViewById(R.id.dp_picker);
		tp_picker = (TimePicker) view.findViewById(R.id.tp_picker);
		Button confirm = (Button) view.findViewById(R.id.confirm);
		String t = isStartTime ? start_time.getText().toString() : end_time
				.getText().toString();
		dp_picker.setYear(Integer.parseInt(t.substring(0, 4)));
		dp_picker.setMonth(Integer.parseInt(t.substring(5, 7)));
		dp_picker.setDay(Integer.parseInt(t.substring(8, 10)));

		tp_picker.setHourOfDay(Integer.parseInt(t.substring(11, 13)));
		tp_picker.setMinute(Integer.parseInt(t.substring(14, 16)));
		dp_picker.setOnChangeListener(dp_onchanghelistener);
		tp_picker.setOnChangeListener(tp_onchanghelistener);

		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int year = dp_picker.getYear();
				int month = dp_picker.getMonth();
				int dayOfMonth = dp_picker.getDay();
				int hour = tp_picker.getHourOfDay();
				int minute = tp_picker.getMinute();
				// Zero-pads each part, so month 3, day 7, hour 9, minute 5 give "-03-07 09:05",
				// the format the rest of the class parses.
				StringBuffer datetimesb = new StringBuffer();
				datetimesb.append(year + "-");
				if (month < 10)
					datetimesb.append("0" + month + "-");
				else
					datetimesb.append(month + "-");
				if (dayOfMonth < 10)
					datetimesb.append("0" + dayOfMonth + " ");
				else
					datetimesb.append(dayOfMonth + " ");
				if (hour < 10)
					datetimesb.append("0" + hour + ":");
				else
					datetimesb.append(hour + ":");
				if (minute < 10)
					datetimesb.append("0" + minute);
				else
					datetimesb.append(minute);
				long millisecond;
				if (startFlag && !endFlag) {
					startTime = datetimesb.toString();
					millisecond = Tools.strToDate(startTime,
							"yyyy-MM-dd HH:mm").getTime();
					// An unchanged value clears timeChanged, so a later search-less refresh can
					// skip the server.
					if (startTimeMillisecond == millisecond) {
						timeChanged = false;
					} else {
						timeChanged = true;
						startTimeMillisecond = millisecond;
					}
					if (startTimeMillisecond < endTimeMillisecond) {
						String[] startTimes = startTime
								.split(" ");
						if (startTimes != null && startTimes.length == 2) {
							start_time.setText(startTimes[0] + "\n"
									+ startTimes[1]);
						}
					} else {
						// A start at or after the end is replaced by the end's date reformatted as
						// in initStartdate.
						initStartdate();
						String[] startTimes = startTime
								.split(" ");
						if (startTimes != null && startTimes.length == 2) {
							start_time.setText(startTimes[0] + "\n"
									+ startTimes[1]);
						}
					}
				} else if (!startFlag && endFlag) {
					endTime = datetimesb.toString();
					millisecond = Tools.strToDate(endTime,
							"yyyy-MM-dd HH:mm").getTime();
					if (endTimeMillisecond == millisecond) {
						timeChanged = false;
					} else {
						timeChanged = true;
						endTimeMillisecond = millisecond;
					}
					String[] endTimes = endTime.split(" ");
					// An end is kept only if it is after the start and no later than
					// currentTimeMillisecond, the minute recorded by the last initCurrentTime
					// call; otherwise initEnddate resets it to the current minute.
					if (endTimes != null && endTimes.length == 2
							&& endTimeMillisecond <= currentTimeMillisecond
							&& startTimeMillisecond < endTimeMillisecond) {
						end_time.setText(endTimes[0] + "\n"
								+ endTimes[1]);
					} else {
						initEnddate();
						String[] endTimes_ = endTime.split(" ");
						if (endTimes_.length == 2) {
							end_time.setText(endTimes_[0] + "\n"
									+ endTimes_[1]);
						}
					}
				}
				if (mDTPPopupWindow != null) {
					mDTPPopupWindow.dismiss();
				}

			}
		});
	}

	/**
	 * Both picker listeners only log; the values are read when confirm is pressed.
	 */
	DatePicker.OnChangeListener dp_onchanghelistener = new DatePicker.OnChangeListener() {
		@Override
		public void onChange(int year, int month, int day, int day_of_week) {
			Log.i(TAG,
					"onDateChanged====    " + year + "-" + month + "-" + day);
		}
	};

	TimePicker.OnChangeListener tp_onchanghelistener = new TimePicker.OnChangeListener() {
		@Override
		public void onChange(int hour, int minute) {
			Log.i(TAG, "onTimeChanged====    " + hour + "-" + minute);
		}
	};

	/**
	 * 服务器端返回的响应
	 */
	Response.Listener<String> mListener = new Response.Listener<String>() {
		// Accepts a reply only with state 0 and a child_id equal to the current one. Points are
		// sorted newest first, then reversed into ascending order and written to the local
		// database; when the server sends none, getGuiji reads the local rows instead. The list,
		// or null, goes to doMessage as what_5 with the state in arg1. Any exception, such as
		// malformed JSON, only dismisses the progress dialog.
		@Override
		public void onResponse(String response) {
			Log.i(TAG, "result= " + response + " ----");
			try {
				if (response != null) {
					ArrayList<TrackPoint> trackPointList = null;
					JSONObject result = new JSONObject(response);
					int state = result.optInt("state");
					String cid = result.optString("child_id");
					if (state == 0 && child_id != null
							&& child_id.equals(cid)) {
						JSONArray jsonArray = result.optJSONArray("childs");
						trackPointList = getTrackPointList(jsonArray, child_id);
						if (trackPointList != null && trackPointList.size() > 0) {
							Collections.sort(trackPointList,
									new Comparator<TrackPoint>() {
										@Override
										public int compare(TrackPoint arg0,
												TrackPoint arg1) {
											String str0 = arg0.getTime();
											String str1 = arg1.getTime();
											Long time0 = Long.parseLong(str0);
											Long time1 = Long.parseLong(str1);
											return time1.compareTo(time0);
										}
									});
							Collections.reverse(trackPointList);
							if (!mSQLTrackPoint
									.initAdds(trackPointList)) {
								Log.e(TAG, "获取服务器数据到本地数据库失败...");
							} else {
								Log.e(TAG, "获取服务器数据到本地数据库成功...");
							}
						} else {
							trackPointList = getGuiji();
						}
						timeChanged = false;
					} else {
						Log.e(TAG, "获取服务器数据失败...msg= " + result.optString("msg"));
					}
					mHandler.sendMessage(mHandler.obtainMessage(what_5, state, -1,
							trackPointList));
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(what_3);
			}
		}
	};

	/**
	 * Created on the first request and stopped and dropped in onDestroy.
	 */
	private RequestQueue mRequestQueue = null;

	/**
	 * Always shows progress first. With timeChanged false the dialog is dismissed after 1.5
	 * seconds and no request is sent. Otherwise the window is formatted with seconds and posted as
	 * one "content" form field holding JSON with the child id, device name, provider code, bounds
	 * and mode. When child_id is null or a bound is not positive, an empty JSON object is sent. A
	 * network error dismisses the dialog and shows a toast.
	 */
	private void vollery() {
		Log.i(TAG, "timeChanged = " + timeChanged);
		mHandler.sendMessage(mHandler.obtainMessage(what_4));
		if (!timeChanged) {
			mHandler.sendEmptyMessageDelayed(what_3,
					1500L);
		} else {
			JSONObject json = new JSONObject();
			if (child_id != null && startTimeMillisecond > 0
					&& endTimeMillisecond > 0) {
				String format_start_time = Tools.dateToStr(
						startTimeMillisecond, "yyyy-MM-dd HH:mm:ss");
				String format_end_time = Tools.dateToStr(endTimeMillisecond,
						"yyyy-MM-dd HH:mm:ss");
				try {
					json.put("child_id", child_id);
					json.put("device_name",
							terminal.getTerminal_type_name());
					json.put("provider_code",
							terminal.getProvider_code());
					json.put("start_time", format_start_time);
					json.put("end_time", format_end_time);
					json.put("postion_type", mode == GPS_MODE ? "2"
							: "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (mRequestQueue == null) {
				mRequestQueue = Volley.newRequestQueue(this);
			}

			StringRequest request = new StringRequest(Request.Method.POST,
					UrlInterface.URL_TRACKS, mListener,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mHandler.sendEmptyMessage(what_3);
							Toast.makeText(getApplicationContext(),
									R.string.actMain_msg_device_connect_fail, Toast.LENGTH_SHORT).show();
						}
					}) {
				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					Map<String, String> map = new HashMap<String, String>();
					map.put("content", json.toString());
					return map;
				}
			};
			mRequestQueue.add(request);
		}
	}

	/**
	 * Converts to Baidu coordinates through AppUtils.converterBaidu when
	 * AppUtils.checkTerminalCorrect accepts the child id, otherwise uses the raw values;
	 * postion_type must be numeric for Double.valueOf. Longitude comes before latitude in the
	 * parameters, while LatLng takes latitude first.
	 */
	private LatLng getLatLng(String childid, double longitude, double latitude,
			String postion_type) {
		LatLng latlng;
		if (AppUtils.checkTerminalCorrect(
				getApplicationContext(), childid)) {
			latlng = AppUtils.converterBaidu(longitude, latitude,
					Double.valueOf(postion_type));
		} else {
			latlng = new LatLng(latitude, longitude);
		}
		Log.d(TAG, latitude + "-" + longitude + " ----> " + latlng.latitude
				+ "-" + latlng.longitude);
		return latlng;
	}

	/**
	 * Dismisses its popup if it is still showing when the dismiss callback fires, then drops the
	 * reference.
	 */
	class MyOnDismissListener implements PopupWindow.OnDismissListener {
		PopupWindow mPopupWindow;

		MyOnDismissListener(PopupWindow mPopupWindow) {
			this.mPopupWindow = mPopupWindow;
		}

		@Override
		public void onDismiss() {
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
				mPopupWindow = null;
			}
		}
	}
}
