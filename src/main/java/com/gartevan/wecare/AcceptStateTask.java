package com.gartevan.wecare;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.CheckBoxPreference;
import android.widget.Toast;

import com.gartevan.wecare.db.SqliteRecordStore;
import com.gartevan.wecare.model.OperateRecord;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.UrlInterface;

import org.json.JSONObject;

/**
 * Sends one footprint notice switch ({adult_id, child_id, operate_type, accept_state}) to the server and keeps it
 * for the child when the server takes it; otherwise the switch goes back and a failure is shown.
 */
public class AcceptStateTask extends AsyncTask<JSONObject, Integer, Boolean> {
	private final Context context;
	private final CheckBoxPreference preference;
	private String acceptState;

	public AcceptStateTask(Context context, CheckBoxPreference preference) {
		this.context = context.getApplicationContext();
		this.preference = preference;
	}

	@Override
	protected Boolean doInBackground(JSONObject... params) {
		acceptState = params[0].optString("accept_state");
		JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(context, UrlInterface.URL_CLIENT_SWITCH, params[0]);
		if (result == null || result.optInt("state", -1) != 0) {
			return false;
		}
		SqliteRecordStore store = new SqliteRecordStore(context);
		OperateRecord record = new OperateRecord();
		record.setChild_id(params[0].optString("child_id"));
		record.setAttribute(params[0].optString("operate_type"));
		record.setAttribute_value(acceptState);
		return store.updata(record) != 0 || store.add(record) != -1;
	}

	@Override
	protected void onPostExecute(Boolean saved) {
		if (!saved) {
			preference.setChecked(!"1".equals(acceptState));
			Toast.makeText(context, R.string.save_failure, Toast.LENGTH_SHORT).show();
		}
	}
}
