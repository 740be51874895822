/*
 * Fills a three-column grid with a label and an image resource per entry, using the item_grid_1
 * layout, and sizes both the frame and the image to the same square cell. The constructor chosen
 * fixes the background mode: one shared resource or one resource per position. getView reuses
 * views through a Holder tag and resets size, text and image on every bind. imgId, and colors when
 * given, are read by position and must be at least as long as data.
 */
package com.gartevan.wecare.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.utils.DensityUtil;

public class GridAdapter_1 extends BaseAdapter {
	private String[] data = null;
	private int[] imgId = null;
	private int color = 0;
	private int itemSize = 0;
	private LayoutInflater inflater = null;

	private int[] colors = null;

	public GridAdapter_1(Context context, String[] data, int[] imgId, int color, int mScreenWidth, float density) {
		this.data = data;
		this.imgId = imgId;
		this.color = color;

		// Reserves 48dp of spacing and splits the remaining width into three equal cells, with
		// integer division.
		this.itemSize = (mScreenWidth - DensityUtil.dip2px(density, 48)) / 3; // 始终适应3列的屏幕
		this.inflater = LayoutInflater.from(context);
	}

	public GridAdapter_1(Context context, String[] data, int[] imgId, int[] colors, int mScreenWidth, float density) {
		this.data = data;
		this.imgId = imgId;
		this.colors = colors;

		// The per-position-background variant reserves 80dp, so its cells are smaller than in the
		// single-color variant.
		this.itemSize = (mScreenWidth - DensityUtil.dip2px(density, 80)) / 3; // 始终适应3列的屏幕
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.length;// 数据的长度
	}

	@Override
	public Object getItem(int position) {
		return data[position];// 获得数据中指定索引的数据
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_grid_1, null);
			holder = new Holder();
			holder.dynamic_background = (RelativeLayout) convertView.findViewById(R.id.dynamic_background);
			holder.grid_frame = (FrameLayout) convertView.findViewById(R.id.grid_frame);
			holder.tv = (TextView) convertView.findViewById(R.id.itemText);
			holder.img = (ImageView) convertView.findViewById(R.id.itemImage);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A background is set only for a nonzero single color without an array, or for an array
		// while color is still 0; otherwise a recycled view keeps its previous background.
		if (colors == null && color != 0) {
			holder.dynamic_background.setBackgroundResource(color);
		} else if (colors != null && color == 0) {
			holder.dynamic_background.setBackgroundResource(colors[position]);
		}
		// Sizes are reassigned on every bind so that a recycled view takes the current cell size.
		ViewGroup.LayoutParams fl_params = holder.grid_frame.getLayoutParams();
		fl_params.width = itemSize;
		fl_params.height = itemSize;
		holder.grid_frame.setLayoutParams(fl_params);

		ViewGroup.LayoutParams img_params = holder.img.getLayoutParams();
		// The image fills the whole cell here, with no inset.
		img_params.width = itemSize;
		img_params.height = itemSize;
		holder.img.setLayoutParams(img_params);
		holder.tv.setText(data[position]);// 设置数据
		holder.img.setImageResource(imgId[position]);// 设置数据
		return convertView;
	}

	private class Holder {
		RelativeLayout dynamic_background = null;
		FrameLayout grid_frame = null;
		TextView tv = null;
		ImageView img = null;
	}
}
