/*
 * Lists video files with a name, a capture time and an optional checkbox for multi-select. The int
 * array states holds one 0/1 flag per file; it is rebuilt with all zeros whenever the file list is
 * set or grows, so adding a file clears every selection. selected and setAllChecked keep
 * isAllChecked in step with states, while isChecked only controls whether checkboxes are shown.
 * getCheckedStates returns the array field itself, so callers share the same selection state.
 */
package com.gartevan.wecare.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.model.VideoModel;
import com.gartevan.wecare.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseAdapter {
	/**
	 * getView reads this flag on every bind: true shows every checkbox and false hides them all.
	 */
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}

	public boolean isChecked() {
		return isChecked;
	}

	private boolean isChecked;
	private boolean isAllChecked;
	/**
	 * Sets every flag to 1 or 0 to match the new value; states must already exist, so call this
	 * after the files are set.
	 */
	public void setAllChecked(boolean isAllChecked){
		this.isAllChecked = isAllChecked;
		for(int i=0;i<states.length;i++){
			if(isAllChecked){
				states[i] = 1;
			}else{
				states[i] = 0;
			}
		}
	}
	public boolean isAllChecked(){
		return isAllChecked;
	}
	public int[] getCheckedStates() {
		return states;
	}

	private List<VideoModel> files;

	private int[] states;
	private LayoutInflater inflater;
	Context context;

	public List<VideoModel> getFiles() {
		return files;
	}
	/**
	 * Reallocating states sizes it to the new list and resets every selection to 0.
	 */
	public void setFiles(List<VideoModel> files) {
		this.files = files;
		states = new int[files.size()];
	}
	/**
	 * Adding one file also reallocates states, so all earlier selections are lost.
	 */
	public void addFile(VideoModel file) {
		files.add(file);
		states = new int[files.size()];
	}

	public void selected(int position, boolean select) {
		
		// Positions at or beyond the array length are ignored.
		if (position < states.length) {
			if (select) {
				states[position] = 1;
				// On a select, the whole array is scanned, and isAllChecked becomes true only if
				// no 0 remains; with three files where positions 0 and 1 are already 1, selecting
				// 2 sets it true.
				if(!isAllChecked){
					boolean checked = true;
					for(int i=0;i<states.length;i++){
						if(states[i]==0){
							checked = false;
							break;
						}
					}
					isAllChecked = checked;
				}
			}else{
				// Any deselection clears isAllChecked.
				states[position] = 0;
				if(isAllChecked){
					isAllChecked = false;
				}
			}	
		}
	}
	/**
	 * states stays null with this constructor until setFiles or addFile runs, and getView and
	 * setAllChecked both read it.
	 */
	public VideoAdapter( Context context) {
		this.context = context;
		this.files = new ArrayList<VideoModel>();
		inflater = LayoutInflater.from(context);
	}

	public VideoAdapter(Context context, List<VideoModel> files) {
		this.files = files;
		this.context = context;
		states = new int[files.size()];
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
		// 数据的条数
		return files == null ? 0 : files.size();
	}

	@Override
	public Object getItem(int position) {
		return files == null ? null : files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With a null file list, convertView is returned as passed, which may be null.
		if (files == null ) {
			return convertView;
		} 
			VideoModel videoEntity = files.get(position);
			MyView myView = null;
			// 视频大小
			String size = videoEntity.size;
			// 视频名称
			String name = videoEntity
					.getUrl()
					.substring(
							videoEntity.getUrl().lastIndexOf("/") + 1);
			// The name is the URL text after the last '/', with 'front_' removed, or 'back_'
			// removed when 'front_' is absent; replace removes every occurrence, so
			// '.../front_clip.mp4' shows as 'clip.mp4'.
			if(name.contains("front_")){
				name = name.replace("front_", "");
			}else if(name.contains("back_")){
				name = name.replace("back_", "");
			}
			// 视频的拍摄时间
			String datetext = Tools.dateToStr(Long.valueOf(videoEntity.getDate()), "yyyy-MM-dd HH:mm:ss");
			// 缩略图
			videoEntity.getBitmap();
			// A view is inflated only when there is nothing to recycle; otherwise its MyView comes
			// back from the tag.
			if (convertView == null) {
				// 如果缓存convertView为空，则需要创建View
				convertView = inflater.inflate(R.layout.item_video, null);
				myView = new MyView();
				myView.item_name = (TextView) convertView.findViewById(R.id.item_name);
				myView.item_date = (TextView) convertView.findViewById(R.id.item_date);
				myView.item_video_size = (TextView) convertView.findViewById(R.id.item_video_size);
				myView.item_checkbox = (CheckBox) convertView.findViewById(R.id.item_checkbox);
				
				convertView.setTag(myView);
			} else {
				// 从缓存中获取view
				myView = (MyView) convertView.getTag();
			}

			// 给这个Item的控件赋值
			if (name != null) {
				myView.item_name.setText(name);
			}
			if (datetext != null) {
				myView.item_date.setText(datetext);
			}
			// The checkbox follows this row's flag, 0 unchecked and 1 checked, and is set on every
			// bind because the view may be recycled; the length check skips this when there are no
			// flags.
			if (states.length > 0 && states[position] == 0) {
				myView.item_checkbox.setChecked(false);
			} else if (states.length > 0 && states[position] == 1) {
				myView.item_checkbox.setChecked(true);
			}
			// Visibility follows the shared isChecked flag, so it is the same for all rows.
			if (isChecked) {
				myView.item_checkbox.setVisibility(View.VISIBLE);
			} else {
				myView.item_checkbox.setVisibility(View.GONE);
			}

		
		return convertView;
	}

	class MyView {
		TextView item_name, item_date, item_video_size;
		ImageView item_video_thumb;
		CheckBox item_checkbox;
	}

}
