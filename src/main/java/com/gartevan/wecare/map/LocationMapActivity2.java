/*
 * Shows the latest known positions of the account's tracked terminals on a Baidu map and lets the
 * user switch map type, open street view, inspect a child's details and rename it. onCreate reads
 * the current terminal from the application and the adult id from the ACCOUNT preferences, builds
 * the map, then initView calls sendLocating. sendLocating either offers an SMS locate when offline
 * or posts to URL_GETCHILDS; the response listener stores the parsed list in trackPoints and posts
 * what_location to doMessage, which calls setLocatings to redraw every marker and fit the camera.
 * Marker titles carry child ids, so marker taps and info-window taps look the point back up in
 * trackPoints.
 */
package com.gartevan.wecare.map;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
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
import com.gartevan.wecare.utils.AppUtils;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.StrCheckTools;
import com.gartevan.wecare.utils.StringPostRequest;
import com.gartevan.wecare.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocationMapActivity2 extends WeCareActivity implements
        View.OnClickListener {

    private final String TAG = LocationMapActivity2.class.getSimpleName();
    /**
     * Message codes handled by doMessage; network callbacks post these instead of touching views.
     * The sequence what_6, what_8, what_7, what_9 is chained through delayed sends from
     * renderMessageAlert and doMessage itself, so their values must stay in step with the literals
     * used there (what_8 schedules the literal 7).
     */
    private final int what_2 = 2,
            what_3 = 3,
            what_4 = 4,
            what_6 = 6,
            what_7 = 7,
            what_8 = 8,
            what_9 = 9,
            what_10 = 10,
            what_location = 20,
            what_nodata = 21,
            what_Reverse_addr=22;
    TextView location_info;
    ImageView power_imageview = null, signal_imageview = null;
    ImageButton dingwei_Button;
    Dialog dialog = null;

    String alias;
    Button search = null;
    TextView start_time = null, end_time = null;
    ImageButton play_stop_Button = null;
    private boolean isplaying = false;
    private boolean isplayEvent = false;
    SeekBar seekbar1 = null;
    int startIndex = 0;
    LinearLayout locus_Layout = null, startLayout = null, endLayout = null;
    /**
     * Latest list from sendChildsInfoListener; both onMarkerClickListener and selTrackPoint search
     * it by child id, so until the first response arrives it is empty and taps find nothing.
     */
    List<TrackPoint> trackPoints = new ArrayList<TrackPoint>();
    private SQLTrackPointImpl mSQLTrackPoint = null;
    Terminal terminal = null;
    String child_id = null, adult_id = null;
    private Intent intent;
    /**
     * Passed to setMapType in initMapView, replaced by the radio listener, and compared with
     * MAP_TYPE_NORMAL and MAP_TYPE_SATELLITE in onRestart to re-check the matching radio button.
     */
    int map_type = 1;

    private RadioGroup radioGroup;
    private RadioButton mRadioButton;
    private RadioButton lRadioButton;
    private RadioButton rRadioButton;
    /**
     * The last accepted map-type button; when street view is refused for lack of a position it is
     * re-checked so the group does not stay on the right button.
     */
    private RadioButton mSelButton;

    /**
     * Sent as position_type in every request body and compared with GPS_MODE and LBS_MODE in the
     * broadcast receiver to choose which toast explains a rejected point.
     */
    int mode = LBS_GPS_MODE;

    public static final int LBS_GPS_MODE = 0;   //定位模式：GPS和LBS,默认
    public static final int LBS_MODE = 1;       //定位模式：LBS,基站定位
    public static final int GPS_MODE = 2;       //定位模式：GPS,卫星定位

    BaiduMap mBaiduMap;
    MapView mMapView;

    String startTime = null, endTime = null, currentTime = null;
    boolean timeChanged = true;

    SharedPreferences account_sharedPreferences = null;

    TrackPoint trackPoint;

    /**
     * Order matters here: terminal and adult_id must be read before initView, because initView
     * fires sendLocating which puts both into the request; initTitle needs intent already set;
     * initMapView must run before initView, which attaches listeners to mBaiduMap.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.location_map_activity);
        intent = getIntent();
        //获得终端信息
        terminal = mWeCareApp.getTerminal();
        // With no terminal, child_id and alias stay null and getLastLocating returns null.
        if (terminal != null) {
            child_id = String.valueOf(terminal.getTerminal_id());
            alias = String.valueOf(terminal.getTerminal_alias());
        }

        // user_id is null when not stored; sendChildsInfo then sends an empty JSON object as
        // content.
        account_sharedPreferences = this.getSharedPreferences("ACCOUNT", MODE_PRIVATE);
        if (account_sharedPreferences != null) {
            adult_id = account_sharedPreferences.getString("user_id", null);
        }

        initTitle();
        initMapView();
        initView();
        // Registered here and unregistered in onDestroy, so the pair must stay balanced across the
        // lifecycle.
        if (messageServiceReciever != null) {
            registerReceiver(messageServiceReciever, new IntentFilter(
                    "com.gartevan.wecare.service.messageservice"));
        }
    }

    private void initView() {
        location_info = (TextView) findViewById(R.id.location_info);
        power_imageview = (ImageView) findViewById(R.id.power_imageview);
        signal_imageview = (ImageView) findViewById(R.id.signal_imageview);
        dingwei_Button = (ImageButton) findViewById(R.id.dingwei_Button);

        radioGroup = (RadioGroup) findViewById(R.id.location_radio_group);
        lRadioButton = (RadioButton) findViewById(R.id.left_radiobtn);
        mRadioButton = (RadioButton) findViewById(R.id.center_radiobtn);
        rRadioButton = (RadioButton) findViewById(R.id.right_radiobtn);
        mSelButton = lRadioButton;

        dingwei_Button.setOnClickListener(this);

        // Read before any broadcast can arrive; the receiver draws incoming points only when this
        // equals 128.
        option = intent.getIntExtra("option", 0);

        radioGroup.setVisibility(View.VISIBLE);

        // On first creation the last stored point for the terminal is loaded from the local
        // database and a fresh request is fired with the progress dialog shown.
        if (trackPoint == null) {
            trackPoint = getLastLocating();
            sendLocating(true);
        }

        radioGroup
                .setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    public void onCheckedChanged(RadioGroup group,
                                                 int checkedId) {
                        switch (checkedId) {
                            case R.id.left_radiobtn:
                                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
                                map_type = BaiduMap.MAP_TYPE_NORMAL;
                                mSelButton = lRadioButton;
                                break;
                            case R.id.center_radiobtn:
                                mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
                                map_type = BaiduMap.MAP_TYPE_SATELLITE;
                                mSelButton = mRadioButton;
                                break;
                            case R.id.right_radiobtn:
                                // Street view needs currentLatLng, which setLocatings sets once
                                // data has arrived; before that the user sees a toast and the
                                // previously selected button is restored.
                                if (currentLatLng == null){
                                    Toast.makeText(getApplicationContext(), R.string.location_no_jie, Toast.LENGTH_SHORT).show();
                                    mSelButton.setChecked(true);
                                    break;
                                }
                                // A return of -1 is treated as no connection, the same convention
                                // sendLocating uses.
                                int network = HttpUtils.getConnectedType(getApplicationContext());
                                if (network != -1) {
                                    mSelButton = rRadioButton;
                                    Intent intent=new Intent();
                                    intent.setClass(LocationMapActivity2.this, StreetViewActivity.class);
                                    intent.putExtra("lat", currentLatLng.latitude);
                                    intent.putExtra("lng", currentLatLng.longitude);
                                    startActivity(intent);
                                    // When AppUtils.flagJie is false this activity finishes after
                                    // starting street view, so returning from street view does not
                                    // land here.
                                    if (!AppUtils.flagJie)
                                        finish();
                                } else {
                                    Toast.makeText(getApplicationContext(), R.string.network_unavailable, Toast.LENGTH_SHORT).show();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });

        // Purges stored track points older than 30 days, measured from the value
        // Tools.getNowDateShort returns.
        if (mSQLTrackPoint == null) {
            mSQLTrackPoint = new SQLTrackPointImpl(getApplicationContext());
            Date date = Tools.getNowDateShort();
            if (date != null) {
                // 30 * 24 * 60 * 60 * 1000 = 2,592,000,000 ms, larger than the int maximum of
                // 2,147,483,647; the L suffix makes the whole product long so it does not
                // overflow.
                long saveTime = 30L * 24 * 60 * 60 * 1000;
                long time = date.getTime() - saveTime;
                // Guards against a cutoff before the epoch; the delete runs only when findCount
                // reports at least one old row.
                if (time > 0) {// 30天之前的轨迹全部删除
                    int count = mSQLTrackPoint.findCount(time);
                    if (count > 0)
                        mSQLTrackPoint.delete(time);
                }
            }
        }

        // Marker taps open a detail window; any tap on empty map closes whichever info window is
        // open.
        mBaiduMap.setOnMarkerClickListener(onMarkerClickListener);
        mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {

            @Override
            public boolean onMapPoiClick(MapPoi arg0) {
                // Returning false leaves POI taps to the map's own handling.
                return false;
            }

            @Override
            public void onMapClick(LatLng arg0) {
                mBaiduMap.hideInfoWindow();
            }
        });
    }

    /**
     * Sets up the map view: initial camera at defaultLatLng with zoom 16, zoom limited to 5
     * through 20, traffic layer off, zoom and scroll gestures on.
     */
    private void initMapView() {

        defaultLatLng = new LatLng(22.532505, 114.026889);
        mMapView = (MapView) findViewById(R.id.map);
        mMapView.showScaleControl(false);
        // Removes the map view's child at index 1; if the map view's child layout differs, this
        // removes a different view.
        mMapView.removeViewAt(1);
        mBaiduMap = mMapView.getMap();
        mBaiduMap.setTrafficEnabled(false);
        // 设置级别的最大值和最小值
        mBaiduMap.setMaxAndMinZoomLevel(20.0f, 5.0f);
        mBaiduMap.setMapType(map_type);
        mUiSettings = mBaiduMap.getUiSettings();
        mUiSettings.setZoomGesturesEnabled(true);
        mUiSettings.setScrollGesturesEnabled(true);

        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(defaultLatLng, 16);
        // 把地图状态改变到某个状态
        mBaiduMap.animateMapStatus(u);
    }

    LatLng defaultLatLng;
    private UiSettings mUiSettings;

    /**
     * 获取最后一次定位信息
     * @return
     */
    private TrackPoint getLastLocating() {
        if (mSQLTrackPoint == null) {
            mSQLTrackPoint = new SQLTrackPointImpl(getApplicationContext());
        }
        TrackPoint trackPoint = null;
        if (terminal != null) {
            trackPoint = mSQLTrackPoint.findLastLocating(String.valueOf(terminal.getTerminal_id()));
        }
        return trackPoint;
    }

    /**
     * The title text comes from the itemName extra, so intent must be assigned before this runs.
     */
    private void initTitle() {
        ImageButton back = (ImageButton) findViewById(R.id.back);
        TextView title = (TextView) findViewById(R.id.title);
        back.setOnClickListener(this);
        title.setText(intent.getStringExtra("itemName"));
    }

    /**
     * Re-syncs the radio buttons with map_type when the user comes back, for example from street
     * view; any other map_type leaves them as they are.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (map_type == BaiduMap.MAP_TYPE_NORMAL) {
            lRadioButton.setChecked(true);
            mRadioButton.setChecked(false);
        } else if (map_type == BaiduMap.MAP_TYPE_SATELLITE) {
            lRadioButton.setChecked(false);
            mRadioButton.setChecked(true);
        }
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

    /**
     * Stops only the shared queue built by sendChildsInfo; the queue created inside vollery is
     * local and is not tracked here.
     */
    @Override
    protected void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        unregisterReceiver(messageServiceReciever);
        if (mRequestQueue != null) {
            mRequestQueue.stop();
            mRequestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.dingwei_Button:

                // 友盟统计代码
                MobclickAgent.onEvent(this,
                        getString(R.string.MainLocationAMapActivity_dingwei_Button));
                sendLocating(true);
                break;
        }
    }

    /**
     * Runs the UI side of every asynchronous step: progress dialogs, results from the request
     * listeners, the delayed marker animation chain and reverse geocoding.
     */
    @Override
    public void doMessage(Message msg) {
        super.doMessage(msg);
        switch (msg.what) {
            case what_2:
                // Boolean sent by sendChildsInfo and vollery; false skips the progress dialog.
                boolean isDialog = (Boolean) msg.obj;
                if (isDialog) {
                    // The dialog is built once and reused; what_3 and what_location cancel it and
                    // set it to null so the next request builds a new one.
                    if (dialog == null) {
                        dialog = getDialog(R.layout.progress, R.style.dialog,
                                R.string.sending_command);
                    }
                    if (dialog != null)
                        dialog.show();
                }
                break;
            case what_3:
                if (dialog != null) {
                    dialog.cancel();
                    dialog = null;
                }
                // obj is null when sendChildsInfoListener posts what_3 for a non-zero state; then
                // only the dialog is closed.
                JSONObject result = (JSONObject) msg.obj;
                if (result != null) {
                    int state = result.optInt("state");
                    String locatingMsg = result.optString("msg");
                    // State 0 means a position came back, 8 carries a server message shown in
                    // location_info, while 2 and 3 are only logged.
                    switch (state) {
                        case 0:
                            // point_type 1 makes getTrackPoint read signal_value and postion_time;
                            // it also resets preGpsPoint, which setLocating uses to choose the
                            // moving-point display.
                            trackPoint = getTrackPoint(result, 1);
                            if (trackPoint != null) {
                                if (mSQLTrackPoint == null) {
                                    mSQLTrackPoint = new SQLTrackPointImpl(
                                            getApplicationContext());
                                }
                                if (mSQLTrackPoint.add(trackPoint) != -1) {
                                    Log.i(TAG, "MessageService 定位点添加到数据库成功");
                                } else {
                                    Log.i(TAG, "MessageService 定位点添加到数据库失败");
                                }

                                mBaiduMap.clear();
                                Log.d(TAG, "经纬度查询 setLocatiing=3");
                                setLocating(trackPoint, mBaiduMap);
                            }
                            break;
                        case 2:
                            Log.e(TAG, locatingMsg);
                            break;
                        case 3:
                            Log.e(TAG, locatingMsg);
                            break;
                        case 8:
                            // 定位中
                            location_info.setText(locatingMsg);
                            break;
                        default:
                            break;
                    }
                }

                break;
            case what_4:
                if (dialog == null) {
                    dialog = getDialog(R.layout.progress, R.style.dialog,
                            R.string.searching);
                }
                if (dialog != null)
                    dialog.show();
                break;
            // Second step of the moving display started by renderMessageAlert(STATE_1_0) three
            // seconds earlier: previous GPS point, an arrow at the midpoint, then the current
            // point. Example: previous (22.50, 114.00), current (22.52, 114.04) puts the arrow at
            // (22.51, 114.02) and the increments at 0.02 lat and 0.04 lng.
            case what_6:
                mBaiduMap.clear();
                Log.d(TAG, "经纬度查询  tag5");
                showMarker(R.drawable.on_line_gps, preLatLng);
                double nextLat = currentLatLng.latitude;
                double nextLng = currentLatLng.longitude;

                incrPlayNextLng = nextLng - preLatLng.longitude;
                incrPlayNextLat = nextLat - preLatLng.latitude;

                // The arrow drawable is rotated by the bearing AMapUtil.getAngle computes from the
                // previous to the current point.
                double angle = AMapUtil.getAngle(preLatLng, currentLatLng);
                double centerLat = (currentLatLng.latitude + preLatLng.latitude) / 2;
                double centerLng = (currentLatLng.longitude + preLatLng.longitude) / 2;
                LatLng centerLatLng = new LatLng(centerLat, centerLng);
                Log.d(TAG, "经纬度查询  tag1");
                marker = showMarker(R.drawable.right, centerLatLng);
                marker.setRotate((float) angle);

                Log.d(TAG, "经纬度查询  tag2");
                marker = showMarker(R.drawable.on_line_lbs, currentLatLng);
                // The negative bitmap height raises the info window so it sits above the marker
                // icon rather than over it.
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.on_line_lbs);
                int height = bitmap.getHeight();
                // State 2 is STATE_1_1; its window schedules what_8 three seconds later, which
                // continues the chain.
                mBaiduMap.showInfoWindow(new InfoWindow(renderMessageAlert(2),
                        currentLatLng, -height));
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(currentLatLng);
                // 把地图状态改变到某个状态
                mBaiduMap.animateMapStatus(u);
                break;
            // Redraws the current point alone, starts a reverse geocode and shows the STATE_1_2
            // window, which draws the 500 circle and schedules what_9 to hide the window five
            // seconds later.
            case what_7:

                if (mBaiduMap != null) {
                    mBaiduMap.clear();
                }
                Log.d(TAG, "经纬度查询  tag3");
                marker = showMarker(R.drawable.on_line_lbs, currentLatLng);

                queryAddressByLatlng(currentLatLng);
                Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(),
                        R.drawable.on_line_lbs);
                int height2 = bitmap2.getHeight();
                mBaiduMap.showInfoWindow(new InfoWindow(renderMessageAlert(3),
                        currentLatLng, -height2));
                break;
            case what_8:

                if (mBaiduMap != null) { // 隐藏infowindow
                    mBaiduMap.hideInfoWindow();
                }
                // Hides the poor-signal window and schedules what_7 (value 7) two seconds later.
                // Whole chain: what_6 at 3 s, what_8 3 s after that, what_7 2 s later, what_9 5 s
                // later.
                mHandler.sendEmptyMessageDelayed(7, 2000);
            case what_9:
                if (mBaiduMap != null) { // 隐藏infowindow
                    mBaiduMap.hideInfoWindow();
                }
                break;
            // Posted by either request's error listener and by sendChildsInfoListener when parsing
            // throws.
            case what_10:
                showToast(R.string.actMain_msg_device_connect_fail);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            // The list has already been assigned to trackPoints by the listener, so marker taps
            // resolve against the same objects drawn here.
            case what_location:
                if (dialog != null) {
                    dialog.cancel();
                    dialog = null;
                }
                List<TrackPoint> trackPoints = (List<TrackPoint>) msg.obj;
                setLocatings(trackPoints, mBaiduMap);

                break;
            case what_nodata:
                showToast(R.string.location_no_address);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                break;
            // Posted three seconds after setLocating2 or setLocating3 converts a point; the result
            // reaches listener, which writes into text_address.
            case what_Reverse_addr://反向解析地址
                LatLng latLng = (LatLng)msg.obj;
                queryAddressByLatlng(latLng);
                break;
        }
    }

    /**
     * 定位中
     * **/
    private void setLocating(TrackPoint trackPoint, final BaiduMap mAMa) {
        if (trackPoint != null) {
            String longitude = trackPoint.getLongitude();
            final String latitude = trackPoint.getLatitude();
            final String address = trackPoint.getAddress();
            String time = trackPoint.getTime();
            // A non-numeric time becomes 0, so postion_time shows the epoch formatted as
            // yyyy-MM-dd HH:mm.
            if (!Tools.isNumeric(time)) {
                time = "0";
            }
            postion_time = Tools.dateToStr(Long.parseLong(time),
                    "yyyy-MM-dd HH:mm");

            String power_measure = trackPoint.getPower();
            // The power string may carry a percent sign, e.g. "55%" becomes "55", which lands in
            // 40 < 55 <= 60 and picks power_3.
            power_measure = power_measure.replace("%", "");
            String signal = trackPoint.getSignal();
            // Signal values 1 to 5 map to power_1 through power_5; any other number, such as 0 or
            // 7, shows power_0. Non-numeric values leave the icon unchanged.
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

            // Bands of twenty: 0 to 20 (and negatives) give power_1, 81 to 100 power_5, anything
            // above 100 power_0.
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

            String postion_type = trackPoint.getPostion_type();
            ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
            int state = STATE_0;
            // The length check skips strings of four characters or fewer, such as an empty value
            // or "0", before Double.parseDouble runs.
            if (longitude != null && longitude.length() > 4 && latitude != null && latitude.length() > 4) {
                CoordinateConverter converter = new CoordinateConverter();
                // postion_type "1" is converted as COMMON coordinates and anything else as GPS;
                // the converter returns Baidu coordinates used for every overlay.
                if ("1".equals(trackPoint.getPostion_type())) {
                    converter.from(CoordinateConverter.CoordType.COMMON);
                }else{
                    converter.from(CoordinateConverter.CoordType.GPS);
                }
                converter.coord(new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)));
                LatLng mLatLng = converter.convert();
                Log.e(TAG, mLatLng.longitude+","+mLatLng.latitude);
                currentLatLng = mLatLng;
                if (mLatLng != null) {
                    mBaiduMap.clear();

                    // preGpsPoint exists only when the response carried a non-null type; the same
                    // converter is switched to GPS input and reused for the previous point.
                    if (preGpsPoint != null) {
                        state = STATE_1_0;
                        converter.from(CoordinateConverter.CoordType.GPS);
                        converter.coord(new LatLng(Double.parseDouble(preGpsPoint.gpslatitude), Double.parseDouble(preGpsPoint.gpslongitude)));
                        mLatLng = converter.convert();
                        preLatLng = mLatLng;
                        Log.d(TAG, "经纬度查询   tag4");
                        marker = showMarker(R.drawable.on_line_gps, preLatLng);
                    } else {
                        // Without a previous point, type "1" selects STATE_2 (circle window) and
                        // any other type keeps STATE_0 (precise window); either way a two-frame
                        // icon alternates via showMarkers.
                        if ("1".equals(postion_type)) {
                            state = STATE_2;
                            giflist.add(BitmapDescriptorFactory
                                    .fromResource(R.drawable.on_line_lbs));
                        } else {
                            giflist.add(BitmapDescriptorFactory
                                    .fromResource(R.drawable.on_line_gps));
                        }
                        giflist.add(BitmapDescriptorFactory
                                .fromResource(R.drawable.on_line1));
                        marker = showMarkers(giflist, mLatLng);
                    }
                    // renderMessageAlert runs while the info window is being built and may move
                    // the camera, draw a circle or schedule handler messages.
                    int height = BitmapFactory.decodeResource(getResources(),
                            R.drawable.on_line_gps).getHeight();
                    mBaiduMap.showInfoWindow(new InfoWindow(
                            renderMessageAlert(state), mLatLng, -height));
                }
            }
        }

    }

    /**
     * 定位中
     * **/
    private void setLocating2(TrackPoint trackPoint, final BaiduMap mAMa, Boolean flag) {
        if (trackPoint != null) {
            double longitude = Double.parseDouble(trackPoint.getLongitude());
            double latitude = Double.parseDouble(trackPoint.getLatitude());
            double postion_type = Double.parseDouble(trackPoint.getPostion_type());
            LatLng mLatLng;
            // Points that pass AppUtils.checkTerminalCorrect are converted by
            // AppUtils.converterBaidu with their position type and reverse geocoded three seconds
            // later; others are drawn at their raw latitude and longitude.
            if (AppUtils.checkTerminalCorrect(getApplicationContext(),trackPoint.getChild_id())){
                mLatLng = AppUtils.converterBaidu(longitude,latitude,postion_type);
                final Message msg = Message.obtain(mHandler,what_Reverse_addr,mLatLng);//反向解析地址
                mHandler.sendMessageDelayed(msg,3000);
            }else{
                mLatLng = new LatLng(latitude, longitude);
            }
            Log.d(TAG,latitude+"-"+longitude+" ----> "+mLatLng.latitude+"-"+mLatLng.longitude);
            int childid = Integer.parseInt(trackPoint.getChild_id());
            if (childid == terminal.getTerminal_id()) {
                selLatLng = mLatLng;
            }
            double tempLng = mLatLng.longitude;
            double tempLat = mLatLng.latitude;

            // Widens the bounding box kept in the min and max fields; setLocatings resets them
            // before the loop and reads them afterwards.
            minLongitude = minLongitude > tempLng ? tempLng : minLongitude;
            maxLongitude = maxLongitude < tempLng ? tempLng : maxLongitude;
            minLatitude = minLatitude > tempLat ? tempLat : minLatitude;
            maxLatitude = maxLatitude < tempLat ? tempLat : maxLatitude;

            View view = null;
            if (flag){
                view = getNicknameView(trackPoint.getDevice_alias());
            }else{
                StringBuffer sb = new StringBuffer();
                String time = trackPoint.getTime();
                if (Tools.isNumeric(time)) {
                    sb.append(Tools.dateToStr(Long.parseLong(time), "yyyy-MM-dd") + "\n");
                    sb.append(Tools.dateToStr(Long.parseLong(time), "HH:mm") + "\n");
                }
                view = getChildDetilView(trackPoint.getDevice_alias(),
                                    trackPoint.getAddress(),
                                    sb.toString(),
                                    trackPoint.getPower(),
                                    trackPoint.getPostion_type());
            }
            marker = showMarker(view, mLatLng);
            // The child id as title is how onMarkerClickListener finds the point again.
            marker.setTitle(trackPoint.getChild_id());
        }
    }

    /**
     * 定位中
     * **/
    private void setLocatings(List<TrackPoint> trackPoints, final BaiduMap mAMa) {
        mBaiduMap.clear();
        selLatLng = null;
        currentLatLng = null;
        // 1000 exceeds any valid latitude or longitude, so the first point always replaces the
        // minima; 0 is replaced by the first positive coordinate.
        minLongitude = 1000.0;
        maxLongitude = 0.0;
        minLatitude = 1000.0;
        maxLatitude = 0.0;
        int level = 16;
        // With several points the zoom comes from AppUtils.parseDistance2 over the bounding box;
        // with one point it stays 16. Example: (22.5, 114.0) and (22.6, 114.2) centre the camera
        // at (22.55, 114.1).
        if (trackPoints.size() > 1){
            for (TrackPoint mTrackPoint:trackPoints){
                setLocating3(mTrackPoint, mAMa, true);
            }
            level = AppUtils.parseDistance2(new LatLng(minLatitude,minLongitude),new LatLng(maxLatitude,maxLongitude));
        }else if(trackPoints.size() == 1){
            TrackPoint mTrackPoint = trackPoints.get(0);
            setLocating3(mTrackPoint, mAMa, false);
        }
        // If the terminal held by the app is not among the points, currentLatLng falls back to the
        // first point, converted the same way setLocating3 does; for an empty list both stay null.
        if (selLatLng == null && trackPoints.size()>0){
            TrackPoint mTrackPoint = trackPoints.get(0);
            double longitude = Double.parseDouble(mTrackPoint.getLongitude());
            double latitude = Double.parseDouble(mTrackPoint.getLatitude());

            if (AppUtils.checkTerminalCorrect(getApplicationContext(),mTrackPoint.getChild_id())){
                currentLatLng = AppUtils.converterBaidu(longitude,latitude,Double.parseDouble(mTrackPoint.getPostion_type()));
            }else{
                currentLatLng = new LatLng(latitude, longitude);
            }
            Log.d(TAG,latitude+"-"+longitude+" ----> "+currentLatLng.latitude+"-"+currentLatLng.longitude);
        }else{
            currentLatLng = selLatLng;
        }

        LatLng centerLng = new LatLng((minLatitude+maxLatitude)/2,(minLongitude+maxLongitude)/2);
        // An empty list leaves the camera where it is, since the centre would be built from the
        // sentinel values.
        if (centerLng != null && !trackPoints.isEmpty()){
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(centerLng, level);
            // 把地图状态改变到某个状态
            mBaiduMap.animateMapStatus(u);
        }
    }

    /**
     * 定位中
     * **/
    private void setLocating3(TrackPoint trackPoint, final BaiduMap mAMa, Boolean flag) {
        if (trackPoint != null) {
            double longitude = Double.parseDouble(trackPoint.getLongitude());
            double latitude = Double.parseDouble(trackPoint.getLatitude());
            double postion_type = Double.parseDouble(trackPoint.getPostion_type());
            LatLng mLatLng;
            if (AppUtils.checkTerminalCorrect(getApplicationContext(),trackPoint.getChild_id())){
                mLatLng = AppUtils.converterBaidu(longitude,latitude,postion_type);
                final Message msg = Message.obtain(mHandler,what_Reverse_addr,mLatLng);//反向解析地址
                mHandler.sendMessageDelayed(msg,3000);
            }else{
                mLatLng = new LatLng(latitude, longitude);
            }
            Log.d(TAG,latitude+"-"+longitude+" ----> "+mLatLng.latitude+"-"+mLatLng.longitude);
            int childid = Integer.parseInt(trackPoint.getChild_id());
            if (terminal != null && childid == terminal.getTerminal_id()) {
                selLatLng = mLatLng;
            }
            double tempLng = mLatLng.longitude;
            double tempLat = mLatLng.latitude;

            minLongitude = minLongitude > tempLng ? tempLng : minLongitude;
            maxLongitude = maxLongitude < tempLng ? tempLng : maxLongitude;
            minLatitude = minLatitude > tempLat ? tempLat : minLatitude;
            maxLatitude = maxLatitude < tempLat ? tempLat : maxLatitude;

            // showMarker sets a fixed title; it is overwritten with the child id here so clicks
            // can be resolved.
            marker = showMarker(R.drawable.icon_marker_child, mLatLng);
            marker.setTitle(trackPoint.getChild_id());
        }
    }

    /**
     * Builds the clickable detail window for a tapped marker. Aliases longer than four characters
     * are cut, e.g. "Grandma" becomes "Gran...". The address view here is local, so geocoder
     * results do not update it.
     */
    private View createMarkerWindow(String alias, String address, String date,
                                    String powerStr, String postion_type, final String childid) {
        View infoWindow = getLayoutInflater().inflate(
                R.layout.message_alert3, null);
        ImageView im_ren = (ImageView) infoWindow.findViewById(R.id.im_ren);
        im_ren.setVisibility(View.GONE);
        // 昵称
        if (alias.length() > 4) {
            alias = alias.substring(0, 4);
            alias += "...";
        }
        TextView text_name = (TextView) infoWindow.findViewById(R.id.txt_name);
        text_name.setText(alias);
        // 地址
        TextView text_address = (TextView) infoWindow
                .findViewById(R.id.txt_address);
        text_address.setText(address);
        // 时间
        TextView text_date = (TextView) infoWindow.findViewById(R.id.txt_date);
        text_date.setText(date);

        ImageView im_gps = (ImageView) infoWindow.findViewById(R.id.im_gps);
        // postion_type "1" shows the LBS badge, any other value the GPS badge.
        if (postion_type.equals("1")) {
            im_gps.setImageResource(R.drawable.icon_maeker_lbs);
        } else {
            im_gps.setImageResource(R.drawable.icon_maeker_gps);
        }
        // 电量
        ImageView im_batter = (ImageView) infoWindow
                .findViewById(R.id.im_batter);
        TextView text_batter = (TextView) infoWindow
                .findViewById(R.id.txt_batter);
        // Battery bands: 71-100 battery100, 51-70 battery70, 21-50 battery50, everything else
        // battery20 (e.g. 65 gives battery70, 150 gives battery20). Non-numeric values leave the
        // text and icon unchanged.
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
        // The tap resolves the child again from trackPoints; aliasChanged "0" forces the nickname
        // dialog first, any other value opens the locus screen with the child's id, time and
        // alias.
        infoWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final TrackPoint trackPoint = selTrackPoint(childid);
                if (trackPoint != null) {
                    if (!trackPoint.getAliasChanged().equals("0")){
                        Intent intent = new Intent(getApplicationContext(), LocusMapActivity.class);
                        intent.putExtra("child_id", trackPoint.getChild_id());
                        intent.putExtra("time", trackPoint.getTime());
                        intent.putExtra("alias", trackPoint.getDevice_alias());
                        intent.putExtra("itemName", trackPoint.getDevice_alias());
                        startActivity(intent);
                    }else{
                        showNicknameDialog(childid, trackPoint.getDevice_alias());
                    }
                }
            }
        });

        return infoWindow;
    }

    /**
     * Finds the point whose child id equals the marker title (first match) and shows its detail
     * window above the icon; markers whose title matches no point show nothing. Returning false
     * lets the map apply its default marker behaviour.
     */
    BaiduMap.OnMarkerClickListener onMarkerClickListener = new BaiduMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            boolean isRes = false;

            String child_id = marker.getTitle();
            TrackPoint trackPoint = null;
            for (TrackPoint point:trackPoints){
                if ( point.getChild_id().equals(child_id)){
                    trackPoint = point;
                    break;
                }
            }

            if (trackPoint != null) {
                String device_alis = trackPoint.getDevice_alias();
                String power = trackPoint.getPower();
                String postion_type = trackPoint.getPostion_type();
                String address = trackPoint.getAddress();
                String time = trackPoint.getTime();
                StringBuffer sb = new StringBuffer();
                if (Tools.isNumeric(time)) {
                    sb.append(Tools.dateToStr(Long.parseLong(time), "yyyy-MM-dd") + "\n");
                    sb.append(Tools.dateToStr(Long.parseLong(time), "HH:mm") + "\n");
                }
                String date = sb.toString();

                Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                        R.drawable.icon_marker_child);
                BitmapDescriptor mGif = marker.getIcon();
                int height = bitmap.getHeight();
                mBaiduMap.showInfoWindow(new InfoWindow(
                        createMarkerWindow(device_alis, address, date, power, postion_type, child_id), marker.getPosition(),
                        -height));
            }
            return isRes;
        }
    };

    Circle circle = null;
    MarkerOptions markerOptions = new MarkerOptions();
    /**
     * Draws a translucent circle of radius 500 around the point and recentres at zoom 16; used by
     * the two fuzzy-location states of renderMessageAlert.
     */
    private void setMapCircle(LatLng latLng) {
        if (circle != null) {
            circle.remove();
        }
        OverlayOptions ooCircle = new CircleOptions().fillColor(Color.argb(100, 253, 175, 171))
                .center(latLng).stroke(new Stroke(5, Color.argb(100, 253, 175, 171))).radius(500);
        mBaiduMap.addOverlay(ooCircle);

        MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(latLng, 16);
        // 把地图状态改变到某个状态
        mBaiduMap.animateMapStatus(u);
    }

    GeoCoder mSearch;
    /**
     * Creates the GeoCoder and attaches listener once, then starts an asynchronous reverse lookup
     * whose boolean return only tells whether the request was issued.
     */
    private void queryAddressByLatlng(LatLng latlng) {
        if (mSearch == null) {
            mSearch = GeoCoder.newInstance();
            mSearch.setOnGetGeoCodeResultListener(listener);
        }
        boolean ret = mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                .location(latlng));
        Log.d(TAG, "reverseGeoCode = " + ret);
    }

    /**
     * Successful reverse lookups replace the text in text_address, the address view of the most
     * recent card built by getChildDetilView; results before any card exists are only logged.
     */
    OnGetGeoCoderResultListener listener = new OnGetGeoCoderResultListener() {
        @Override
        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
            if (result != null
                    && result.error == SearchResult.ERRORNO.NO_ERROR) {
                Log.e(TAG, "经纬度得到位置信息"+result.getAddress()+" : "+result.getLocation().longitude+"--"+result.getLocation().latitude);
                if ( text_address != null){
                    text_address.setText(result.getAddress());
                }
            }
        }

        @Override
        public void onGetGeoCodeResult(GeoCodeResult result) {
            if (result != null
                    && result.error == SearchResult.ERRORNO.NO_ERROR) {
                Log.e(TAG, "位置信息得到经纬度"+result.getLocation().latitude+"----"+result.getLocation().longitude);
            }
        }
    };

    /**
     * Reuses the shared markerOptions, so every marker call overwrites position and icon before
     * adding; the added marker is also kept in the marker field.
     */
    private synchronized Marker showMarker(int drawable, LatLng latlng) {
        Log.d(TAG, "经纬度 查询位置1  " + latlng.longitude + ":" + latlng.latitude);
        markerOptions.position(latlng)
                .icon(BitmapDescriptorFactory.fromResource(drawable))
                .zIndex(0);
        OverlayOptions ooA = (OverlayOptions) markerOptions;
        marker = (Marker) (mBaiduMap.addOverlay(ooA));
        marker.setTitle("阿娇速度快");
        return marker;
    }

    /**
     * Renders the view to a bitmap with getBitmapFromView and uses it as the marker icon; the
     * title is left for the caller to set.
     */
    private synchronized Marker showMarker(View view, LatLng latlng){
        Log.d(TAG, "经纬度 查询位置1  " + latlng.longitude + ":" + latlng.latitude);
        Bitmap bitmap = getBitmapFromView(view);
        markerOptions.position(latlng)
                .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                .zIndex(0);
        OverlayOptions ooA = (OverlayOptions) markerOptions;
        marker = (Marker) (mBaiduMap.addOverlay(ooA));
        return marker;
    }

    /**
     * Adds a marker that cycles through giflist every 20 frames and starts a reverse geocode of
     * the same point.
     */
    private Marker showMarkers(ArrayList<BitmapDescriptor> giflist,
                               LatLng latlng) {
        queryAddressByLatlng(latlng);
        Log.d(TAG, "经纬度 查询位置2  " + latlng.longitude + ":" + latlng.latitude);
        markerOptions.position(latlng).icons(giflist).zIndex(0).period(20)
                .visible(true);
        OverlayOptions ooA = (OverlayOptions) markerOptions;
        marker = (Marker) (mBaiduMap.addOverlay(ooA));
        return marker;
    }

    /**
     * View 转换为 Bitmap
     * @param view
     * @return
     */
    public static Bitmap getBitmapFromView(View view){
        view.destroyDrawingCache();
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                .makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache(true);
        return bitmap;
    }

    /**
     * Picks the info-window text by state, with side effects: STATE_0 recentres at zoom 16,
     * STATE_1_0 schedules what_6 in 3 s, STATE_1_1 schedules what_8 in 3 s, STATE_1_2 draws the
     * circle and schedules what_9 in 5 s, STATE_2 draws the circle only.
     */
    private View renderMessageAlert(int state) {

        View infoWindow = getLayoutInflater().inflate(R.layout.message_alert_,
                null);
        // 昵称
        TextView name_text = (TextView) infoWindow.findViewById(R.id.name_text);
        if (state == STATE_0) {// 已精准定位到了这里
            name_text.setText("已精准定位到了这里!");
            MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(currentLatLng, 16);
            // 把地图状态改变到某个状态
            mBaiduMap.animateMapStatus(u);
        } else if (state == STATE_1_0) {// 在线状态,两点间动画闪现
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
            name_text
                    .setText("您的设备所处区域无GPS信号或信号太差，已进入模糊定位状态，当前位置就在附近哦!");
            setMapCircle(currentLatLng);
        }
        return infoWindow;
    }

    /**
     * Nickname label used as a marker icon when several children are shown; long names are cut to
     * four characters plus "...".
     */
    private View getNicknameView(String msg) {
        View infoWindow = getLayoutInflater().inflate(R.layout.message_alert2,null);
        if (msg.length() > 4) {
            msg = msg.substring(0, 4);
            msg += "...";
        }
        TextView name_text = (TextView) infoWindow.findViewById(R.id.name_text);
        name_text.setText(msg);
        return infoWindow;
    }

    /**
     * Same layout and rules as createMarkerWindow but without a click action, and it stores the
     * address view in text_address so a later reverse geocode can replace the server's address.
     */
    private View getChildDetilView(String alias, String address, String date,
                                   String powerStr, String postion_type) {
        View infoWindow = getLayoutInflater().inflate(R.layout.message_alert3, null);
        // 昵称
        if (alias.length() > 4) {
            alias = alias.substring(0, 4);
            alias += "...";
        }
        TextView text_name = (TextView) infoWindow.findViewById(R.id.txt_name);
        text_name.setText(alias);

        // 地址
        text_address = (TextView) infoWindow
                .findViewById(R.id.txt_address);
        text_address.setText(address);

        // 时间
        TextView text_date = (TextView) infoWindow.findViewById(R.id.txt_date);
        text_date.setText(date);

        ImageView im_gps = (ImageView) infoWindow.findViewById(R.id.im_gps);
        if (postion_type.equals("1")) {
            im_gps.setImageResource(R.drawable.icon_maeker_lbs);
        } else {
            im_gps.setImageResource(R.drawable.icon_maeker_gps);
        }
        // 电量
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
     * 定位
     */
    public void sendLocating(final boolean isDialog) {
        final int network = HttpUtils.getConnectedType(getApplicationContext());
        if (network == -1 && terminal != null) {

            final String child_number = terminal.getTerminal_number();
            if (adult_id != null && child_number != null
                    && child_number.length() > 0) {
                String version = terminal.getVersion_type();
                String device_type = terminal.getTerminal_type();
                if ("2".equals(version) && !"3".equals(device_type)) {
                    showRemindChoiceDialog(R.string.warm_prompt,
                            R.string.no_network_sms_location, child_number);
                }
            }
        } else {
            sendChildsInfo(isDialog);
        }
    }

    /**
     * The confirm button starts SMSService if it is not running, then sends "location:" followed
     * by adult_id to the terminal number; both buttons close the dialog.
     */
    private void showRemindChoiceDialog(int title_resid, int summary_resid,
                                        final String child_number) {
        View view = LayoutInflater.from(this).inflate(R.layout.remind_dialog,
                null, false);
        final Dialog dialog = new Dialog(this, R.style.plan_dialog);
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
                if (adult_id != null && child_number != null
                        && child_number.length() > 0) {

                    if (!Tools.isServiceRunning(getApplicationContext(),
                            "com.gartevan.wecare.service.SMSService")) {
                        startService(new Intent(getApplicationContext(),
                                SMSService.class));
                    }
                    ((WeCareApp) getApplication()).sendSMS(child_number,
                            "location:" + adult_id);
                }
                dialog.cancel();
            }
        });
    }

    /**
     * Requests one terminal's position from URL_LOCATING. The fields are sent as a JSON string in
     * a single content form parameter; without terminal or adult_id the object is empty. Uses a
     * new local queue each call.
     */
    private void vollery(final boolean isDialog, Terminal terminal) {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        if (terminal != null && adult_id != null) {
            hashMap.put("adult_id", adult_id);
            hashMap.put("child_id", terminal.getTerminal_id() + "");
            hashMap.put("device_name", terminal.getTerminal_type_name());
            hashMap.put("provider_code", terminal.getProvider_code());
            hashMap.put("child_code", terminal.getTerminal_imei());
            hashMap.put("device", "1");
            hashMap.put("position_type", mode+"");
        }
        mHandler.sendMessage(mHandler.obtainMessage(what_2, isDialog));
        RequestQueue mRequestQueue = Volley
                .newRequestQueue(getApplicationContext());
        StringRequest request = new StringRequest(Request.Method.POST,
                UrlInterface.URL_LOCATING, localingListener,
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mHandler.sendEmptyMessage(what_10);
                    }
                }) {
            @Override
            protected Map<String, String> getParams()

                    throws com.android.volley.AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("content", new JSONObject(hashMap).toString());
                return map;
            };
        };

        mRequestQueue.add(request);

    }

    /**
     * Parses the response, saves the point to the database, then posts a fresh JSONObject as
     * what_3 so doMessage parses and draws it again. Parsing errors are logged and no message is
     * posted, leaving the dialog open.
     */
    private Response.Listener localingListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Log.i(TAG, "result= " + response + " ----");
            try {
                if (response != null) {
                    JSONObject jsonObj=new JSONObject(response);
                    TrackPoint mTrackPoint = getTrackPoint(jsonObj, 1);
                    if (mTrackPoint != null) {
                        trackPoint = mTrackPoint;
                        if (mSQLTrackPoint == null) {
                            mSQLTrackPoint = new SQLTrackPointImpl(
                                    getApplicationContext());
                        }
                        if (mSQLTrackPoint.add(mTrackPoint) != -1) {
                            Log.i(TAG, "MessageService 定位点添加到数据库成功");
                        } else {
                            Log.i(TAG, "MessageService 定位点添加到数据库失败");
                        }
                    }
                    mHandler.sendMessage(mHandler.obtainMessage(what_3,
                            new JSONObject(response)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Requests positions of all children for adult_id from URL_GETCHILDS, e.g. content
     * {"adult_id":..., "device":"1", "position_type":"0"} with the default mode. The shared queue
     * is created once and stopped in onDestroy.
     */
    private void sendChildsInfo(final boolean isDialog) {
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        if (adult_id != null) {
            hashMap.put("adult_id", adult_id);
            hashMap.put("device", "1");
            hashMap.put("position_type", mode + "");
        }
        mHandler.sendMessage(mHandler.obtainMessage(what_2, isDialog));
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        StringRequest request = new StringPostRequest(Request.Method.POST,
                UrlInterface.URL_GETCHILDS, sendChildsInfoListener,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mHandler.sendEmptyMessage(what_10);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("content", new JSONObject(hashMap).toString());
                return map;
            };
        };

        // 15000 ms initial timeout, one retry, backoff multiplier 1.0, so the retry also waits 15
        // s.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 1, 1.0f));

        mRequestQueue.add(request);
    }

    /**
     * State 0 with a list triggers what_location and replaces trackPoints; a null list triggers
     * what_nodata; other states post what_3 with no object, which just closes the dialog. Any
     * exception reports what_10.
     */
    private Response.Listener sendChildsInfoListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Log.i(TAG, "result= " + response + " ----");
            try {
                if (response != null) {
                    JSONObject result=new JSONObject(response);
                    if (result != null) {
                        int state = result.optInt("state");
                        if (state == 0) {

                            JSONArray jsonArray = result.optJSONArray("data");
                            List<TrackPoint> points = TrackPoint.getTrackPoints(jsonArray);
                            if (points != null){
                                trackPoints = points;
                                mHandler.sendMessage(mHandler.obtainMessage(what_location, trackPoints));
                            }else{
                                mHandler.sendMessage(mHandler.obtainMessage(what_nodata));
                            }
                        } else {
                            mHandler.sendMessage(mHandler.obtainMessage(what_3));
                            String locatingMsg = result.optString("msg");
                            Log.e(TAG, "msg= " + locatingMsg);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                mHandler.sendEmptyMessage(what_10);
            }

        }
    };

    /**
     * 根据孩子childId选取TrackPoint
     * @param childid
     * @return
     */
    private TrackPoint selTrackPoint(String childid){
        TrackPoint mTrackPoint = null;
        for (TrackPoint trackPoint:trackPoints){
            if (trackPoint.getChild_id().equals(childid)){
                mTrackPoint = trackPoint;
                break;
            }
        }
        return mTrackPoint;
    }

    /**
     * Builds a point only for state 0; otherwise returns null and leaves location and preGpsPoint
     * untouched.
     */
    private TrackPoint getTrackPoint(JSONObject result, int point_type) {
        TrackPoint trackPoint = null;
        if (result != null) {
            int state = result.optInt("state");
            if (state == 0) {
                location = null;
                String longitude = result.optString("longitude");
                String latitude = result.optString("latitude");
                String postion_type = result.optString("postion_type");
                // location is filled only for postion_type "2", as "longitude,latitude".
                if ("2".equals(postion_type)) {
                    location = longitude + "," + latitude;
                }
                String address = result.optString("place_memo");
                String signal_value = null;
                String postion_time = null;
                // Type 1 reads postion_time and signal_value; other types read create_time and
                // leave the signal null.
                if (point_type == 1) {
                    signal_value = result.optString("signal_value");
                    postion_time = result.optString("postion_time");
                } else {
                    postion_time = result.optString("create_time");
                }
                String power_measure = result.optString("power_measure");
                String c_id = result.optString("child_id");

                trackPoint = new TrackPoint();
                trackPoint.setLongitude(longitude);
                trackPoint.setLatitude(latitude);
                trackPoint.setAddress(address);
                trackPoint.setPostion_type(postion_type);
                trackPoint.setPower(power_measure);
                trackPoint.setSignal(signal_value);
                // Defaults to now. A numeric postion_time is used as-is; a text one is parsed with
                // minutes, then with seconds, and if it lies more than 120,000 ms in the past, now
                // is used instead, e.g. a five-minute-old value (300,000 ms) is replaced.
                String time = String.valueOf(new Date().getTime());
                if (postion_time != null && postion_time.length() > 4) {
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
                        long time2 = System.currentTimeMillis();

                        if (time2 - mDate.getTime() > 60 * 2 * 1000) {
                            time = String.valueOf(time2);
                        }
                    }
                }
                trackPoint.setTime(time);
                trackPoint.setPoint_type(String.valueOf(point_type));
                // Responses without child_id fall back to the activity's terminal id.
                if (c_id != null && !"".equals(c_id)) {
                    trackPoint.setChild_id(c_id);
                } else {
                    trackPoint.setChild_id(child_id);
                }
                // preGpsPoint is cleared on every successful parse and rebuilt only when type is
                // present and not null, so setLocating sees the previous point from the latest
                // response only.
                preGpsPoint = null;
                if (result.isNull("type") == false) {
                    preGpsPoint = new GpsPoint();
                    preGpsPoint.gpslatitude = result.optString("gpslatitude");
                    preGpsPoint.gpslongitude = result.optString("gpslongitude");
                    preGpsPoint.gpsplace_memo = result.optString("gpsplace_memo");
                    preGpsPoint.gpspostion_time = result.optString("gpspostion_time");
                }
            }
        }

        return trackPoint;
    }

    /**
     * Edits a child's nickname; the confirm button closes the dialog before validating, so
     * rejected input must be typed again.
     */
    public void showNicknameDialog(final String childid, String alias) {
        View view = LayoutInflater.from(this).inflate(
                R.layout.nickname_edit, null, false);

        final EditText txtNickname = (EditText) view.findViewById(R.id.edit_nickname);

        if (alias != null) {
            txtNickname.setText(alias);
            txtNickname.setSelection(alias.length());
        }

        final Dialog dialog = new Dialog(this, R.style.plan_dialog);
        dialog.setContentView(view);
        dialog.show();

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

                dialog.cancel();
                String nicknameStr = txtNickname.getText().toString();
                int langth = 0;
                try {
                    // GB2312 encodes Chinese characters in two bytes and ASCII in one, so the
                    // 20-byte cap allows for example 10 Chinese characters or 20 Latin letters; if
                    // encoding throws, the length stays 0 and the check passes.
                    langth = nicknameStr.getBytes("GB2312").length;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (langth > 20) {
                    String tipStr = getString(R.string.tip_langth);
                    Toast.makeText(LocationMapActivity2.this.getApplicationContext(),
                            tipStr, Toast.LENGTH_LONG).show();
                } else if (nicknameStr != null
                        && !nicknameStr.equals("")
                        && !nicknameStr.trim().equals("")) {

                    // Names that pass the length and non-blank checks must also satisfy
                    // StrCheckTools.checkChinese before the update runs on the application's
                    // executor.
                    boolean isChinese = StrCheckTools
                            .checkChinese(nicknameStr);
                    if (!isChinese) {
                        Toast.makeText(
                                LocationMapActivity2.this.getApplicationContext(),
                                R.string.tip_teshuzifu, Toast.LENGTH_LONG)
                                .show();
                    } else {
                        try {
                            JSONObject jsonObj=new JSONObject();
                            jsonObj.put("child_id", childid);
                            jsonObj.put("device_alias", nicknameStr);
                            Log.d(TAG, "json = " + jsonObj.toString());
                            new UpdateAliasAsyncTask(getApplicationContext()).executeOnExecutor(mWeCareApp.exec,jsonObj);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(
                            LocationMapActivity2.this.getApplicationContext(),
                            R.string.tip_no_empty, Toast.LENGTH_LONG).show();
                }
            }

        });
    }

    /**
     * Posts the new alias off the main thread; a state 0 reply calls publishProgress, and
     * onProgressUpdate, on the main thread, calls sendLocating so the list redraws with the new
     * name.
     */
    class UpdateAliasAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {

        private Context mContext;

        public UpdateAliasAsyncTask(Context mContent) {
            this.mContext = mContent;
        }

        @Override
        protected JSONObject doInBackground(JSONObject... params) {
            JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(mContext, UrlInterface.URL_UPDATE_ALIAS, params[0]);
            if (result != null) {
                try {
                    int state = result.getInt("state");
                    if (state == 0) {
                        this.publishProgress();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            sendLocating(true);
        }

    }

    /**
     * Display states for renderMessageAlert. STATE_1_1 is 2 and STATE_1_2 is 3, which is why
     * doMessage passes the literals 2 and 3.
     */
    private static final int STATE_0 = 0,//已精准定位到这
            STATE_1_0 = 1,  //在线状态，两点间运动
            STATE_1_1 = 2,  //GPS信号差，在线状态，lbs
            STATE_1_2 = 3,  //已进入模糊定位状态，当前位置就在这附近哦
            STATE_2 = 4;    //无GPS信号，lbs
    /**
     * Previous GPS fix from the latest successful getTrackPoint; its non-null presence makes
     * setLocating use STATE_1_0.
     */
    GpsPoint preGpsPoint;
    LatLng preLatLng;
    /**
     * Position most recently drawn or selected; street view and the animation chain read it, and
     * it is null until data arrives.
     */
    LatLng currentLatLng;
    long startTimeMillisecond;

    long endTimeMillisecond;

    long currentTimeMillisecond;

    /**
     * Last marker added by any showMarker variant.
     */
    Marker marker;
    /**
     * Draws a pushed point only when this screen was opened with option 128 and the broadcast
     * carries point_type 1; a point with postion_type "3" is not drawn but produces a toast chosen
     * by mode.
     */
    private BroadcastReceiver messageServiceReciever = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            if (option != 128) {
            } else {
                String action = intent.getAction();
                if ("com.gartevan.wecare.service.messageservice".equals(action)) {
                    int point_type = intent.getIntExtra("point_type", 0);
                    switch (point_type) {
                        case 1:
                            TrackPoint trackPoint = (TrackPoint) intent
                                    .getSerializableExtra("trackPoint");
                            if (trackPoint != null) {
                                if ("3".equals(trackPoint.getPostion_type())){
                                    if (mode == GPS_MODE){
                                        Toast.makeText(getApplicationContext(),R.string.location_gps_remind,Toast.LENGTH_SHORT).show();
                                    }else if (mode == LBS_MODE){
                                        Toast.makeText(getApplicationContext(),R.string.location_network_remind,Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                }
                                if (trackPoint != null) {
                                    mBaiduMap.clear();
                                    Log.d(TAG, "经纬度查询 setLocatiing1");
                                    setLocating(trackPoint, mBaiduMap);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };
    private int option;
    double incrPlayNextLng = 0, incrPlayNextLat = 0;

    /**
     * Previous GPS fix copied from the gps-prefixed response fields; the latitude and longitude
     * strings are parsed with Double.parseDouble in setLocating.
     */
    class GpsPoint {
        public String gpslatitude;
        public String gpslongitude;
        public String gpsplace_memo;
        public String gpspostion_time;

    }

    String location = null;
    /**
     * Formatted time of the point last drawn by setLocating.
     */
    String postion_time = null;
    String postion_time2 = null;
    /**
     * Bounding box of the points drawn by setLocating2 and setLocating3; setLocatings resets it to
     * the sentinels before each redraw.
     */
    private double minLongitude = 1000.0;
    private double maxLongitude = 0.0;
    private double minLatitude = 1000.0;
    private double maxLatitude = 0.0;

    /**
     * Converted position of the app's current terminal in the latest list, or null when it is not
     * in it.
     */
    private LatLng selLatLng;
    /**
     * Address view of the latest card built by getChildDetilView; the reverse-geocode listener
     * writes into it.
     */
    TextView text_address;
    private RequestQueue mRequestQueue;
}
