/*
 * Lists school attendance records as one text line each: the record time in yyyy-MM-dd HH:mm form,
 * four spaces, then a to-school or leave-school label. The label comes from the supervise_action
 * code and is looked up through the stored context. Rows are recycled, and their text view is
 * cached in a MyView tag.
 */
package com.gartevan.wecare.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.model.SchoolAttendance;
import com.gartevan.wecare.utils.Tools;

import java.util.List;

public class SchoolAttendanceAdapter extends BaseAdapter {

	public List<SchoolAttendance> list;
	private LayoutInflater inflater;
	private Context context;

	public SchoolAttendanceAdapter(Context context, List<SchoolAttendance> schools) {
		this.list = schools;
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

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
		// A null list counts as empty, and getItem returns null in that case.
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
		// With a null list, convertView is returned as passed, which may be null.
		if (list == null) {
			return convertView;
		}
		// Action "1" maps to the to-school string and "2" to the leave-school string; any other
		// code, or a null context, leaves the label empty, so the line ends in four spaces.
		String supervise_action = list.get(position).getSupervise_action();
		String s = "";
		if (context != null) {
			if ("1".equals(supervise_action)) {
				s = context.getString(R.string.to_school);
			} else if ("2".equals(supervise_action)) {
				s = context.getString(R.string.leave_school);
			}
		}
		long creatTime = list.get(position).getTime();
		// Long.valueOf boxes the record time for Tools.dateToStr, and the label is appended after
		// the formatted time.
		String all = Tools.dateToStr(Long.valueOf(creatTime), "yyyy-MM-dd HH:mm") + "    " + s;
		MyView myView = null;
		if (convertView == null) {
			// 如果缓存convertView为空，则需要创建View
			convertView = inflater.inflate(R.layout.item_role, null);
			myView = new MyView();
			myView.textView = (TextView) convertView.findViewById(R.id.item_text);

			convertView.setTag(myView);
		} else {
			// 从缓存中获取view
			myView = (MyView) convertView.getTag();
		}

		// String concatenation never yields null, so every bind overwrites the recycled row's
		// previous text.
		if (all != null) {
			myView.textView.setText(all);
		}

		return convertView;
	}

	class MyView {
		ImageView item_left;
		TextView textView;
	}
}
