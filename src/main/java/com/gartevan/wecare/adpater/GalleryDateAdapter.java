package com.gartevan.wecare.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.model.PedometerSportDataBean;

import java.util.List;

/**
 * The days of the pedometer's date gallery, one per stored day (month/day); the selected day
 * stands out.
 */
public class GalleryDateAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context mContext;
	private List<PedometerSportDataBean> list;
	private int currentItem = -1;

	public GalleryDateAdapter(Context ctx, List<PedometerSportDataBean> list) {
		mContext = ctx;
		inflater = LayoutInflater.from(ctx);
		this.list = list;
	}

	public void updateList(List<PedometerSportDataBean> list) {
		this.list = list;
	}

	public void updateSelectItem(int select) {
		currentItem = select;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_gallerydate, null);
		}
		TextView tv_date = (TextView) convertView.findViewById(R.id.textView_date);
		tv_date.setText(list.get(position).getCreateDate());
		tv_date.setTextColor(mContext.getResources().getColor(
				position == currentItem ? R.color.main_color_1 : R.color.unselected_text_color));
		return convertView;
	}
}
