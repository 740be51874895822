package com.gartevan.wecare.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.model.ThermometerUserBean;

import java.util.List;

/**
 * The thermometer users of the account, each with a delete button; the default member has none.
 */
public class ThermometerUserAdapter extends BaseAdapter {

	public interface OnDeleteListener {
		void onDelete(int position);
	}

	private LayoutInflater inflater;
	private List<ThermometerUserBean> list;
	private OnDeleteListener mOnDeleteListener;

	public ThermometerUserAdapter(Context ctx, List<ThermometerUserBean> list) {
		inflater = LayoutInflater.from(ctx);
		this.list = list;
	}

	public void setOnDeleteListener(OnDeleteListener l) {
		mOnDeleteListener = l;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_thermometer_user, null);
		}
		ThermometerUserBean user = list.get(position);
		((TextView) convertView.findViewById(R.id.textView_name)).setText(user.getName());
		Button btn_delete = (Button) convertView.findViewById(R.id.button_delete);
		btn_delete.setVisibility(user.isDeleteAble() ? View.VISIBLE : View.INVISIBLE);
		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnDeleteListener != null) {
					mOnDeleteListener.onDelete(position);
				}
			}
		});
		return convertView;
	}
}
