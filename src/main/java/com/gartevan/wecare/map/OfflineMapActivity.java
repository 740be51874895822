/*
 * Lists the records of the Baidu offline map SDK in an expandable list and starts a download when
 * a city row is tapped. onCreate sorts the SDK city list into groups held in two parallel lists:
 * provinceRecords holds the group titles and cityMap holds each group's children, and the adapter
 * reads both by the same index. The activity is passed to the SDK as its listener, and every state
 * callback refreshes the adapter. Each row then rereads its progress through getUpdateInfo. The
 * SDK object is created in onCreate and destroyed in onDestroy.
 */
package com.gartevan.wecare.map;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;

import java.util.ArrayList;
import java.util.List;

public class OfflineMapActivity extends WeCareActivity implements MKOfflineMapListener {
	/**
	 * 地图对象，用于下载和查询地图
	 */
	MKOfflineMap mkOfflineMap;
	ArrayList<MKOLUpdateElement> updateElements;
	/**
	 * Index i here is the title of the group whose children are cityMap.get(i); the two lists must
	 * stay aligned.
	 */
	ArrayList<String> provinceRecords = new ArrayList<String>();
	List<List<MKOLSearchRecord>> cityMap = new ArrayList<List<MKOLSearchRecord>>();
	List<MKOLSearchRecord> cityList = new ArrayList<MKOLSearchRecord>();
	List<MKOLSearchRecord> gangaoList = new ArrayList<MKOLSearchRecord>();
	List<MKOLSearchRecord> gaiyaotuList = new ArrayList<MKOLSearchRecord>();

	List<MKOLSearchRecord> proList = new ArrayList<MKOLSearchRecord>();
	/**
	 * Each tapped city id is appended, so duplicates are kept; it is only queried with contains
	 * when a row is labelled.
	 */
	List<Integer> cityIDs = new ArrayList<Integer>();
	private boolean[] isOpen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.offlinemap_activity);
		initTitle();
		mkOfflineMap = new MKOfflineMap();
		// Passing this registers the activity as the listener, which makes the SDK call
		// onGetOfflineMapState.
		mkOfflineMap.init(this);
		// 获取离线城市列表
		ArrayList<MKOLSearchRecord> mkolSearchRecords = mkOfflineMap.getOfflineCityList();
		updateElements = mkOfflineMap.getAllUpdateInfo();
		for (int i = 0; i < mkolSearchRecords.size(); i++) {
			MKOLSearchRecord r = mkolSearchRecords.get(i);
			// Records are split by cityType. Type 1 goes to proList. Type 2 goes to gangaoList on
			// an exact name match with either listed region and to cityList otherwise. Type 0 goes
			// to gaiyaotuList, and any other type is dropped.
			switch (r.cityType) {
			case 1: {
				proList.add(r);
			}
				break;
			case 2: {
				if ("香港特别行政区".equals(r.cityName) || "澳门特别行政区".equals(r.cityName)) {
					gangaoList.add(r);
				} else {
					cityList.add(r);
				}
			}
				break;
			case 0:
				gaiyaotuList.add(r);
				break;
			default:
				break;
			}
		}
		// The three fixed titles match the first three cityMap entries added below, in the same
		// order.
		provinceRecords.add(0, "概要图");
		provinceRecords.add(1, "直辖市");
		provinceRecords.add(2, "港澳");

		cityMap.add(0, gaiyaotuList);
		cityMap.add(1, cityList);
		cityMap.add(2, gangaoList);
		// Each proList record becomes its own group from index 3, using its name and its
		// childCities; with two such records there are five groups.
		for (int i = 0; i < proList.size(); i++) {
			provinceRecords.add(i + 3, proList.get(i).cityName);
			cityMap.add(i + 3, proList.get(i).childCities);
		}
		ExpandableListView expandableListView = (ExpandableListView) this.findViewById(R.id.list);
		expandableListView.setGroupIndicator(null);
		// Sized after every group is added and before setAdapter, so getGroupView can index it for
		// any group.
		isOpen = new boolean[provinceRecords.size()];
		expandableListView.setAdapter(adapter);
		// The expand and collapse listeners keep isOpen in step with the list, and getGroupView
		// reads it to pick the arrow.
		expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				isOpen[groupPosition] = false;
			}
		});
		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				isOpen[groupPosition] = true;
			}
		});

		expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				// Uses the same group and child indices that the adapter used to draw the row.
				int cityID = cityMap.get(groupPosition).get(childPosition).cityID;
				cityIDs.add(cityID);
				MKOLUpdateElement temp = mkOfflineMap.getUpdateInfo(cityID);
				// A download starts when the SDK has no update info for the city, flags an update,
				// or reports a ratio other than 100. A city that is complete and up to date is not
				// restarted. Returning false leaves the click unconsumed.
				if (temp != null) {
					if (temp.update || temp.ratio != 100) {
						mkOfflineMap.start(cityID);
					}
				} else {
					mkOfflineMap.start(cityID);
				}
				return false;
			}
		});
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitle() {
		ImageButton back = (ImageButton) findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title);
		title.setText("离线地图");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OfflineMapActivity.this.finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		/**
		 * 退出时，销毁离线地图模块
		 */
		super.onDestroy();
		// The SDK object is released after super.onDestroy returns.
		mkOfflineMap.destroy();
	}

	/**
	 * The adapter reads provinceRecords and cityMap directly, so the two lists must be filled
	 * before it draws.
	 */
	final ExpandableListAdapter adapter = new BaseExpandableListAdapter() {
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is passed in.
			if (convertView == null) {
				convertView = (RelativeLayout) RelativeLayout.inflate(OfflineMapActivity.this,
						R.layout.offlinemap_group, null);
			}
			TextView group_text = (TextView) convertView.findViewById(R.id.group_text);
			ImageView group_image = (ImageView) convertView.findViewById(R.id.group_image);
			group_text.setText(provinceRecords.get(groupPosition));
			if (isOpen[groupPosition]) {
				group_image.setImageDrawable(getResources().getDrawable(R.drawable.downarrow));
			} else {
				group_image.setImageDrawable(getResources().getDrawable(R.drawable.rightarrow));
			}
			return convertView;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Group and child ids are simply their positions.
			return groupPosition;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return provinceRecords.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return provinceRecords.size();
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return cityMap.get(groupPosition).get(childPosition).cityName;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return cityMap.get(groupPosition).size();
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = (RelativeLayout) RelativeLayout.inflate(OfflineMapActivity.this,
						R.layout.offlinemap_child, null);
			}
			// A new holder is built each time and looks up the three text views in the row.
			ViewHolder holder = new ViewHolder(convertView);
			String cityName = cityMap.get(groupPosition).get(childPosition).cityName;
			holder.cityName.setText(cityName);
			// The size is divided by 1048576 (2^20), so 3145728 shows as "3 MB".
			holder.citySize.setText((cityMap.get(groupPosition).get(childPosition).size / 1048576) + " MB");
			int cityID = cityMap.get(groupPosition).get(childPosition).cityID;
			// The status is queried each time a row is bound, which is how notifyDataSetChanged
			// brings the labels up to date.
			MKOLUpdateElement element = mkOfflineMap.getUpdateInfo(cityID);
			if (element != null) {
				int state = element.ratio;
				// An available update shows as updatable. Otherwise a ratio of 100 shows complete,
				// 1 to 99 shows a percentage, and 0 shows waiting
				// only for cities tapped on this screen. Negative values show download.
				if (element.update) {
					holder.cityDown.setText("可更新");
				} else if (state > 0) {
					if (100 == state) {
						holder.cityDown.setText("下载完成");
					} else {
						holder.cityDown.setText("已下载" + state + "%");
					}
				} else if (state == 0) {
					if (cityIDs.contains(cityID))
						holder.cityDown.setText("等待下载");
					else
						holder.cityDown.setText("下载");
				} else {
					holder.cityDown.setText("下载");
				}
			} else {
				holder.cityDown.setText("下载");
			}
			return convertView;
		}

		class ViewHolder {
			public ViewHolder(View view) {
				cityName = (TextView) view.findViewById(R.id.city_name);
				citySize = (TextView) view.findViewById(R.id.city_size);
				cityDown = (TextView) view.findViewById(R.id.city_down);
			}

			TextView cityName;
			TextView citySize;
			TextView cityDown;
		}
	};

	/**
	 * 离线地图回调接口，调用mkOfflineMap的start、updata方法后，收到该接口的调用
	 */

	@Override
	public void onGetOfflineMapState(int type, int state) {
		// Types 4 and 6 are only logged. Whatever the type, the method then notifies the adapter
		// so visible rows redraw their status.
		switch (type) {
		case 0: {
			mkOfflineMap.getUpdateInfo(state);
		}
			break;
		case 4:
			Log.d("OfflineDemo", String.format("new offlinemapver"));
			break;
		case 6: {
			Log.d("OfflineDemo", String.format("add offlinemapnum:%d", state));
		}
			break;
		}
		((BaseExpandableListAdapter) adapter).notifyDataSetChanged();
	}
}
