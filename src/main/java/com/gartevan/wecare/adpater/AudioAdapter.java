/*
 * Lists AudioModel recordings with a name taken from the URL, a timestamp, and either a checkbox
 * or an audio image. Selection uses an int array of 0 or 1 flags indexed by position, resized and
 * cleared by the constructor and setFiles. setAllChecked and selected update the flags and the
 * isAllChecked summary. The isChecked flag switches the rows between checkbox mode and image mode
 * when they are next drawn.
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
import com.gartevan.wecare.model.AudioModel;
import com.gartevan.wecare.utils.Tools;

import java.util.List;

public class AudioAdapter extends BaseAdapter {
	
	/**
	 * Switches edit mode: true shows checkboxes and false shows the audio image. Rows change only
	 * when they are next drawn.
	 */
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
	public boolean isChecked() {
		return isChecked;
	}
	
	private boolean isChecked;
	private boolean	isAllChecked;
	private List<AudioModel> files;
	private LayoutInflater inflater;
	/**
	 * One flag per file: 1 means selected and 0 means not.
	 */
	private int[] states;
	
	/**
	 * Sets every flag to 1 or 0 to match isCheck, without redrawing rows.
	 */
	public void setAllChecked(boolean isCheck) {
		this.isAllChecked = isCheck;
		for (int i = 0; i < states.length; i++) {
			if (isCheck) {
				states[i] = 1;
			} else {
				states[i] = 0;
			}
		}
	}
	public boolean isAllChecked() {
		return isAllChecked;
	}
	public int[] getCheckedStates() {
		return states;
	}
	public List<AudioModel> getFiles() {
		return files;
	}
	/**
	 * Replacing the files also clears all selections. A null list throws NullPointerException at
	 * files.size().
	 */
	public void setFiles(List<AudioModel> files) {
		this.files = files;
		states = new int[files.size()];
	}
	/**
	 * Positions at or past the array length are ignored. Selecting rescans all flags: [0,1] with
	 * position 0 selected gives [1,1] and sets isAllChecked. Deselecting any row clears
	 * isAllChecked.
	 */
	public void selected(int position, boolean isSelect) {
		if (position < states.length) {
			if (isSelect) {
				states[position] = 1;
				if (!isAllChecked) {
					boolean isAllSelected = true;
					for (int i = 0; i < states.length; i++) {
						if (states[i] == 0) {
							isAllSelected = false;
							break;
						}
					}
					isAllChecked = isAllSelected;
				}
			} else {
				states[position] = 0;
				if (isAllChecked) {
					isAllChecked = false;
				}
			}
		}
	}
	/**
	 * The files list must be non-null, because the states array is sized from it.
	 */
	public AudioAdapter(Context context, List<AudioModel> files) {
		this.files = files;
		this.states = new int[files.size()];
		this.inflater = LayoutInflater.from(context);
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
		if (files != null) {
			AudioModel file = files.get(position);
			// Takes the text after the last slash, then removes the "front_" prefix, or failing
			// that "back_". For example "dir/front_clip.amr" becomes "clip.amr". replace removes
			// every occurrence, not just the first.
			String str = file.getUrl().substring(file.getUrl().lastIndexOf("/")+1);
			String name;
			if (str.contains("front_")) {
				name = str.replace("front_", "");
			}else if (str.contains("back_")) {
				name = str.replace("back_", "");
			}else {
				name = str;
			}
			// getDate must be a numeric millisecond string. Any other text makes Long.valueOf
			// throw NumberFormatException.
			long lastModifiedDate = Long.valueOf(file.getDate());
			String datetext = Tools.dateToStr(Long.valueOf(lastModifiedDate),
					"yyyy-MM-dd HH:mm:ss");
			MyView myView = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_audio, null);
				myView = new MyView();
				myView.item_name = (TextView) convertView
						.findViewById(R.id.item_name);
				myView.item_date = (TextView) convertView
						.findViewById(R.id.item_date);
				myView.item_audio = (ImageView) convertView
						.findViewById(R.id.item_audio_anim);
				myView.item_audio_size = (TextView) convertView
						.findViewById(R.id.item_audio_size);
				myView.item_checkbox = (CheckBox) convertView
						.findViewById(R.id.item_checkbox);
				convertView.setTag(myView);
			} else {
				myView = (MyView) convertView.getTag();
			}
			if (name != null) {
				myView.item_name.setText(name);
			}
			if (datetext != null) {
				myView.item_date.setText(datetext);
			}
			// Set on every bind, because recycled rows keep the previous checkbox state.
			if (states[position] == 0) {
				myView.item_checkbox.setChecked(false);
			} else if (states[position] == 1) {
				myView.item_checkbox.setChecked(true);
			}
			// Edit mode shows the checkbox and hides the audio image. Otherwise the reverse.
			if (isChecked) {
				myView.item_checkbox.setVisibility(View.VISIBLE);
				myView.item_audio.setVisibility(View.GONE);
			}else {
				myView.item_checkbox.setVisibility(View.GONE);
				myView.item_audio.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	class MyView {
		TextView item_name, item_date, item_audio_size;
		CheckBox item_checkbox;
		ImageView item_audio;
	}

}
