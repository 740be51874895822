package com.gartevan.wecare.adpater;

import android.content.Context;
import android.data.entity.UrlsBean;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The photo wall's grid: one square cell per photo, spanColumns cells across the screen.
 */
public class PhotoWallGridAdapter extends RecyclerView.Adapter<PhotoWallGridAdapter.PhotoHolder> {
	private final List<UrlsBean> list;
	private final Context context;
	private int spanColumns = 1;

	public PhotoWallGridAdapter(List<UrlsBean> list, Context context) {
		this.list = list;
		this.context = context;
	}

	public void setSpanColumns(int spanColumns) {
		this.spanColumns = spanColumns;
	}

	public void removeAll() {
		list.clear();
		notifyDataSetChanged();
	}

	public void insert(List<UrlsBean> urls) {
		int start = list.size();
		list.addAll(urls);
		notifyItemRangeInserted(start, urls.size());
	}

	@Override
	public PhotoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ImageView image = new ImageView(context);
		int size = context.getResources().getDisplayMetrics().widthPixels / spanColumns;
		image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setPadding(1, 1, 1, 1);
		return new PhotoHolder(image);
	}

	@Override
	public void onBindViewHolder(PhotoHolder holder, int position) {
		Picasso.with(context).load(list.get(position).getUrl()).into((ImageView) holder.itemView);
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	static class PhotoHolder extends RecyclerView.ViewHolder {
		PhotoHolder(ImageView image) {
			super(image);
		}
	}
}
