/*
 * Shows the signed-in account's thermometer users in a list and lets the user add, rename and
 * delete them through the server. initData asks UserListManager for the users, and a handler
 * message then builds the adapter and its click and delete listeners on the main thread. Adding or
 * renaming goes through a shared name dialog and SaveAsyncTask; deleting goes through a
 * confirmation prompt, doOperationDialog and DeleteAsyncTask. Both tasks run on mWeCareApp.exec,
 * change the shared list on the UI thread, and keep the stored selected user id and name in
 * SetupData in step. The position field carries the row picked for deletion from the delete
 * listener to doOperationDialog.
 */
package com.gartevan.wecare.activity.thermometer;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.adpater.ThermometerUserAdapter;
import com.gartevan.wecare.model.ThermometerUserBean;
import com.gartevan.wecare.utils.AppUtils;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.SetupData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThermometerUserEditActivity extends WeCareActivity implements View.OnClickListener {

	private static final String TAG = ThermometerUserEditActivity.class.getSimpleName();

	private LinearLayout layout_add;
	private Button btn_back, btn_menu;
	private TextView tv_title;
	/**
	 * Rows shown by the adapter. initData replaces this reference with the loaded list, and the
	 * tasks then change that same object in place, so the adapter sees their edits.
	 */
	private List<ThermometerUserBean> list = new ArrayList<ThermometerUserBean>();
	private ListView listView;
	private ThermometerUserAdapter adapter;
	private SetupData mSetupData;

	private Dialog dialog, dialog_name;
	/**
	 * Message codes for handler; only their distinctness matters.
	 */
	private final static int handler_load_fail = 12;
	private final static int handler_save_fail = 11;
	private final static int handler_delete_fail = 13;
	private final static int handler_save_success = 14;
	private final static int handler_delete_success = 15;
	private final static int handler_adapter_init = 16;
	/**
	 * Index into list of the row chosen for deletion. It is kept in a field because
	 * doOperationDialog reads the row from here rather than from a parameter.
	 */
	private int position;
	/**
	 * Account id read in initViews. It is sent as adultId in save requests and is the suffix of
	 * the SetupData keys for the stored user id and name.
	 */
	private String adult_id;

	/**
	 * Built as a field of the activity, so it handles messages on the thread that created the
	 * activity. Background tasks send codes here to show toasts and close dialogs.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case handler_save_fail:
					showToast(R.string.save_failure);
                    if (dialog_name != null && dialog_name.isShowing()){
                    }
                    break;
				case handler_load_fail:
					showToast(R.string.load_data_failure);
                    break;
				case handler_delete_fail:
					showToast(R.string.delete_fail);
                    break;
				case handler_save_success:
					showToast(R.string.save_success);
					dialogNameDismiss();
                    break;
				case handler_delete_success:
					showToast(R.string.delete);
					dialogNameDismiss();
                    break;
				// The adapter is created only once the list has arrived, so clicks and deletes
				// before then have nothing to act on.
				case handler_adapter_init: {
					adapter = new ThermometerUserAdapter(ThermometerUserEditActivity.this, list);
					listView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            // Passes type 1 or 0 from the row's deletable flag, so the confirm
                            // button takes the saveUser path and resends the row's current type,
                            // userId and createTime.
                            getNameDialog(list.get(position).getName(), list.get(position).getUserId(),
                                    list.get(position).getCreateTime(), list.get(position).isDeleteAble() ? 1 : 0);
                        }

                    });
                    adapter.setOnDeleteListener(new ThermometerUserAdapter.OnDeleteListener() {
                        @Override
                        public void onDelete(int position) {
                            // Rows that are not deletable ignore the delete request; no prompt is
                            // shown for them.
                            if (list.get(position).isDeleteAble()) {
                                ThermometerUserEditActivity.this.position = position;
                                showOperationRemindDialog(R.string.warm_prompt, getString(R.string.delete_info));
                            }
                        }
                    });
				}
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thermometer_user_edit_activity);
		initViews();
		initData();
	}

	private void initViews() {
		tv_title = (TextView) findViewById(R.id.textview_title);
		btn_back = (Button) findViewById(R.id.button_back);
		btn_menu = (Button) findViewById(R.id.button_menu);
		layout_add = (LinearLayout) findViewById(R.id.layout_add);
		listView = (ListView) findViewById(R.id.listView);

		layout_add.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_menu.setOnClickListener(this);

		btn_menu.setBackgroundResource(R.drawable.bg_null);
		btn_menu.setText(R.string.finish);
		btn_menu.setVisibility(View.INVISIBLE);
		btn_menu.setTextColor(getResources().getColor(R.color.white));

		// Without a stored user_id the activity closes. finish only schedules that, so onCreate
		// still goes on into initData.
		SharedPreferences sharedPreferences = getSharedPreferences(
				"ACCOUNT", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			adult_id = sharedPreferences.getString("user_id", null);
		}
		if (adult_id == null){
			Log.e(TAG, "sharedPreferences.getString(user_id)   is null");
			finish();
		}

	}

	private void initData() {
		tv_title.setText(R.string.thermometer_users_title);

		// The result is handed to handler so the adapter is built on the main thread. On error
		// nothing is done, and the list stays empty.
		UserListManager.instance().getUserList(this, new UserListManager.OnUserListListener() {
			@Override
			public void onResponse(List<ThermometerUserBean> mlist) {
				list = mlist;
				handler.sendEmptyMessage(handler_adapter_init);
			}

			@Override
			public void onErrorResponse(int error) {

			}
		});

		mSetupData = SetupData.getSetupData(this);
	}

	@Override
	public void doOperationDialog() {
		// A connected type of -1 means no network; the toast is shown and no request is sent. The
		// base doOperationDialog runs in both cases.
		if (HttpUtils.getConnectedType(getApplicationContext()) == -1) {
			showToast(R.string.network_unavailable);
		} else {
			try {
				JSONObject json = new JSONObject();
				// userId is sent as a string; DeleteAsyncTask parses it back with Integer.parseInt
				// to find the row to remove.
				json.put("userId",""	+ list.get(position).getUserId());
				dialog = getDialog(R.layout.progress, R.style.dialog, R.string.deleting);
				dialog.show();
				new DeleteAsyncTask(this).executeOnExecutor(mWeCareApp.exec, json);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		super.doOperationDialog();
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
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_back:
				finish();
				break;
			case R.id.button_menu:
				finish();
				break;
			case R.id.layout_add:
				// Caps the list at 10 users, counting rows that cannot be deleted.
				if (list.size() >= 10) {
					showToast(R.string.thermometer_users_max);
				} else {
					if (!HttpUtils.isNetworkConnected(this)) {
						showToast(R.string.network_unavailable);
					} else {
						// Type -1 marks a new user, so confirm calls addUser rather than saveUser.
						getNameDialog("", 0, 0, -1);
					}
				}
				break;
            default:
                break;
		}
	}

	private void dialogDismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	private void dialogNameDismiss() {
		if (dialog_name != null && dialog_name.isShowing()) {
			dialog_name.dismiss();
			dialog_name = null;
		}
	}

	/**
	 * Reuses one dialog_name for both adding and renaming. A negative type means add; any other
	 * type, together with userId and createTime, is carried into the save request.
	 */
	protected void getNameDialog(String name, int userId, long createTime, int type) {
		if (dialog_name != null && dialog_name.isShowing()) {
			dialog_name.dismiss();
			dialog_name = null;
		}

		// If inflate is null, no dialog is shown.
		if (inflate != null) {
			View v = inflate.inflate(R.layout.dialog_name, null);
			final EditText et_name = (EditText) v.findViewById(R.id.editText_name);

			dialog_name = new Dialog(this, R.style.dialog);

			et_name.setText(name);
			if (name != null && name.length() > 0) {
				et_name.setSelection(name.length());
			}

			dialog_name.setContentView(v);
			dialog_name.setCanceledOnTouchOutside(false);
			Window window = dialog_name.getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.gravity = Gravity.CENTER;
			// Moves the centred dialog up by a tenth of the screen height; with a height of 1920
			// the offset is -192 pixels.
			wl.y = -(mScreenHeight / 10);
			window.setAttributes(wl);

			Button btn_cancel = (Button) v.findViewById(R.id.cancel_btn);
			Button btn_confirm = (Button) v.findViewById(R.id.confirm_btn);

			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel only dismisses. dialog_name stays set, so the next getNameDialog
					// finds it not showing and replaces it.
					dialog_name.dismiss();
				}
			});

			btn_confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = et_name.getText().toString().trim();
					// The checks run in this order: length, then duplicate name, then network.
					// checkName also matches the row being edited, so confirming an unchanged name
					// such as "Tom" shows name_existes.
					if (!AppUtils.checkNameValid(ThermometerUserEditActivity.this, name)) {
						showToast(R.string.name_too_long);
					} else if (!checkName(name)) {
						showToast(R.string.name_existes);
					} else if (!HttpUtils.isNetworkConnected(ThermometerUserEditActivity.this)) {
						showToast(R.string.network_unavailable);
					} else {
						if (type < 0){
							addUser(name);
						}else{
							saveUser(name,userId,createTime,type);
						}
					}
				}
			});

			dialog_name.show();
		}
	}

	/**
	 * New users are sent with type 1, which marks them deletable when the response is turned into
	 * a bean.
	 */
	private void addUser(String name) {
		dialogDismiss();
		try {
			JSONObject json = new JSONObject();
			json.put("adultId", adult_id);
			json.put("name", name);
			json.put("type", 1);
			// Closes the name dialog before the progress dialog opens. Its dialog_name reference
			// stays set.
			if (dialog_name != null)
				dialog_name.cancel();
			dialogDismiss();
			dialog = getDialog(R.layout.progress, R.style.dialog, R.string.saving);
			dialog.show();
			new SaveAsyncTask(this).executeOnExecutor(mWeCareApp.exec, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Optional fields are left out when they are not positive: userId 0 or createTime 0 are
	 * omitted. Type 0 is kept, so rows that cannot be deleted stay that way.
	 */
	private void saveUser(String name, int userId, long createTime, int type){
		dialogDismiss();
		try {
			JSONObject json = new JSONObject();
			json.put("adultId", adult_id);
			json.put("name", name);
			if (type >= 0) {
				json.put("type", type);
			}
			if (userId > 0) {
				json.put("userId", userId);
			}
			if (createTime > 0){
				json.put("createTime", createTime);
			}
			if (dialog_name != null)
				dialog_name.cancel();
			dialogDismiss();
			dialog = getDialog(R.layout.progress, R.style.dialog, R.string.saving);
			dialog.show();
			new SaveAsyncTask(this).executeOnExecutor(mWeCareApp.exec, json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false on an exact, case-sensitive match with any listed name.
	 */
	private boolean checkName(String name) {
		boolean b = true;
		for (int i = 0; i < list.size(); i++) {
			if (name.equals(list.get(i).getName())) {
				b = false;
				break;
			}
		}
		return b;
	}

	/**
	 * Replaces the entry with the same userId at its old index, so a renamed row keeps its place.
	 * A user not yet listed, such as a newly added one, is appended at the end.
	 */
	private synchronized void updateBean(ThermometerUserBean bean){
		for(int i=0;i<list.size();i++){
			ThermometerUserBean item = list.get(i);
			if (item.getUserId() == bean.getUserId()){
				list.remove(i);
				list.add(i, bean);
				return;
			}
		}
		list.add(bean);
	}


	/**
	 * Rebuilds list in place from the server's data array. Rows that cannot be deleted come first
	 * and deletable rows follow, each group in server order. The task returns null, and
	 * onPostExecute only refreshes the adapter and closes the progress dialog.
	 */
	class FindAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {
		private Context mContext;

		public FindAsyncTask(Context mContent) {
			mContext = mContent;
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
			JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(mContext, UrlInterface.URL_THERMOMETER_FIND_USER, params[0]);
            try {
                if (result != null && result.getInt("state") == 0) {
                    JSONArray jarray = result.getJSONArray("data");
                    ThermometerUserBean user = null;
					list.clear();
					List<ThermometerUserBean> defaultList = new ArrayList<ThermometerUserBean>();
                    for (int i = 0; i < jarray.length(); i++) {
                        try{
                            JSONObject obj = jarray.getJSONObject(i);
                            user = new ThermometerUserBean();
                            user.setAdultid(obj.getInt("adultId"));
                            user.setName(obj.getString("name"));
                            user.setUserId(obj.getInt("userId"));
                            if (obj.has("type")) {
                                // Type 1 means deletable; any other value means not deletable.
                                user.setDeleteAble(obj.getInt("type") == 1 ? true : false);
                            }
							if (obj.has("createTime")){
								user.setCreateTime(obj.getLong("createTime"));
							}else{
                                // An entry without createTime is marked deletable, whatever its
                                // type said.
                                user.setDeleteAble(true);
                            }
							if (user.isDeleteAble()){
								defaultList.add(user);
							}else{
								list.add(user);
							}
                        }catch(JSONException e){
                            e.printStackTrace();
                            // An entry that fails partway is still added as deletable, with only
                            // the fields read before the error.
                            user.setDeleteAble(true);
							defaultList.add(user);
                            Log.e("tag", "data is Error : adultId=" + user.getAdultid() + "  userId=" + user.getUserId() + "  name=" + user.getName());
                        }
                    }
					list.addAll(defaultList);
                } else {
                    handler.sendEmptyMessage(handler_load_fail);
                }
            } catch (Exception e1) {
                handler.sendEmptyMessage(handler_load_fail);
                e1.printStackTrace();
            }
            return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			dialogDismiss();
			super.onPostExecute(result);
		}
	}

	/**
	 * Sends the delete request built in doOperationDialog. On state 0 the row is removed, and if
	 * it was the stored selected user, that selection is cleared. Any other outcome, including an
	 * exception, sends handler_delete_fail.
	 */
	class DeleteAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {
		private Context mContext;

		public DeleteAsyncTask(Context mContent) {
			mContext = mContent;
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
            JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(mContext, UrlInterface.URL_THERMOMETER_DELETE_USER, params[0]);
            try {
                if (result != null && result.getInt("state") == 0) {
                    final int deleteUserId = Integer.parseInt(params[0].getString("userId"));
					// the list on screen changes on the UI thread only, told at once
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							for(int i=0;i<list.size();i++){
								if (list.get(i).getUserId() == deleteUserId){
									list.remove(i);
									break;
								}
							}
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					});
                    // The stored id is a string, so it is compared with the id turned to text: a
                    // stored "37" matches userId 37.
                    String saveUserId = mSetupData.read("thermometer_userId_" + adult_id);
                    if (saveUserId.equals("" + deleteUserId)) {
                        // Tells other receivers that the selected user is gone, then clears the
                        // stored id and name for this account.
                        Intent intent = new Intent("thermometer_user_delete_actoin");
                        intent.putExtra("userId", "" + deleteUserId);
                        sendBroadcast(intent);
                        mSetupData.save("thermometer_userId_"+adult_id, "");
                        mSetupData.save("thermometer_userName_"+adult_id, "");
                    }
                } else {
                    handler.sendEmptyMessage(handler_delete_fail);
                }
            } catch (Exception e1) {
                handler.sendEmptyMessage(handler_delete_fail);
                e1.printStackTrace();
            }
            return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			dialogDismiss();
			super.onPostExecute(result);
		}
	}

	/**
	 * On state 0 it builds a bean from the request (adultId, name, type) and the response (userId,
	 * createTime). The UI-thread update of list is posted before the success message, which then
	 * closes the name dialog.
	 */
	class SaveAsyncTask extends AsyncTask<JSONObject, Integer, JSONObject> {
		private Context mContext;

		public SaveAsyncTask(Context mContent) {
			mContext = mContent;
		}

		@Override
		protected JSONObject doInBackground(JSONObject... params) {
            JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(mContext, UrlInterface.URL_THERMOMETER_SAVE_USER, params[0]);
            try {
                if (result != null && result.getInt("state") == 0) {
                    final ThermometerUserBean bean = new ThermometerUserBean();
					// getInt converts the adult_id string put by addUser or saveUser. A
					// non-numeric id throws and is reported as a save failure.
					bean.setAdultid(params[0].getInt("adultId"));
					bean.setName(params[0].getString("name"));
					bean.setUserId(result.getInt("userId"));
					if (result.has("createTime")){
						bean.setCreateTime(result.getLong("createTime"));
					}
					// Without type in the request, the bean keeps its default deletable flag.
					if (params[0].has("type")) {
						bean.setDeleteAble(params[0].getInt("type") == 1 ? true : false);
					}
					String saveUserId = mSetupData.read("thermometer_userId_" + adult_id);
					// If the saved user is the stored selected one, its stored name follows the
					// rename.
					if (saveUserId.equals("" + bean.getUserId())){
						mSetupData.save("thermometer_userName_"+adult_id, bean.getName());
					}
					// the list on screen changes on the UI thread only, told at once
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateBean(bean);
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					});
                    handler.sendEmptyMessage(handler_save_success);
                } else {
                    handler.sendEmptyMessage(handler_save_fail);
                }
            } catch (Exception e1) {
                handler.sendEmptyMessage(handler_save_fail);
                e1.printStackTrace();
            }
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Runs after the posted list update; it also closes the progress dialog whether the
			// save succeeded or not.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			dialogDismiss();
			super.onPostExecute(result);
		}
	}
}
