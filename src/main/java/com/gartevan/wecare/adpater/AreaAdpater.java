/*
 * Shows Area entries with a name, an on/off checkbox and a delete button. Neither control changes
 * the data here. Each sends a broadcast with action "com.gartevan.wecare.action.AreaManage", an
 * operation code (2 for delete, 4 for the switch), the row index and the Area. The receiver of
 * that broadcast is left to apply the change and refresh the list.
 */
package com.gartevan.wecare.adpater;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.model.Area;

import java.util.LinkedList;
import java.util.List;

public class AreaAdpater extends BaseAdapter {
	public List<Area> list;
	public List<Area> selected = new LinkedList<Area>();
	private Context context;
	public AreaAdpater(Context context, List<Area> list) {
		this.list = list;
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
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (list != null || list.size() != 0) {
			MyView myView = null;
			// The row's area and index are captured as finals so the click listeners below report
			// this row.
			final Area mArea = list.get(position);
			final int index = position;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_area, null);
				myView = new MyView();
				myView.textView = (TextView) convertView.findViewById(R.id.item_text);
				myView.item_switch = (CheckBox) convertView.findViewById(R.id.item_switch);
				myView.delete_butt = (Button) convertView.findViewById(R.id.delete_butt);
				convertView.setTag(myView);
			} else {
				myView = (MyView) convertView.getTag();
			}

			if (mArea != null) {
				String text = mArea.getArea_name();
				String switchState = mArea.getOnoff();
				if (text != null) {
					myView.textView.setText(text);
				}
				// onoff "1" shows checked and "2" unchecked. Any other value, including null,
				// shows checked.
				if ("1".equals(switchState)) {
					myView.item_switch.setChecked(true);
				} else if ("2".equals(switchState)) {
					myView.item_switch.setChecked(false);
				} else {
					myView.item_switch.setChecked(true);
				}
				
			}
			// Listeners are set again on every bind so a recycled row reports its current area and
			// index, not the one it showed before.
			myView.delete_butt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mArea != null && context != null) {
						Intent intent = new Intent();
						intent.setAction("com.gartevan.wecare.action.AreaManage");
						intent.putExtra("operation", 2);
						intent.putExtra("index", index);
						// putExtra with an Area compiles only because Area is Serializable or
						// Parcelable.
						intent.putExtra("area", mArea);
						context.sendBroadcast(intent);
					}
				}
			});
			// Final copy so the anonymous listener can reach the holder.
			final MyView view = myView;
			view.item_switch.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mArea != null && context != null) {
						Area area = mArea;
						// Revert the click's toggle; the receiver applies the actual state change
						view.item_switch.setChecked(!view.item_switch.isChecked());
						Intent intent = new Intent();
						intent.setAction("com.gartevan.wecare.action.AreaManage");
						intent.putExtra("operation", 4);
						intent.putExtra("index", index);
						intent.putExtra("area", area);
						context.sendBroadcast(intent);
					}
				}
			});
			
		}

		return convertView;
	}

	class MyView {
		TextView textView;
		CheckBox item_switch;
		Button delete_butt;
	}

}
