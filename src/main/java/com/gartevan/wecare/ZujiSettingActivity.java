package com.gartevan.wecare;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.Toast;

import com.gartevan.wecare.db.RecordStore;
import com.gartevan.wecare.db.SqliteRecordStore;
import com.gartevan.wecare.model.ChildInfo;
import com.gartevan.wecare.model.OperateRecord;
import com.gartevan.wecare.model.OperateType;
import com.gartevan.wecare.util.NetworkUtil;
import com.gartevan.wecare.view.PreferenceHead;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen for six per-child switches. Each change is sent to the server with accept_state
 * "1" for on and "2" for off. On create, the switch states are restored from the locally stored
 * records.
 */
public class ZujiSettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener{
	private PreferenceHead head;
	private CheckBoxPreference guijiSwitch;
	private CheckBoxPreference lutuSwitch;
	private CheckBoxPreference jiankongSwitch;
	private CheckBoxPreference smsSwitch;
	private CheckBoxPreference toSchoolSwitch;
	private CheckBoxPreference leaveSchoolSwitch;
	RecordStore recordStore;
	
	SharedPreferences preferences = null;
	private String childId=null;
	private String adultId=null;	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// finish() is called after super.onBackPressed(), so the screen is closed either way.
		finish();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This local hides the field of the same name, so the field is not set here. Only adultId
		// is read from it.
		SharedPreferences preferences = ((WeCareApp) getApplication()).account_sharedPreferences;
		if(preferences!=null){
			// If there are no account preferences, adultId stays null and onPreferenceChange sends
			// nothing.
			adultId= preferences.getString("user_id", null);
		}
		ChildInfo ChildInfo = ((WeCareApp) getApplication()).getCurrentChild();
		if (null != ChildInfo) {
			childId = String.valueOf(ChildInfo.getId());
		}
		// The XML must be inflated before findPreference. Each cast below expects that key to
		// exist in zuji_preferences as a CheckBoxPreference.
		addPreferencesFromResource(R.xml.zuji_preferences);
		setContentView(R.layout.zuji_setting);
		head=(PreferenceHead)findPreference("preference_head");
		guijiSwitch = (CheckBoxPreference) findPreference("guiji_switch");
		lutuSwitch = (CheckBoxPreference) findPreference("lutu_switch");
		jiankongSwitch = (CheckBoxPreference) findPreference("jiankong_switch");
		smsSwitch = (CheckBoxPreference) findPreference("sms_switch");
		toSchoolSwitch = (CheckBoxPreference) findPreference("to_school_switch");
		leaveSchoolSwitch = (CheckBoxPreference) findPreference("leave_school_switch");
		
		guijiSwitch.setOnPreferenceChangeListener(this);
		lutuSwitch.setOnPreferenceChangeListener(this);
		jiankongSwitch.setOnPreferenceChangeListener(this);
		smsSwitch.setOnPreferenceChangeListener(this);
		toSchoolSwitch.setOnPreferenceChangeListener(this);
		leaveSchoolSwitch.setOnPreferenceChangeListener(this);
		 
		head.setHeadTitle(getResources().getString(R.string.setting_zuji));
		head.setHeadClickListener(new HeadClickListener(this));
		// Restore the switch states from the locally stored records
		if (recordStore == null&&childId!=null) {
			recordStore = new SqliteRecordStore(getApplicationContext());
			// The store is created here only when a child is known. onPreferenceChange reuses it
			// instead of opening another.
			List<OperateRecord> list = recordStore.queryByChildId(childId);
			if(list!=null&&list.size()>0){
				for (OperateRecord record : list) {
					String key = record.getOperateType();
					String value = record.getAcceptState();
					// Records are applied in list order, so a later record of the same type
					// overrides an earlier one. A state other than "1" or "2" leaves the XML
					// default.
					if (OperateType.GUIJI.equals(key)) {
						if (value.equals("1")) {
							guijiSwitch.setChecked(true);
						} else if (value.equals("2")) {
							guijiSwitch.setChecked(false);
						}
					}
					if (OperateType.LUTU.equals(key)) {
						if (value.equals("1")) {
							lutuSwitch.setChecked(true);
						} else if (value.equals("2")) {
							lutuSwitch.setChecked(false);
						}
					}
					if (OperateType.JIANKONG.equals(key)) {
						if (value.equals("1")) {
							jiankongSwitch.setChecked(true);
						} else if (value.equals("2")) {
							jiankongSwitch.setChecked(false);
						}
					}
					if (OperateType.TO_SCHOOL.equals(key)) {
						if (value.equals("1")) {
							toSchoolSwitch.setChecked(true);
						} else if (value.equals("2")) {
							toSchoolSwitch.setChecked(false);
						}
					}
					if (OperateType.LEAVE_SCHOOL.equals(key)) {
						if (value.equals("1")) {
							leaveSchoolSwitch.setChecked(true);
						} else if (value.equals("2")) {
							leaveSchoolSwitch.setChecked(false);
						}
					}
					if (OperateType.SMS.equals(key)) {
						if (value.equals("1")) {
							smsSwitch.setChecked(true);
						} else if (value.equals("2")) {
							smsSwitch.setChecked(false);
						}
					}
				}
			}
		}
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with MobclickAgent.onResume in onResume so the analytics session is closed.
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Log.e("tag", "key= " + preference.getKey() + " newValue="
				+ newValue);
		// Without both ids no request is built. The method still returns true, so the checkbox
		// toggles anyway.
		if(adultId!=null&&childId!=null){
			if (recordStore == null) {
				recordStore = new SqliteRecordStore(getApplicationContext());
			}
			JSONObject object = new JSONObject();
			try {
				object.put("adult_id", adultId);
				object.put("child_id", childId);				
				// A CheckBoxPreference delivers its new value as a Boolean.
				boolean b = ((Boolean)newValue).booleanValue();
				if (b) {
					object.put("accept_state", "1");
				} else {
					object.put("accept_state", "2");
				}
				// A network type of -1 is treated as offline. Only a toast is shown and nothing is
				// queued.
				if (NetworkUtil.getNetworkType(getApplicationContext()) != -1) {
					if ("guiji_switch".equals(preference.getKey())) {
						object.put("operate_type", OperateType.GUIJI);
						new AcceptStateTask(this,guijiSwitch).execute(object);
					} else if ("lutu_switch".equals(preference.getKey())) {
						object.put("operate_type", OperateType.LUTU);
						new AcceptStateTask(this,lutuSwitch).execute(object);
					} else if ("jiankong_switch".equals(preference.getKey())) {
						object.put("operate_type", OperateType.JIANKONG);
						new AcceptStateTask(this,jiankongSwitch).execute(object);
					} else if ("to_school_switch".equals(preference.getKey())) {
						object.put("operate_type", OperateType.TO_SCHOOL);
						new AcceptStateTask(this,toSchoolSwitch).execute(object);
					} else if ("leave_school_switch".equals(preference.getKey())) {
						object.put("operate_type", OperateType.LEAVE_SCHOOL);
						new AcceptStateTask(this,leaveSchoolSwitch).execute(object);
					} else if ("sms_switch".equals(preference.getKey())) {
						object.put("operate_type", OperateType.SMS);
						new AcceptStateTask(this,smsSwitch).execute(object);
					}
				} else {
					Toast.makeText(this.getApplicationContext(),
							getString(R.string.network_exception),
							Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		// Returning true lets the checkbox take the new value right away, before any server answer
		// and even when offline.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
