/*
 * Shows pedometer records in a list, one row per PedometerData, with step count, distance, calorie
 * and date text. The list field is public and is read directly by getCount, getItem and getView.
 * Row views are recycled, and their four text views are cached in a MyView tag.
 */
package com.gartevan.wecare.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.model.PedometerData;

import java.util.List;

public class PedometerDataAdpater extends BaseAdapter {

	public List<PedometerData> list;
	private LayoutInflater inflater;

	public PedometerDataAdpater(Context context, List<PedometerData> schools) {
		this.list = schools;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * These four overrides only return BaseAdapter's behaviour; isEmpty there follows getCount, so
	 * a null list counts as empty.
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return super.areAllItemsEnabled();
	}

	@Override
	public boolean hasStableIds() {
		return super.hasStableIds();
	}

	@Override
	public boolean isEmpty() {
		return super.isEmpty();
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

	@Override
	public int getCount() {
		// A null list gives a count of 0 rather than an exception.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With a null or empty list, convertView is returned as passed, which may be null.
		if (list != null && list.size() != 0) {
			PedometerData mPedometerData = list.get(position);
			MyView myView = null;
			if (convertView == null) {
				// 如果缓存convertView为空，则需要创建View
				convertView = inflater.inflate(R.layout.item_pedometerdata, null);
				myView = new MyView();
				myView.item_step_number_view = (TextView) convertView.findViewById(R.id.item_step_number_view);
				myView.item_distance_view = (TextView) convertView.findViewById(R.id.item_distance_view);
				myView.item_calorie_view = (TextView) convertView.findViewById(R.id.item_calorie_view);
				myView.item_date_view = (TextView) convertView.findViewById(R.id.item_date_view);

				convertView.setTag(myView);
			} else {
				// 从缓存中获取view
				myView = (MyView) convertView.getTag();
			}

			// 给这个Item的控件赋值
			if (mPedometerData != null) {
				myView.item_step_number_view.setText(mPedometerData.getStep_number());
				myView.item_distance_view.setText(mPedometerData.getDistance());
				myView.item_calorie_view.setText(mPedometerData.getCalorie());
				String date = mPedometerData.getDate();
				// Keeps only the text after the first '年', so a value shaped like Y年M月D日 shows as
				// M月D日; when '年' is absent, indexOf returns -1 and the whole string is kept.
				date = date.substring(date.indexOf("年") + 1);
				myView.item_date_view.setText(date);
			}
		}
		return convertView;
	}

	/**
	 * Holds the row's four text views and is stored as the row tag.
	 */
	class MyView {
		TextView item_step_number_view, item_distance_view, item_calorie_view, item_date_view;
	}

}
