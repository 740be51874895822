/*
 * Backs a list of bound terminals, one row each, showing alias, CID, a type icon chosen by
 * provider code and a marker when the row's terminal name matches the app-wide selected terminal.
 * Row buttons pass their position to the registered OnClickDeleteListener. update() swaps in a new
 * list, refreshes the rows and returns a device-changed broadcast intent. When the list is empty
 * it also clears the app's selected terminal.
 */
package com.gartevan.wecare.mydevice;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareApp;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.Constant;

import java.util.ArrayList;

public class DeviceAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Stays null until a list is supplied by the constructor or update(); getCount and getItem
	 * treat null as an empty list.
	 */
	private ArrayList<Terminal> terminalList = null;
	private Context context;
	/**
	 * Package-private and set through setOnClickDeleteListener; while it is null, button clicks do
	 * nothing.
	 */
	OnClickDeleteListener listener;

	/**
	 * Both callbacks receive the adapter position of the clicked row; onModifyClick can only fire
	 * from watch rows, the only rows whose modify button is visible.
	 */
	interface OnClickDeleteListener {
		void onDeleteClick(int position);

		void onModifyClick(int position);
	}

	public DeviceAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public DeviceAdapter(Context context, ArrayList<Terminal> list) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		terminalList = list;
	}

	/**
	 * Replaces the list and builds the device-changed broadcast for the caller to send.
	 */
	public Intent update(ArrayList<Terminal> list) {
		terminalList = list;
		this.notifyDataSetChanged();
		Intent intent = new Intent();
		intent.setAction("intent.action.device.broadcastreceiver");
		// The extra for an empty list is DEVICE_TYPE_NONE_DEVICE. For a non-empty list it is the
		// provider code of the terminal currently selected in WeCareApp, not of an item in the new
		// list.
		if (list.size() == 0) {
			WeCareApp.getInstance().setTerminal(null);
			intent.putExtra("device_type", Constant.DEVICE_TYPE_NONE_DEVICE);
		} else {
			intent.putExtra("device_type", WeCareApp.getInstance().getTerminal().getProvider_code());
		}
		return intent;
	}

	@Override
	public int getCount() {
		return terminalList == null ? 0 : terminalList.size();
	}

	@Override
	public Object getItem(int position) {
		return terminalList == null ? null : terminalList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ID is just the position, so IDs shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder;
		// Each row view is inflated once; its child views are cached in a ViewHolder stored as the
		// tag, and recycled views reuse that holder.
		if (view == null) {
			view = inflater.inflate(R.layout.item_device, null);
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) view.findViewById(R.id.item_text);
			viewHolder.selectItem = (TextView) view.findViewById(R.id.item_selected);
			viewHolder.summary = (TextView) view.findViewById(R.id.summary);
			viewHolder.type_img = (ImageView) view.findViewById(R.id.type_img);
			viewHolder.delete_butt = (Button) view.findViewById(R.id.delete_butt);
			viewHolder.modify_butt = (Button) view.findViewById(R.id.modify_butt);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		Terminal mSafeBaby = terminalList.get(position);
		if (mSafeBaby != null) {
			String textView = mSafeBaby.getTerminal_alias();
			String summary = mSafeBaby.getTerminal_name();
			// A null or empty alias shows the literal text "null" instead of the colored nickname.
			if (textView != null && textView.length() > 0) {
				String html = "昵称 : <font color='#30D6DC'>" + textView + "</font>";
				viewHolder.textView.setText(Html.fromHtml(html));
			} else
				viewHolder.textView.setText("null");
			if (summary != null) {
				viewHolder.summary.setText("CID : " + summary);
			} else
				viewHolder.summary.setText("null");
			if (mSafeBaby.getProvider_code().equals(Constant.DEVICE_TYPE_WATCH)) {
				viewHolder.type_img.setBackgroundResource(R.drawable.icn_deviceclass_watch);
				viewHolder.type_img.setVisibility(View.VISIBLE);
				viewHolder.modify_butt.setVisibility(View.VISIBLE);
				// The listener is set again on every bind because a recycled view may have served
				// another position; rows of other types hide this button, so a stale listener
				// there cannot be clicked.
				viewHolder.modify_butt.setOnClickListener(new Button.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null)
							listener.onModifyClick(position);
					}
				});
			} else if (mSafeBaby.getProvider_code().equals(Constant.DEVICE_TYPE_TELEPHONE)) {
				viewHolder.type_img.setBackgroundResource(R.drawable.icn_deviceclass_tel);
				viewHolder.type_img.setVisibility(View.VISIBLE);
				viewHolder.modify_butt.setVisibility(View.GONE);

			} else {
				viewHolder.type_img.setVisibility(View.INVISIBLE);
				viewHolder.modify_butt.setVisibility(View.GONE);
			}

			// Selection is matched by terminal name, the same value shown as CID, so two terminals
			// with equal names would both be marked.
			Terminal selected = WeCareApp.getInstance().getTerminal();
			if (selected != null && selected.getTerminal_name().equals(summary))
				viewHolder.selectItem.setVisibility(View.VISIBLE);
			else
				viewHolder.selectItem.setVisibility(View.INVISIBLE);
		}
		// This is bound outside the null check, so every row gets a working delete button, even
		// one whose terminal is null.
		viewHolder.delete_butt.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onDeleteClick(position);
			}
		});
		return view;
	}

	public class ViewHolder {
		Button delete_butt;
		Button modify_butt;
		TextView textView;
		TextView summary;
		TextView selectItem;
		ImageView type_img;
	}

	public void setOnClickDeleteListener(OnClickDeleteListener listener) {
		this.listener = listener;

	}
}
