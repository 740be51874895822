/*
 * Renders alarm records as list rows, reusing each row's looked-up views through a holder kept in
 * the view tag. For each record it picks a display name, formats the creation time and, for alarm
 * types 2, 11 and 12, builds a title and a message. Each message comes in three resource variants:
 * one with an address, one used when coordinates exist, and one with neither, checked in that
 * order. Rows with other alarm types get an empty title and message.
 */
package com.gartevan.wecare.adpater;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.model.AlarmInfo;
import com.gartevan.wecare.utils.Tools;

import java.util.List;

public class AlarmInfoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;

	/**
	 * May be null, in which case the adapter reports no rows.
	 */
	public List<AlarmInfo> list;
	public AlarmInfoAdapter(Context context, List<AlarmInfo> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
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
		// Ids are plain positions, so they change whenever the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (list != null) {
			MyView myView = null;
			// New rows look up their child views once and store them in a holder; recycled rows
			// get the holder back from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_alarm_info, null);
				myView = new MyView();
				myView.item_device_alias = (TextView) convertView.findViewById(R.id.item_device_alias);
				myView.item_device_alias.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				myView.item_device_alias.getPaint().setFakeBoldText(true);
				
				myView.alarm_type = (TextView) convertView.findViewById(R.id.alarm_type);
				myView.item_time = (TextView) convertView.findViewById(R.id.item_time);
				myView.device_type = (TextView) convertView.findViewById(R.id.device_type);
				myView.content = (TextView) convertView.findViewById(R.id.content);
				myView.item_checkbox = (CheckBox) convertView.findViewById(R.id.item_checkbox);
				convertView.setTag(myView);
			}

			else {
				myView = (MyView) convertView.getTag();

			}

			AlarmInfo alarmInfo = list.get(position);
			if (alarmInfo != null) {

				String deviceAlias = alarmInfo.getDeviceAlias();
				String deviceLoginId = alarmInfo.getDeviceLoginId();
				String alarmType = alarmInfo.getAlarmType();

				alarmInfo.getDeviceType();
				String createTime = alarmInfo.getCreateTime();

				String areaName = alarmInfo.getAreaName();
				String areaActionState = alarmInfo.getPositionState();

				String crrAddress = alarmInfo.getAddress();
				
				String lng = alarmInfo.getLongitude();
				String lat = alarmInfo.getLatitude();
				boolean isHaveLatLng = false;
				boolean isHaveAddress = false;
				// Each coordinate counts as present only when its string is longer than four
				// characters; "113.95" qualifies, while "0.0" or "" does not.
				if(lng != null && lng.length() > 4 && lat != null && lat.length() > 4){
					isHaveLatLng = true;
				}
				// The literal text "null" is treated the same as a missing address.
				if(crrAddress !=null&&!"".equals(crrAddress)&&!"null".equals(crrAddress)){
					isHaveAddress = true;
				}
				String power = alarmInfo.getPower();
				
				String deviceName = "";
				// Falls back to the login id when the alias is null or empty, and that name is
				// used in every message.
				if (deviceAlias != null && !"".equals(deviceAlias)) {
					deviceName = deviceAlias;
					myView.item_device_alias.setText(deviceAlias);
				} else {
					deviceName = deviceLoginId;
					myView.item_device_alias.setText(deviceLoginId);
				}
				
				String dateTime = "";
				// Non-numeric or missing times leave the time text empty, and that empty value is
				// also used in the messages.
				if(Tools.isNumeric(createTime)){
					dateTime = Tools.dateToStr(Long.parseLong(createTime), "yyyy-MM-dd HH:mm");
				}
				myView.item_time.setText(dateTime);

				String cont = "";
				// Cleared first so a recycled row never shows the previous record's title when
				// this record's type is not handled.
				myView.alarm_type.setText("");
				if(Tools.isNumeric(alarmType) && context != null){
					
					String alarmName = "";
					
					// 2 is an area enter or leave event, 11 is low battery and 12 is SOS; any
					// other code leaves both texts empty.
					switch (Integer.parseInt(alarmType)) {
					
					// area enter / leave
					case 2:
						
						// A position state of "1" means entering the area and "2" means leaving
						// it; any other value leaves the title as empty text and the message
						// empty.
						if("1".equals(areaActionState)){
							alarmName = areaName+context.getString(R.string.area_in_alarm);
							if(isHaveAddress){
								cont = context.getString(R.string.area_in_alarm_content, deviceName,dateTime,"("+areaName+")",crrAddress);
							}else if(isHaveLatLng){
								cont = context.getString(R.string.area_in_alarm_content_1, deviceName,dateTime,"("+areaName+")");
							}else{
								cont = context.getString(R.string.area_in_alarm_content_, deviceName,dateTime,"("+areaName+")");
							}
						}
						else if("2".equals(areaActionState)){
							alarmName = areaName+context.getString(R.string.area_out_alarm);
							if(isHaveAddress){
								cont = context.getString(R.string.area_out_alarm_content, deviceName,dateTime,"("+areaName+")",crrAddress);
							}else if(isHaveLatLng){
								cont = context.getString(R.string.area_out_alarm_content_1, deviceName,dateTime,"("+areaName+")");
							}else{
								cont = context.getString(R.string.area_out_alarm_content_, deviceName,dateTime,"("+areaName+")");
							}
						}
						
						
						myView.alarm_type.setText(alarmName);
						break;
						
					// low battery
					case 11:
						alarmName = context.getString(R.string.low_alarm);
						
						String low_power_15 = context.getString(R.string.low_power_15);
						String low_power_25 = context.getString(R.string.low_power_25);
						
						// Power is compared against localized resource strings. A value matching
						// neither the 15% nor the 25% string is reported as 25%.
						if(low_power_15.equals(power)){
							if(isHaveAddress){
								cont = context.getString(R.string.low_alarm_content, deviceName,"15%",crrAddress);
							}else if(isHaveLatLng){
								cont = context.getString(R.string.low_alarm_content_1, deviceName,"15%");
							}else{
								cont = context.getString(R.string.low_alarm_content_, deviceName,"15%");
							}
							
						}else if(low_power_25.equals(power)){
							if(isHaveAddress){
								cont = context.getString(R.string.low_alarm_content, deviceName,"25%",crrAddress);
							}else if(isHaveLatLng){
								cont = context.getString(R.string.low_alarm_content_1, deviceName,"25%");
							}else{
								cont = context.getString(R.string.low_alarm_content_, deviceName,"25%");
							}
						}else{
							if(isHaveAddress){
								cont = context.getString(R.string.low_alarm_content, deviceName,"25%",crrAddress);
							}else if(isHaveLatLng){
								cont = context.getString(R.string.low_alarm_content_1, deviceName,"25%");
							}else{
								cont = context.getString(R.string.low_alarm_content_, deviceName,"25%");
							}
						}
						
						myView.alarm_type.setText(alarmName);
						
						break;
					// SOS
					case 12:
						
						alarmName = context.getString(R.string.sos_alarm);
						
						if(isHaveAddress){
							cont = context.getString(R.string.sos_alarm_content, deviceName,dateTime,crrAddress);
						}else if(isHaveLatLng){
							cont = context.getString(R.string.sos_alarm_content_1, deviceName,dateTime);
						}else{
							cont = context.getString(R.string.sos_alarm_content_, deviceName,dateTime);
						}
						
						myView.alarm_type.setText(alarmName);
						break;
					default:
						break;
					}
					
				}
				
				// cont stays empty for unhandled or non-numeric types, and is set on every pass so
				// recycled rows never keep old text.
				myView.content.setText(cont);
			}
		}

		return convertView;
	}

	/**
	 * Holds the views looked up once per inflated row and is stored as the row's tag.
	 */
	class MyView {
		TextView item_device_alias;
		TextView alarm_type;
		TextView item_time;
		TextView device_type;
		CheckBox item_checkbox;
		TextView content;
	}

}
