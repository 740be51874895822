package com.gartevan.wecare.watch.chat;

import android.content.Intent;
import android.data.entity.AlarmContent;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;
import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;

/**
 * Opens a map screen for one alarm passed in the intent.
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
                    // Only warn type "2" is handled. Latitude and longitude must be numeric
                    // strings, or parseDouble throws.
                    if (String.valueOf(2).equals(alarmType)) {
                        String longitude = mAlarmInfo.getLongitude(); //范围中心位置经度
                        String latitude = mAlarmInfo.getLatitude(); //范围中心位置纬度
                        String areaRadius = mAlarmInfo.getAreaRadius(); //安全区域半径
                        // LatLng takes latitude first, then longitude.
                        LatLng center = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude)); //百度地图的经纬度
                        LatLng loc = new LatLng(Double.parseDouble(mAlarmInfo.getLatitude()), Double.parseDouble(mAlarmInfo.getLongitude())); //百度地图的经纬度

                    }
                }
            }
        }
    }

}
