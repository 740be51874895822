/*
 * Shows AlarmInfo records as checkable rows, with a parallel int array holding a 0 or 1 selection
 * flag for each position. The constructor and setAlarmInfoList size that array to the list and so
 * clear every selection. setAllChecked and selected change the flags and the isAllChecked summary,
 * and getView reads the flags to tick each row. Each row's title and message are built from the
 * alarm's numeric type code, its time, and whether it carries an address or coordinates, picking
 * one of three string resources per case. The list should be replaced through setAlarmInfoList,
 * because getView indexes states by the same position as the list.
 */
package com.gartevan.wecare.adpater;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.model.AlarmInfo;
import com.gartevan.wecare.utils.Tools;

import java.util.ArrayList;

public class AlarmInfoEditAdapter extends BaseAdapter {
	/**
	 * Public field; its size must match states, or getView will index past the end of the flags.
	 */
	public ArrayList<AlarmInfo> list;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * One flag per row: 1 means selected and 0 means not. A new array starts all zero, so a fresh
	 * list starts with nothing selected.
	 */
	private int[] states;
	/**
	 * Summary flag meaning every row is selected. setAllChecked sets it directly and selected
	 * keeps it in step.
	 */
	private boolean isAllChecked;
	private ArrayList<AlarmInfo> selectedList	= new ArrayList<AlarmInfo>();

	/**
	 * Sets every flag to 1 or 0 to match isCheck. It does not redraw rows itself, so visible
	 * checkboxes change only on the next getView.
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

	/**
	 * Returns the live array, not a copy, so writes by the caller change what getView shows.
	 */
	public int[] getCheckedStates() {
		return states;
	}

	/**
	 * Returns null for an empty list as well as for a null one, so callers need only a null check.
	 */
	public ArrayList<AlarmInfo> getAlarmInfoList() {
		if (list != null && list.size() > 0) {
			return list;
		}
		return null;
	}

	/**
	 * Replacing the list also drops all selections. A null list throws NullPointerException at
	 * list.size().
	 */
	public void setAlarmInfoList(ArrayList<AlarmInfo> list) {
		this.list = list;
		states = new int[list.size()];
	}

	/**
	 * Positions at or past the array length are ignored. Selecting a row rescans all flags: with
	 * flags [1,1,0], selecting position 2 gives [1,1,1] and sets isAllChecked true. Deselecting
	 * any row always clears isAllChecked.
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
	 * The list must be non-null, because the states array is sized from it here.
	 */
	public AlarmInfoEditAdapter(Context context, ArrayList<AlarmInfo> list) {
		this.list = list;
		this.states = new int[list.size()];
		this.inflater = LayoutInflater.from(context);
		this.context = context;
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
		if (list != null) {
			MyView myView = null;
			// A recycled row already holds its MyView in the tag, so the view lookups run only
			// when a row is inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_alarm_info_edit, null);
				myView = new MyView();
				myView.item_device_alias = (TextView) convertView
						.findViewById(R.id.item_device_alias);
				// Sets a bold typeface and also fake bold on the paint.
				myView.item_device_alias.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				TextPaint paint = myView.item_device_alias.getPaint();
				paint.setFakeBoldText(true);
				myView.alarm_type = (TextView) convertView.findViewById(R.id.alarm_type);
				myView.item_time = (TextView) convertView.findViewById(R.id.item_time);
				myView.device_type = (TextView) convertView.findViewById(R.id.device_type);
				myView.content = (TextView) convertView.findViewById(R.id.content);
				myView.item_checkbox = (CheckBox) convertView.findViewById(R.id.item_checkbox);
				convertView.setTag(myView);
			} else {
				myView = (MyView) convertView.getTag();
			}
			AlarmInfo alarmInfo = list.get(position);
			// A null record skips the text, but the checkbox below is still set from states.
			if (alarmInfo != null) {
				String deviceAlias = alarmInfo.getDeviceAlias();
				String deviceLoginId = alarmInfo.getDeviceLoginId();
				String alarmType = alarmInfo.getAlarmType();
				alarmInfo.getDeviceType();
				String date = alarmInfo.getCreateTime();
				String areaName = alarmInfo.getAreaName();
				String actionState = alarmInfo.getPositionState();
				String crrAddress = alarmInfo.getAddress();
				String longitude = alarmInfo.getLongitude();
				String latitude = alarmInfo.getLatitude();
				boolean haveLatLng = false;
				boolean haveAddress = false;
				// Coordinates count only when both strings are longer than four characters:
				// "113.9" qualifies and "0.0" does not.
				if (longitude != null && longitude.length() > 4 && latitude != null && latitude.length() > 4) {
					haveLatLng = true;
				}
				// The literal text "null" is treated the same as a missing address.
				if (crrAddress != null && !"".equals(crrAddress) && !"null".equals(crrAddress)) {
					haveAddress = true;
				}
				String power = alarmInfo.getPower();
				// deviceV is the name put inside messages: the alias when it is non-empty,
				// otherwise the login id.
				String deviceV = deviceLoginId;
				if (deviceAlias != null && !"".equals(deviceAlias)) {
					deviceV = deviceAlias;
					myView.item_device_alias.setText(deviceAlias);
				} else {
					myView.item_device_alias.setText(deviceLoginId);
				}
				String devicetime = "";
				// Only when Tools.isNumeric accepts the value is it parsed as a long and passed to
				// Tools.dateToStr. Otherwise the time stays empty.
				if (Tools.isNumeric(date)) {
					devicetime = Tools.dateToStr(Long.parseLong(date), "yyyy-MM-dd HH:mm");
				}
				myView.item_time.setText(devicetime);
				String alarmName = "";
				// The message defaults to the time, so unhandled type codes, a non-numeric type or
				// a null context show only the time.
				String content = devicetime;
				if (Tools.isNumeric(alarmType) && context != null) {
					// Each case chooses among three strings: one with the address as an extra
					// argument, one when only coordinates exist, and one when neither exists.
					switch (Integer.parseInt(alarmType)) {
					case 2:
						// actionState "1" and "2" choose the in and out variants. Any other value
						// leaves the title empty and the message as the time.
						if ("1".equals(actionState)) {
							alarmName = areaName + context.getString(R.string.area_in_alarm);
							if (haveAddress) {
								// The area name is wrapped in parentheses before formatting, for
								// example "(Home)".
								content = context.getString(R.string.area_in_alarm_content,
										deviceV, devicetime, "(" + areaName + ")", crrAddress);
							} else if (haveLatLng) {
								content = context.getString(R.string.area_in_alarm_content_1,
										deviceV, devicetime, "(" + areaName + ")");
							} else {
								content = context.getString(R.string.area_in_alarm_content_,
										deviceV, devicetime, "(" + areaName + ")");
							}
						} else if ("2".equals(actionState)) {
							alarmName = areaName + context.getString(R.string.area_out_alarm);
							if (haveAddress) {
								content = context.getString(R.string.area_out_alarm_content,
										deviceV, devicetime, "(" + areaName + ")", crrAddress);
							} else if (haveLatLng) {
								content = context.getString(R.string.area_out_alarm_content_1,
										deviceV, devicetime, "(" + areaName + ")");
							} else {
								content = context.getString(R.string.area_out_alarm_content_,
										deviceV, devicetime, "(" + areaName + ")");
							}
						}
						myView.alarm_type.setText(alarmName);
						break;
					case 11:
						alarmName = context.getString(R.string.low_alarm);
						String low_power_15 = context.getString(R.string.low_power_15);
						String low_power_25 = context.getString(R.string.low_power_25);
						// power is compared with the two localized resource strings. Any value
						// matching neither gets the same "25%" messages as the second branch.
						if (low_power_15.equals(power)) {
							if (haveAddress) {
								content = context.getString(R.string.low_alarm_content, deviceV,
										"15%", crrAddress);
							} else if (haveLatLng) {
								content = context.getString(R.string.low_alarm_content_1, deviceV,
										"15%");
							} else {
								content = context.getString(R.string.low_alarm_content_, deviceV,
										"15%");
							}
						} else if (low_power_25.equals(power)) {
							if (haveAddress) {
								content = context.getString(R.string.low_alarm_content, deviceV,
										"25%", crrAddress);
							} else if (haveLatLng) {
								content = context.getString(R.string.low_alarm_content_1, deviceV,
										"25%");
							} else {
								content = context.getString(R.string.low_alarm_content_, deviceV,
										"25%");
							}
						} else {
							if (haveAddress) {
								content = context.getString(R.string.low_alarm_content, deviceV,
										"25%", crrAddress);
							} else if (haveLatLng) {
								content = context.getString(R.string.low_alarm_content_1, deviceV,
										"25%");
							} else {
								content = context.getString(R.string.low_alarm_content_, deviceV,
										"25%");
							}
						}
						myView.alarm_type.setText(alarmName);
						break;
					case 12:
						alarmName = context.getString(R.string.sos_alarm);
						if (haveAddress) {
							content = context.getString(R.string.sos_alarm_content, deviceV,
									devicetime, crrAddress);
						} else if (haveLatLng) {
							content = context.getString(R.string.sos_alarm_content_1, deviceV,
									devicetime);
						} else {
							content = context.getString(R.string.sos_alarm_content_, deviceV,
									devicetime);
						}
						myView.alarm_type.setText(alarmName);
						break;
					default:
						break;
					}
				}

				// Set again after the switch so the default case writes an empty title, replacing
				// text left over from a recycled row.
				myView.alarm_type.setText(alarmName);
				myView.content.setText(content);
			}
			// Set on every bind, because a recycled checkbox still holds the previous row's state.
			if (states[position] == 0) {
				myView.item_checkbox.setChecked(false);
			} else if (states[position] == 1) {
				myView.item_checkbox.setChecked(true);
			}
		}
		return convertView;
	}

	/**
	 * View holder stored in each row's tag.
	 */
	class MyView {
		TextView item_device_alias, alarm_type, item_time, device_type, content;
		CheckBox item_checkbox;
	}
}
