/*
 * List adapter that shows each alarm's time as HH:mm, its repeat days or an off label, and a
 * switch. Toggling the switch updates the bean in the shared list and notifies the owning screen
 * through the handler with what=1 and arg1 set to the row position.
 */
package com.gartevan.wecare.alarmclock;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.utils.Tools;

import java.util.List;

public class AlarmClockAdpater extends BaseAdapter {

	private Context context;
	private Handler handler;
	/**
	 * Public and holding the caller's own list, so beans changed by the switch are the caller's
	 * objects.
	 */
	public List<AlarmClockBean> list;


	public AlarmClockAdpater(Context context,
			List<AlarmClockBean> list,Handler handler) {
		this.list=list;
		this.context = context;
		this.handler=handler;
	}

	@Override
	public int getCount() {
		return (null != list) ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (null != list) ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Rows are recycled through convertView; the switch listener is reassigned on each call so
		// a reused row reports its current position.
		final AlarmClockBean alarmClockBean=list.get(position);
		if(convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.alarmclock_list_item, null, false);
		}
		ViewHolder mViewHolder=ViewHolder.get(convertView); 
		TextView time= (TextView)mViewHolder.getView(R.id.time);
		TextView bellWay= (TextView)mViewHolder.getView(R.id.bellWay);
		final CheckBox switchbtn=(CheckBox)mViewHolder.getView(R.id.switchbtn);
		
		if (null!=alarmClockBean.getTime()) {
			// Time is stored as epoch milliseconds in a string.
			time.setText(Tools.dateToStr(Long.valueOf(Long.parseLong(alarmClockBean.getTime())), "HH:mm"));
		}
		
		// onOrOff "1" means on, and the days use the same digit-to-week_list rendering as the add
		// screen; any other value shows the off text.
		if ("1".equals(alarmClockBean.getOnOrOff())) {
			switchbtn.setChecked(true);
			if (null!=alarmClockBean.getBellWay()) {
				String data=alarmClockBean.getBellWay();
				String[] string=context.getResources().getStringArray(R.array.week_list);
				if (data.length()<7) {
					StringBuffer stringBuffer=new StringBuffer();
					for (int j = 0; j < data.length(); j++) {
						stringBuffer.append(string[Integer.parseInt(data.charAt(j)+"")-1]);
						if (j<data.length()-1) {
							stringBuffer.append(",");
						}
					}
					bellWay.setText(stringBuffer.toString());
				} else {
					bellWay.setText(R.string.alarmclock_add_bellWay_type1);
				}
			}
		}else {
			switchbtn.setChecked(false);
			bellWay.setText(R.string.alarmclock_off);
		}
		
		switchbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final AlarmClockBean bean=list.get(position);
				// The checkbox has already toggled when onClick runs, so isChecked is the new
				// state: on stores "1", off stores "2".
				if (switchbtn.isChecked()) {
					bean.setOnOrOff("1");
				    handler.obtainMessage(1,position,0).sendToTarget();
				} else {
					bean.setOnOrOff("2");
				    handler.obtainMessage(1,position,0).sendToTarget();
				}
			}
		});
		return convertView;
	}
}
