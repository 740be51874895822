/*
 * Lets the user create a new monitored area for the current terminal, or edit an existing one,
 * then saves it to the server and a local database. onCreate fills the form from an "area" extra
 * when both "index" and "operation" extras are present, which switches the screen into update
 * mode. Coordinates and radius come back from BaseMapActivity through onActivityResult, and the
 * alarm mode comes from the radio group. On save, onClick checks the form and builds a JSON
 * object, and MyAsyncTask posts it and stores the result locally. Progress and results go through
 * mHandler messages to doMessage, which broadcasts the saved area and closes the screen.
 */
package com.gartevan.wecare.map;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.database.SQLAreaImpl;
import com.gartevan.wecare.model.Area;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.ToastUtil;
import com.gartevan.wecare.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class AddQuYuActivity extends WeCareActivity implements
		View.OnClickListener, RadioGroup.OnCheckedChangeListener {

	ImageButton back;
	TextView title;
	Button get_longitude_latitude, get_radius, save;
	EditText area_name_value;
	/**
	 * Text of the checked radio button, or null until one is checked; save maps it to
	 * supervise_type "1", "2" or "3".
	 */
	String area_monitoring = null;
	TextView longitude_latitude_value;
	EditText area_radius_value;
	RadioGroup monitoring_radioGroup;
	RadioButton in_area, out_area, all_area;
	private Area area = null;
	/**
	 * Coordinate text in the same "first,second" order that is shown in longitude_latitude_value;
	 * checkEdit and the radius picker read this field, not the label.
	 */
	String longitude_latitude = null;
	int radius = 0;
	private Terminal terminal = null;
	/**
	 * Both stay -1 unless the launching intent supplies them; update mode needs both set and a
	 * numeric area_id, and every add/update branch below repeats that test.
	 */
	private int update_index = -1;
	private int operation = -1;

	/**
	 * Allowed radius range in metres, checked on save: "3000" or "200" shows toast_radius_info and
	 * nothing is sent.
	 */
	public static final int circle_min = 500;
	public static final int circle_max = 2500;
	String toast_radius_info;
	private String area_id = null;
	private Dialog dialog = null;
	/**
	 * Message codes for doMessage: what_2 shows the progress dialog and what_3 carries the saved
	 * Area or null.
	 */
	private final int what_2 = 2;
	private final int what_3 = 3;

	String save_title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_quyu);

		inflate = LayoutInflater.from(this);
		terminal = mWeCareApp.getTerminal();

		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);

		get_longitude_latitude = (Button) findViewById(R.id.get_longitude_latitude);
		get_radius = (Button) findViewById(R.id.get_radius);
		area_name_value = (EditText) findViewById(R.id.area_name_value);
		longitude_latitude_value = (TextView) findViewById(R.id.longitude_latitude_value);
		area_radius_value = (EditText) findViewById(R.id.area_radius_value);
		monitoring_radioGroup = (RadioGroup) findViewById(R.id.monitoring_radioGroup);
		in_area = (RadioButton) findViewById(R.id.in_area);
		out_area = (RadioButton) findViewById(R.id.out_area);
		all_area = (RadioButton) findViewById(R.id.all_area);
		save = (Button) findViewById(R.id.save);

		monitoring_radioGroup.setOnCheckedChangeListener(this);
		back.setOnClickListener(this);
		save.setOnClickListener(this);
		get_longitude_latitude.setOnClickListener(this);
		get_radius.setOnClickListener(this);

		toast_radius_info = String.format(
				getString(R.string.location_radius_info), circle_min,
				circle_max);
		Intent intent = getIntent();
		if (intent != null) {
			update_index = intent.getIntExtra("index", -1);
			operation = intent.getIntExtra("operation", -1);
			if (update_index != -1 && operation != -1) {
				area = (Area) intent.getSerializableExtra("area");
				if (area != null) {
					String area_is_school = area.getArea_is_school();
					// "1" marks a school area, whose name is locked; "2" leaves it editable,
					// matching the is_school value that save sends.
					if ("1".equals(area_is_school)) {
						area_name_value.setEnabled(false);
					} else if ("2".equals(area_is_school)) {
						area_name_value.setEnabled(true);
					}
					area_id = area.getArea_id();
					title.setText(R.string.update_quyu);
					area_name_value.setText(area.getArea_name());
					longitude_latitude_value.setText(area
							.getArea_longitude_latitude());
					longitude_latitude = area.getArea_longitude_latitude();
					area_radius_value.setText(area.getArea_radius());
					// Keeps the stored radius so the radius picker can start from it.
					radius = Integer.parseInt(area.getArea_radius());
					// The stored supervise type is compared with the in_area/out_area/all_area
					// strings to preselect a button; the listener is already registered, so this
					// also sets area_monitoring.
					if (getResources().getString(R.string.in_area).equals(
							area.getArea_supervise_type())) {
						in_area.setChecked(true);
					} else if (getResources().getString(R.string.out_area)
							.equals(area.getArea_supervise_type())) {
						out_area.setChecked(true);
					} else if (getResources().getString(R.string.all_area)
							.equals(area.getArea_supervise_type())) {
						all_area.setChecked(true);
					}
				}

			}

		}
		// Seeds area_monitoring from a button the layout may have pre-checked, which fires no
		// change event; with none checked the id is -1 and the field stays null.
		initRadioGroup(monitoring_radioGroup.getCheckedRadioButtonId());
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View view) {
		// Only the two map-picker cases use this intent; the title extra tells BaseMapActivity
		// which value to return.
		Intent intent = new Intent(this, BaseMapActivity.class);
		switch (view.getId()) {
			case R.id.back:
				MobclickAgent.onEvent(this,
						getString(R.string.AddQuYuActivity_back));
				finish();
				overridePendingTransition(R.anim.invariant_anim,
						R.anim.outdowntoup);
				break;
			case R.id.save:
				MobclickAgent.onEvent(this,
						getString(R.string.AddQuYuActivity_save));
				Tools.closeBoard(this);
				if (checkEdit()) {
					JSONObject json = new JSONObject();
					try {
						// The label is split on the comma, so the first part is sent as latitude
						// and the second as longitude.
						String[] longitudelatitudes = longitude_latitude_value.getText()
								.toString().split(",");
						if (terminal != null) {
							String areaName = area_name_value.getText().toString();
							// area_id is sent only in update mode, which makes the server call
							// below choose the modify endpoint.
							if (update_index != -1 && operation != -1
									&& Tools.isNumeric(area_id)) {
								json.put("area_id", area_id);
							}
							json.put("child_id", terminal.getTerminal_id() + "");
							json.put("area_name", areaName);
							json.put("latitude", longitudelatitudes[0]);
							json.put("longitude", longitudelatitudes[1]);
							// Radius is parsed again here because checkEdit only rejects empty or
							// zero values; non-numeric text becomes 0.
							String radius = area_radius_value.getText().toString().trim();
							int radiuss = 0;
							if (Tools.isNumeric(radius)) {
								radiuss = Integer.parseInt(radius);
							}
							if (radiuss >= circle_min && radiuss <= circle_max) {
								json.put("area_radius", String.valueOf(radiuss));
							} else {
								ToastUtil.show(this, toast_radius_info);
								// Leaves the switch, so an out-of-range radius aborts the save
								// after the toast.
								break;
							}
							// An area named exactly like the school string is sent as a school
							// area ("1"); any other name is sent as "2".
							if (getResources().getString(R.string.school).equals(
									areaName)) {
								json.put("is_school", "1");
							} else {
								json.put("is_school", "2");
							}
							if (getResources().getString(R.string.in_area_text)
									.equals(area_monitoring)) {
								json.put("supervise_type", "1");
							} else if (getResources().getString(
									R.string.out_area_text).equals(
									area_monitoring)) {
								json.put("supervise_type", "2");
							} else if (getResources().getString(
									R.string.all_area_text).equals(
									area_monitoring)) {
								json.put("supervise_type", "3");
							}
							// A connection type of -1 means no network, so the task is not
							// started.
							if (HttpUtils.getConnectedType(getApplicationContext()) != -1) {
								new MyAsyncTask().executeOnExecutor(mWeCareApp.exec, json);
							} else {
								Toast.makeText(getApplicationContext(),getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
							}
						}else {
							Toast.makeText(this, R.string.quyu_hint, Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Log.e("tag", "JSON格式不正确", e);
					}

				}
				break;
			case R.id.get_longitude_latitude:
				MobclickAgent.onEvent(this,
						getString(R.string.AddQuYuActivity_get_longitude_latitude));
				intent.putExtra("title", getResources().getString(
						R.string.get_longitude_latitude));
				// Request codes 1 (coordinates) and 2 (radius) must match the cases in
				// onActivityResult.
				startActivityForResult(intent, 1);
				overridePendingTransition(R.anim.inuptodown,
						R.anim.invariant_anim);
				break;
			case R.id.get_radius:
				MobclickAgent.onEvent(this,
						getString(R.string.AddQuYuActivity_get_radius));
				// A radius can only be picked around a centre, so a coordinate string of four
				// characters or fewer is refused.
				if (longitude_latitude != null && longitude_latitude.length() > 4) {
					intent.putExtra("title",
							getResources().getString(R.string.get_radius));
					intent.putExtra("longitude_latitude", longitude_latitude);
					intent.putExtra("radius", radius);
					startActivityForResult(intent, 2);
					overridePendingTransition(R.anim.inuptodown,
							R.anim.invariant_anim);
				} else {
					Toast.makeText(this, R.string.get_lntlat_hint,
							Toast.LENGTH_LONG).show();
				}
				break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 1:
					// The field is overwritten before the empty check, so an empty reply leaves
					// the label unchanged but clears the field, which checkEdit then rejects.
					longitude_latitude = data
							.getStringExtra("longitude_latitude");
					if (longitude_latitude == null || "".equals(longitude_latitude)) {
						break;
					}
					longitude_latitude_value.setText(longitude_latitude);
					break;
				case 2:
					// A reply of 0 leaves the text box as it was, though the field itself becomes
					// 0.
					radius = data.getIntExtra("radius", 0);
					if (radius != 0) {
						area_radius_value.setText(radius + "");
					}
					break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Checks the form in a fixed order (coordinates, radius, name, alarm mode) and toasts only the
	 * first problem. Example: radius "abc" fails isNumeric, parses as 0, and shows the second
	 * radius hint. Returns true only when all checks pass.
	 */
	private boolean checkEdit() {
		boolean flag = false;
		String radius = area_radius_value.getText().toString().trim();
		int radiuss = 0;
		if (Tools.isNumeric(radius)) {
			radiuss = Integer.parseInt(radius);
		}
		if (longitude_latitude == null || longitude_latitude.equals("")) {
			Toast.makeText(this, R.string.area_lntlat_verify_hint,
					Toast.LENGTH_SHORT).show();
		} else if (radius == null || "".equals(radius) || radiuss == 0) {
			if(radius == null || "".equals(radius)){
				Toast.makeText(this, R.string.area_radius_verify_hint,
						Toast.LENGTH_SHORT).show();
			}else if(radiuss ==0){
				Toast.makeText(this, R.string.area_radius_verify_hint_,
						Toast.LENGTH_SHORT).show();
			}
		} else if (area_name_value.getText().toString().trim().equals("")) {
			Toast.makeText(this, R.string.area_name_verify_hint,
					Toast.LENGTH_SHORT).show();
		} else if (area_monitoring == null) {
			Toast.makeText(this, R.string.area_alarm_mode_verify_hint,
					Toast.LENGTH_SHORT).show();
		} else {
			flag = true;
		}
		return flag;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		initRadioGroup(checkedId);
	}

	/**
	 * Maps a checked id to its button text; ids that match none of the three buttons leave
	 * area_monitoring unchanged.
	 */
	private void initRadioGroup(int checkedId) {
		switch (checkedId) {
			case R.id.in_area:
				area_monitoring = "" + in_area.getText();
				Log.e("tag", "group= " + in_area.getText());
				break;
			case R.id.out_area:
				area_monitoring = "" + out_area.getText();
				Log.e("tag", "group= " + out_area.getText());
				break;
			case R.id.all_area:
				area_monitoring = "" + all_area.getText();
				Log.e("tag", "group= " + all_area.getText());
				break;
		}
	}

	/**
	 * Runs on mWeCareApp.exec with the JSON from onClick and returns the saved Area, or null if
	 * the server or the database step fails.
	 */
	class MyAsyncTask extends AsyncTask<JSONObject, Integer, Area> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Shows the saving dialog through the handler before the background work starts.
			Message msg = new Message();
			msg.what = what_2;
			mHandler.sendMessage(msg);
		}

		@Override
		protected Area doInBackground(JSONObject... params) {
			SQLAreaImpl mSQLAreaImpl = new SQLAreaImpl(getApplicationContext());
			String latitude = params[0].optString("latitude");
			String longitude = params[0].optString("longitude");
			// Builds the local copy from the same JSON that is posted, rejoining latitude and
			// longitude in the label's order; onoff is always "1".
			Area area = new Area();
			area.setArea_name(params[0].optString("area_name"));
			area.setArea_longitude_latitude(latitude + "," + longitude);
			area.setArea_radius(params[0].optString("area_radius"));
			area.setArea_is_school(params[0].optString("is_school"));
			area.setArea_supervise_type(params[0].optString("supervise_type"));
			area.setOnoff("1");
			area.setChild_id(params[0].optString("child_id"));
			JSONObject result = null;
			// Same mode test as in onClick, so adds go to URL_ADDAREASUPERVISE and edits to
			// URL_MODIFYAREASUPERVISE.
			if (update_index == -1 || operation == -1
					|| !Tools.isNumeric(area_id)) {
				result = HttpUtils.postUrlEncodedFormEntityJson(
						getApplicationContext(),
						UrlInterface.URL_ADDAREASUPERVISE, params[0]);
			} else {
				String new_area_id = params[0].optString("area_id");
				if (Tools.isNumeric(new_area_id)) {
					area.setArea_id(new_area_id);
				}
				result = HttpUtils.postUrlEncodedFormEntityJson(
						getApplicationContext(),
						UrlInterface.URL_MODIFYAREASUPERVISE, params[0]);
			}

			Log.i("tag", "result= " + result + " --ddddddddddddddddd--");
			if (result != null) {
				String state = result.optString("state");
				// A state of "0" means the server accepted the request; any other state, or a null
				// response, ends with null.
				if ("0".equals(state)) {
					if (update_index == -1 || operation == -1
							|| !Tools.isNumeric(area_id)) {
						// For a new area, the id comes from the server reply, and the local row is
						// added only when that id is numeric.
						if (Tools.isNumeric(result.optString("area_id"))) {
							area.setArea_id(result.optString("area_id"));
						}
						// add returns -1 when the insert fails, and updata returns 0 when no row
						// changed; either case yields null.
						if (mSQLAreaImpl.add(area) != -1) {
							return area;
						} else {
							Log.e("tag", "添加区域到本地数据库异常");
						}
					} else {
						int flag = mSQLAreaImpl.updata(area);
						if (flag != 0) {
							return area;
						} else {
							Log.e("tag", "更新区域到本地数据库异常");
						}
					}
				} else {
					Log.e("tag", "添加或者修改区域服务器数据异常   msg="
							+ result.optString("msg"));
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Area result) {
			super.onPostExecute(result);
			Log.i("tag", "result= " + result + " ----");
			// Passes the result, which may be null, to doMessage as what_3.
			mHandler.sendMessage(mHandler.obtainMessage(what_3, result));
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Adds the same slide-out animation that the back button uses.
		finish();
		overridePendingTransition(R.anim.invariant_anim,
				R.anim.outdowntoup);
	}

	@Override
	public void doMessage(Message msg) {
		switch (msg.what) {
			case what_2:
				// The dialog is created lazily and set to null on what_3, so each save gets a new
				// one.
				if(dialog == null){
					dialog = getDialog(R.layout.progress, R.style.dialog, R.string.saving);
				}
				if(dialog != null){
					dialog.show();
				}
				break;
			case what_3:
				if(dialog != null){
					dialog.cancel();
					dialog = null;
				}
				Area result = (Area) msg.obj;
				if (result != null) {
					// Notifies listeners of the AreaManage action: operation 1 with the new area,
					// or 3 with the area and its list index for an update.
					Intent mIntent = new Intent();
					mIntent.setAction("com.gartevan.wecare.action.AreaManage");
					mIntent.putExtra("area", result);
					if (update_index == -1 || operation == -1
							|| !Tools.isNumeric(area_id)) {
						mIntent.putExtra("operation", 1);
					} else {
						mIntent.putExtra("operation", 3);
						mIntent.putExtra("index", update_index);
					}
					sendBroadcast(mIntent);
					finish();
					overridePendingTransition(R.anim.invariant_anim,
							R.anim.outdowntoup);
				} else {
					if (update_index == -1 || operation == -1
							|| !Tools.isNumeric(area_id)) {
						Toast.makeText(getApplicationContext(),
								R.string.add_area_succeed_hint,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(),
								R.string.update_area_failed_hint,
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
		}
	}

}
