/*
 * Shows a street-level panorama at a latitude and longitude taken from the launching intent.
 * onCreate first makes sure the application holds a shared BMapManager, then reads the coordinates
 * and configures the PanoramaView only when both are present. The lifecycle callbacks forward
 * resume, pause and destroy to that view while it exists. The back button tears the view down, may
 * open the location map, and finishes.
 */
package com.gartevan.wecare;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.gartevan.wecare.map.LocationMapActivity2;
import com.gartevan.wecare.utils.AppUtils;
import com.umeng.analytics.MobclickAgent;

public class StreetViewActivity extends WeCareActivity implements View.OnClickListener {
	ImageButton back;
	/**
	 * -1 marks a missing coordinate, and the intent reads below fall back to it too.
	 */
	double lat = -1, lng = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeCareApp app = (WeCareApp) this.getApplication();
		// The manager lives on the application object, so it is created and initialised only on
		// the first visit and reused by later ones.
		if (app.mBMapManager == null) {
			app.mBMapManager = new BMapManager(app);
			app.mBMapManager.init(new MKGeneralListener() {
				/* 开发鉴权，验证ak */
				@Override
				public void onGetPermissionState(int arg0) {
				}
			});
		}
		setContentView(R.layout.streetview);
		back = (ImageButton)findViewById(R.id.back);
		back.setOnClickListener(this);
		Intent intent = getIntent();
		if (intent != null) {
			lat = intent.getDoubleExtra("lat", -1);
			lng = intent.getDoubleExtra("lng", -1);
		}
		// Both values must differ from -1, otherwise mPanoView stays null and every lifecycle and
		// click path below skips it.
		if (lat != -1 && lng != -1) {
			mPanoView = (PanoramaView) findViewById(R.id.panorama_view);
			// 设置街景图片清晰度
			mPanoView.setPanoramaImageLevel(4);
			// 设置街景切换拖动效果，true表示可以拖动，false表示不可以拖动
			mPanoView.setShowTopoLink(true);
			// 设置街景缩放手势，true表示打开，false表示关闭
			mPanoView.setZoomGestureEnabled(true);
			// 设置街景罗盘旋转手势，true表示打开，false表示关闭
			mPanoView.setRotateGestureEnabled(true);
			// Longitude is passed first, then latitude.
			mPanoView.setPanorama(lng, lat);
		}
	}
	
	private PanoramaView mPanoView;

	@Override
	protected void onResume() {
		if (mPanoView != null) {
			mPanoView.onResume();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (mPanoView != null) {
			mPanoView.onPause();
		}
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (mPanoView != null) {
			mPanoView.destroy();
			mPanoView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		MobclickAgent.onEvent(this, getString(R.string.StreetViewActivity_back));
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
	    int vid = v.getId();
        switch(vid) {
        case R.id.back:
        	if (mPanoView != null) {
        		mPanoView.destroy();
        		mPanoView = null;
        	}
	        	// Only a back press while AppUtils.flagJie is false sets the flag and launches
	        	// LocationMapActivity2; once the flag is set, later presses just finish.
	        	if (!AppUtils.flagJie) {
	        		AppUtils.flagJie = true;
	        		Intent intent = new Intent();
		    		intent.putExtra("itemName", "实时定位");
		    		intent.putExtra("option", 128);
		    		intent.setClass(this, LocationMapActivity2.class);
					startActivity(intent);
	        	}
			finish();
			break;
        default:
			break;
        }
	}
}
