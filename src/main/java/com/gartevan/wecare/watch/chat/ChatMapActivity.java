package com.gartevan.wecare.watch.chat;

import android.content.Intent;
import android.data.entity.AlarmContent;
import android.graphics.Color;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;

/**
 * Opens a map screen for one alarm passed in the intent: its position, and an area alarm's zone.
 */
public class ChatMapActivity extends WeCareActivity {

    private AlarmContent mAlarmInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_map);
        Intent mIntent = getIntent();
        if (getIntent() != null) {
            String action = mIntent.getAction();
            // Only this action reads the "AlarmInfo" extra; any other intent leaves mAlarmInfo
            // null.
            if ("com.gartevan.wecare.action.AreaManage".equals(action)) {
                mAlarmInfo = (AlarmContent) mIntent.getSerializableExtra("AlarmInfo");
                if (mAlarmInfo != null) {
                    String alarmType = mAlarmInfo.getWarnType();
                    // Every alarm with the view link (area and SOS) shows its position; area alarms (3 from
                    // ChatActivity, 2 from WeChatActivity) also their zone. Latitude and longitude must be
                    // numeric strings, or parseDouble throws.
                    String longitude = mAlarmInfo.getLongitude(); //范围中心位置经度
                    String latitude = mAlarmInfo.getLatitude(); //范围中心位置纬度
                    String areaRadius = mAlarmInfo.getAreaRadius(); //安全区域半径
                    // LatLng takes latitude first, then longitude.
                    LatLng center = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)); //百度地图的经纬度
                    LatLng loc = new LatLng(Double.parseDouble(mAlarmInfo.getLatitude()), Double.parseDouble(mAlarmInfo.getLongitude())); //百度地图的经纬度
                    BaiduMap map = ((MapView) findViewById(R.id.map)).getMap();
                    map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(loc, 16));
                    map.addOverlay(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.gps_location)).position(loc));
                    if (String.valueOf(ChatAdapter.AREA_ALARM).equals(alarmType) || String.valueOf(2).equals(alarmType)) {
                        map.addOverlay(new CircleOptions().fillColor(Color.argb(100, 253, 175, 171)).center(center)
                                .stroke(new Stroke(5, Color.argb(100, 253, 175, 171))).radius(Integer.valueOf(areaRadius)));
                    }
                }
            }
        }
    }

}
