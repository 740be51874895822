/*
 * Base activity that is its own click listener and holds downloadHp, a map keyed by position.
 */
package com.gartevan.wecare;

import android.view.View;

import java.util.HashMap;

public class BaseMarketActivity extends WeCareActivity implements View.OnClickListener{

	/**
	 * 记录当前下载应用信息
	 */
	public HashMap<Integer,Integer> downloadHp = null;
	@Override
	public void onClick(View v) {
		
	}
}
