/*
 * Fills a three-column grid with one label and one image resource per entry and sizes each square
 * cell from the screen width. The constructor chosen sets the background mode: either one
 * background resource shared by every cell or one resource per position. getView reuses views
 * through a Holder tag and reapplies size, text and image on every call, because a recycled view
 * still carries the previous item's values. imgId, and colors when it is given, are indexed by the
 * same position as data, so each must be at least as long as data.
 */
package com.gartevan.wecare.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.utils.DensityUtil;

public class GridAdapter extends BaseAdapter {
	private String[] data = null;
	private int[] imgId = null;
	private int color = 0;
	private int itemSize = 0;
	private int imgSize = 0;
	private LayoutInflater inflater = null;

	private int[] colors = null;

	public GridAdapter(Context context, String[] data, int[] imgId, int color, int mScreenWidth, float density) {
		this.data = data;
		this.imgId = imgId;
		this.color = color;

		// The cell side is (width − 48dp in pixels) / 3, and the integer division drops any
		// remainder; if 48dp converts to 144px on a 1080px screen, each cell is 312px.
		this.itemSize = (mScreenWidth - DensityUtil.dip2px(density, 48)) / 3; // 始终适应3列的屏幕
		// The image is 30dp smaller than the cell, which leaves a margin inside the frame.
		this.imgSize = itemSize - DensityUtil.dip2px(density, 30);
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Same as above, but with a background per position and only 40dp reserved, so cells come out
	 * slightly larger; color stays 0.
	 */
	public GridAdapter(Context context, String[] data, int[] imgId, int[] colors, int mScreenWidth, float density) {
		this.data = data;
		this.imgId = imgId;
		this.colors = colors;

		this.itemSize = (mScreenWidth - DensityUtil.dip2px(density, 40)) / 3; // 始终适应3列的屏幕
		this.imgSize = itemSize - DensityUtil.dip2px(density, 30);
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
			convertView = inflater.inflate(R.layout.item_grid, null);
			holder = new Holder();
			holder.dynamic_background = (RelativeLayout) convertView.findViewById(R.id.dynamic_background);
			holder.grid_frame = (LinearLayout) convertView.findViewById(R.id.grid_frame);
			holder.tv = (TextView) convertView.findViewById(R.id.itemText);
			holder.img = (ImageView) convertView.findViewById(R.id.itemImage);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A background is applied only when exactly one mode is active: a nonzero color with no
		// array, or an array with color left at 0. In any other case a recycled view keeps its old
		// background.
		if (colors == null && color != 0) {
			holder.dynamic_background.setBackgroundResource(color);
		} else if (colors != null && color == 0) {
			holder.dynamic_background.setBackgroundResource(colors[position]);
		}
		// The layout params are changed in place and set back so that the new size takes effect on
		// every bind.
		ViewGroup.LayoutParams fl_params = holder.grid_frame.getLayoutParams();
		fl_params.width = itemSize;
		fl_params.height = itemSize;
		holder.grid_frame.setLayoutParams(fl_params);

		ViewGroup.LayoutParams img_params = holder.img.getLayoutParams();
		img_params.width = imgSize;
		img_params.height = imgSize;
		holder.img.setLayoutParams(img_params);
		holder.tv.setText(data[position]);// 设置数据
		holder.img.setImageResource(imgId[position]);// 设置数据
		return convertView;
	}

	private class Holder {
		RelativeLayout dynamic_background = null;
		LinearLayout grid_frame = null;
		TextView tv = null;
		ImageView img = null;
	}
}
