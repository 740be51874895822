package com.gartevan.wecare.Feedback;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.gartevan.wecare.Feedback.Items.BaseFeedbackItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback conversation: the parent's messages and the replies, in the order they were added; each item
 * makes its own bubble view.
 */
public class FeedbackListAdapter extends BaseAdapter {
	private final List<BaseFeedbackItem> items = new ArrayList<BaseFeedbackItem>();

	public FeedbackListAdapter(Context context) {
	}

	public void add(BaseFeedbackItem item) {
		items.add(item);
	}

	/** Puts the item after every other one, as the newest line of the conversation. */
	public void addEnd(BaseFeedbackItem item) {
		items.add(items.size(), item);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return items.get(position).getView();
	}
}
