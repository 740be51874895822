/*
 * Lists terminals, each with a name, a bind-state summary and a checkbox switch. getView maps the
 * string bind state to summary text and checkbox state, and attaches a new MyOnClickListener that
 * carries that row's Terminal and position. A click flips the state on that Terminal object and
 * sends a broadcast with operation 4, the row index and the Terminal, for a receiver elsewhere to
 * act on. The click handler does not refresh the list itself.
 */
package com.gartevan.wecare.adpater;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.model.Terminal;

import java.util.List;

public class SafeBabyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	public List<Terminal> list;
	private Context context;

	public SafeBabyAdapter(Context context, List<Terminal> safeBabs) {
		this.list = safeBabs;
		this.context = context;
		inflater = LayoutInflater.from(context);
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
		// A null list counts as empty.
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
		// With a null list, convertView is returned unchanged, which may be null.
		if (list == null) {
			return convertView;
		} else {
			Terminal mSafeBaby = list.get(position);
			MyView myView = null;
			if (convertView == null) {
				// 如果缓存convertView为空，则需要创建View
				convertView = inflater.inflate(R.layout.item_terminal, null);
				myView = new MyView();
				myView.textView = (TextView) convertView.findViewById(R.id.item_text);
				myView.summary = (TextView) convertView.findViewById(R.id.summary);
				myView.item_switch = (CheckBox) convertView.findViewById(R.id.item_switch);
				convertView.setTag(myView);
			} else {
				// 从缓存中获取view
				myView = (MyView) convertView.getTag();
			}

			// 给这个Item的控件赋值
			if (mSafeBaby != null) {
				String str = mSafeBaby.getTerminal_name();
				String state = mSafeBaby.getBindState();
				// A null name leaves whatever text a recycled row had before.
				if (str != null)
					myView.textView.setText(str);
				// State "1" and a missing state (null or the literal "null") both show as bound
				// and checked, and "2" shows as unbound and unchecked; any other value leaves the
				// recycled row's summary and checkbox as they were.
				if ("1".equals(state)) {
					myView.summary.setText(R.string.binded);
					myView.item_switch.setChecked(true);
				} else if ("2".equals(state)) {
					myView.summary.setText(R.string.unbind);
					myView.item_switch.setChecked(false);
				} else if ("null".equals(state) || state == null) {
					myView.summary.setText(R.string.binded);
					myView.item_switch.setChecked(true);
				}
				// A new listener is set on every bind, so a recycled checkbox always acts on the
				// terminal currently shown in that row.
				myView.item_switch.setOnClickListener(new MyOnClickListener(mSafeBaby, position));

			}
		}

		return convertView;
	}

	/**
	 * Captures the row's Terminal and position at bind time, so a click reports the row that was
	 * bound.
	 */
	class MyOnClickListener implements View.OnClickListener {
		Terminal mTerminal;
		int index;

		MyOnClickListener(Terminal mTerminal, int index) {
			this.mTerminal = mTerminal;
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Without a context no broadcast can be sent, so the click does nothing.
			if (context == null || mTerminal == null) {
				return;
			}
			// "1" and a missing state (null or the literal "null") become "2", and every other value becomes "1".
			String state = mTerminal.getBindState();
			if ("1".equals(state) || state == null || "null".equals(state)) {
				mTerminal.setBindState("2");
			} else if ("2".equals(mTerminal.getBindState())) {
				mTerminal.setBindState("1");
			} else {
				mTerminal.setBindState("1");
			}
			// Receivers match on this action string; operation 4 and the index tell them what
			// changed and in which row, and the changed Terminal itself travels as an extra.
			Intent intent = new Intent();
			intent.setAction("com.gartevan.wecare.action.Terminal");
			intent.putExtra("operation", 4);
			intent.putExtra("index", index);
			intent.putExtra("safeBaby", mTerminal);
			context.sendBroadcast(intent);
		}
	}

	/**
	 * Holds the row's name text, summary text and checkbox, and is stored as the row tag.
	 */
	class MyView {
		TextView textView, summary;
		CheckBox item_switch;
	}

}
