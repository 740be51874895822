/*
 * LinearLayout that builds seven checkbox rows for picking repeat days and reports every change to
 * a Handler as a sorted list of day numbers 1 to 7. setChild can be called again and rebuilds the
 * rows from scratch; filter is a separate 200 ms tap-rate check.
 */
package com.gartevan.wecare.alarmclock;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.gartevan.wecare.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AlarmClockLinearLayout extends LinearLayout {
	private Context context;
	public static final long INTERVAL=200;
	public AlarmClockLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public AlarmClockLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AlarmClockLinearLayout(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Static, so the interval in filter is measured across all instances.
	 */
	private static long lastClickTime=0;

	/**
	 * 生成星期选择项，选中变化时把排好序的星期列表发给handler
	 */
	public void setChild(final Handler handler, final String bellWay) {
		// An empty bellWay preselects digits 1 to 5.
		String temp_bellWay="";
		if (bellWay.equals("")) {
			temp_bellWay="12345";
		}else {
			temp_bellWay=bellWay;
		}
		// One list is shared by all seven listeners; the handler is sent this same object, not a
		// copy, so it also sees later changes.
		final List<Integer> list=new ArrayList<Integer>();
		if (this.getChildCount() > 0) {
			this.removeAllViews();
		}
		String[] string =getResources().getStringArray(R.array.week_list);
		for (int i = 0; i < 7; i++) {
			View view = LayoutInflater.from(context).inflate(R.layout.alarmclock_add_top, null);
			CheckBox checkBox=(CheckBox) view.findViewById(R.id.checkbox);
			view.findViewById(R.id.radioGroup).setVisibility(View.GONE);
			view.findViewById(R.id.line2).setVisibility(View.VISIBLE);
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setText(string[i]);
			this.addView(view);
			// The checked state is set before the listener is attached, so building the rows sends
			// no messages.
			if (temp_bellWay.contains(""+(i+1))) {
				list.add(i+1);
				checkBox.setChecked(true);
			} else {
				checkBox.setChecked(false);
			}
			final int index=i+1;
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if (isChecked) {
						list.add(index);
					} else {
						Iterator<Integer> it=list.iterator();
						while (it.hasNext()) {
							int str=it.next();
							if (str==index) {
								it.remove();
							}
						}
					}
					// Sorting keeps the days ascending, e.g. checking 5 and then 2 yields [2, 5].
					Collections.sort(list);
					handler.obtainMessage(2, list).sendToTarget();
				}
			});
		}
	}
	
	/**
	 * Returns true when called within INTERVAL of the previous call and records the time on every
	 * call; calls at 1000 and 1150 ms give true on the second.
	 */
	public boolean filter() {
		long currClickTime=System.currentTimeMillis();
		boolean tooFast=(currClickTime-lastClickTime<INTERVAL);
		lastClickTime=currClickTime;
		return tooFast;
	}

}
