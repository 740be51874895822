/*
 * Turns a float range into list items spaced 0.1 apart, from min up to max, and shows each value
 * as text in a recycled item view. getCount, getItem and getValues all use the same mapping, value
 * = min + position × 0.1. getPosition reverses that mapping so a caller can find the item for a
 * value. updateSelectItem only stores an index.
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

public class GalleryFloatAdapter extends BaseAdapter {
	private HolderView mHolder;
	private Context mContext;

	private LayoutInflater inflater;

	private float max;
	private float min;

	private int currentItem;

	public GalleryFloatAdapter(Context ctx, float max, float min) {
		mContext = ctx;
		inflater = LayoutInflater.from(ctx);
		this.max = max;
		this.min = min;
	}

	@Override
	public int getCount() {
		// Truncates the number of 0.1 steps between the ends and adds one so that both ends are
		// included; for example, min 1.0 and max 1.5 aim at six items, 1.0 through 1.5.
		return (int) ((max - min) / 0.1F) + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns a boxed Float equal to getValues(position).
		return min + position * 0.1F;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void updateSelectItem(int select) {
		currentItem = select;
	}

	public float getValues(int position) {
		return min + position * 0.1F;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only new views are inflated and given a holder; a recycled view brings its holder back
		// through the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_gallerynumber, null);

			mHolder = new HolderView();
			mHolder.tv_date = (TextView) convertView.findViewById(R.id.textView_number);
			mHolder.iv_right = (ImageView) convertView.findViewById(R.id.imageView_right);
			convertView.setTag(mHolder);
		} else {
			mHolder = (HolderView) convertView.getTag();
		}
		// Concatenating with an empty string prints the float in Java's default form, not in a
		// fixed one-decimal format.
		mHolder.tv_date.setText("" + getValues(position));
		return convertView;
	}

	public int getPosition(float num) {
		// Inverse of getValues. The result is rounded, so a value between two steps maps
		// to the nearest position.
		return Math.round((num - min) / 0.1F);
	}

	/**
	 * Holds the looked-up child views and is stored as the item view's tag.
	 */
	class HolderView {
		private TextView tv_date;
		private ImageView iv_right, iv_left;
	}

}
