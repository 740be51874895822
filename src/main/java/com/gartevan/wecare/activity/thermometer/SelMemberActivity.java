/*
 * Shows the thermometer users as a list docked at the bottom of the screen and returns the tapped
 * user to the caller. initData asks UserListManager for the list asynchronously, and when a
 * non-null list arrives it replaces mList and updateData turns each user's name into a row. A tap
 * finishes with result code 101 and the user's "userid" and "name" extras, while the cancel button
 * finishes without setting a result.
 */
package com.gartevan.wecare.activity.thermometer;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.android.volley.RequestQueue;
import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.model.ThermometerUserBean;
import com.gartevan.wecare.utils.JsonPostRequest;
import com.gartevan.wecare.view.numberpicker.NumericWheelAdapter;
import com.gartevan.wecare.view.numberpicker.WheelView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelMemberActivity extends WeCareActivity implements
		View.OnClickListener {
	/**
	 * Hides Activity.RESULT_OK in this class, so callers receive 101 on a selection.
	 */
	public static final int RESULT_OK = 101;
	private Button btn_back, btn_save;
	private WheelView wheel_sel_member;
	private NumericWheelAdapter memberAdapter;
	private ListView lvSelMember;
	private List<ThermometerUserBean> mList;
	private Button btnCannel;
	private RequestQueue mRequestQueue;
	private JsonPostRequest jsonPostRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thermometer_sel_member);
		initViews();
		initData();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int screenWidth = metric.widthPixels; // 屏幕宽度
		int screenHeight = metric.heightPixels; // 屏幕高度
		float density = metric.density; // 屏幕密度
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		// Setting the width to the full screen width and gravity to bottom makes the window span
		// the screen along its bottom edge.
		wl.width = screenWidth;
		wl.gravity = Gravity.BOTTOM;
		window.setAttributes(wl);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {
		lvSelMember = (ListView) findViewById(R.id.list_sel_member);
		lvSelMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes mList directly because updateData adds one row per user in the
				// list's order.
				ThermometerUserBean userBean = mList.get(position);
				Intent data = new Intent();
				data.putExtra("userid", userBean.getUserId());
				data.putExtra("name", userBean.getName());
				SelMemberActivity.this.setResult(RESULT_OK, data);
				SelMemberActivity.this.finish();
			}

		});
		btnCannel = (Button) findViewById(R.id.btn_selmember_cannel);
		btnCannel.setOnClickListener(this);
	}

	private void initData() {
		mList = new ArrayList<ThermometerUserBean>();
		UserListManager userList = UserListManager.instance();
		userList.getUserList(this, new UserListManager.OnUserListListener() {
			@Override
			public void onResponse(List<ThermometerUserBean> list) {
				// A null list leaves mList empty and the list view without an adapter, and
				// onErrorResponse leaves the screen unchanged too.
				if (list != null) {
					mList = list;
					updateData();
				}
			}
			@Override
			public void onErrorResponse(int error) {
			}
		});
	}

	private void updateData() {
		List<Map<String, String>> userlist = new ArrayList<Map<String, String>>();

		for (ThermometerUserBean userBean : mList) {
			Map<String, String> map = new HashMap<String, String>();
			// Each row map holds only the name under "user", which the from and to arrays bind to
			// txt_sel_member.
			map.put("user", userBean.getName());
			userlist.add(map);
		}
		// 适配数据和布局文件
		String[] from = { "user" };
		int[] to = { R.id.txt_sel_member };
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, userlist,
				R.layout.thermometer_sel_user_item, from, to);
		// 绑定适配器
		lvSelMember.setAdapter(simpleAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_selmember_cannel:
			this.finish();
			break;
		}
	}

}
