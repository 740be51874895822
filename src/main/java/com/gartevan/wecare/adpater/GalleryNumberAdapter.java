/*
 * Lists consecutive integers starting at min, each shown as text in a recycled item view whose
 * child views are cached in a holder tag. getCount, getItem and getValues share the mapping value
 * = min + position.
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

public class GalleryNumberAdapter extends BaseAdapter {
	private HolderView mHolder;
	private Context mContext;

	private LayoutInflater inflater;

	private int maxValue;
	private int minValue;

	private int currentItem;

	public GalleryNumberAdapter(Context ctx, int max, int min) {
		mContext = ctx;
		inflater = LayoutInflater.from(ctx);
		maxValue = max;
		minValue = min;
	}

	@Override
	public int getCount() {
		// Max itself is excluded: min 1 and max 5 give four items, 1 to 4.
		return maxValue - minValue;
	}

	@Override
	public Object getItem(int position) {
		// Returns a boxed Integer equal to getValues(position).
		return minValue + position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public int getValues(int position) {
		return minValue + position;
	}

	public void updateSelectItem(int select) {
		currentItem = select;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A view is inflated only when there is nothing to recycle; otherwise its holder comes
		// back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_gallerynumber, null);

			mHolder = new HolderView();
			mHolder.tv_date = (TextView) convertView.findViewById(R.id.textView_number);
			mHolder.iv_right = (ImageView) convertView.findViewById(R.id.imageView_right);
			convertView.setTag(mHolder);
		} else {
			mHolder = (HolderView) convertView.getTag();
		}
		// Concatenating with an empty string turns the int into its decimal text.
		mHolder.tv_date.setText("" + getValues(position));
		return convertView;
	}

	class HolderView {
		private TextView tv_date;
		private ImageView iv_right, iv_left;
	}

}
