/*
 * Shows and manages the SOS entries of the current terminal, where each row has a name, an on/off
 * checkbox and a delete button. Entries are read from the local SOS table first, and fetched from
 * the server only when that table has none for the child id; server results are stored locally and
 * then shown. Delete and switch actions are posted to the server, and after the server confirms,
 * the local table is changed and the list is reloaded from it. Adding and editing happen in
 * SOSAddActivity, and this screen listens for the SOS broadcast action to reload from the database
 * (operations 1 and 3) or to toast a message (operation 5).
 */
package com.gartevan.wecare.alarm;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.database.SQlSOS_1Impl;
import com.gartevan.wecare.model.SOS_1;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.Tools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SOSSettingActivity_1 extends WeCareActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	/**
	 * Runs on the main thread, so it can touch the adapter directly. Operations 1 and 3 match the
	 * values this screen puts on its add and edit intents, and both reload from the local table. A
	 * null or empty result leaves the shown list as it was. Operation 5 is also sent by
	 * InitSOSAsyncTask to report load errors as a toast.
	 */
	private BroadcastReceiver updateReciever = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.gartevan.wecare.action.SOS".equals(action)) {
				int operation = intent.getIntExtra("operation", -1);
				switch (operation) {
				case 1:
					List<SOS_1> list = getSOSList(child_id);
					if (list != null && list.size() > 0) {
						if (mSOSAdpater != null) {
							mSOSList.clear();
							mSOSList = list;
							mSOSAdpater.list = mSOSList;
							mSOSAdpater.notifyDataSetChanged();
						}
					}
					break;
				case 3:
					List<SOS_1> mSOS_1s = getSOSList(child_id);
					if (mSOS_1s != null && mSOS_1s.size() > 0) {
						if (mSOSAdpater != null) {
							mSOSList.clear();
							mSOSList = mSOS_1s;
							mSOSAdpater.list = mSOSList;
							mSOSAdpater.notifyDataSetChanged();
						}
					}
					break;
				case 5:
					String msg = intent.getStringExtra("msg");
					if (msg != null && !"".equals(msg)) {
						Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();  
					}
					break;

				default:
					break;
				}
			}
		}
	};
	ImageButton back;
	TextView title;
	Button add_btt;
	ListView sos_listView;
	/**
	 * Shared by the adapter and every task. Each refresh replaces it with a new list and points
	 * mSOSAdpater.list at the same object, so the field and the adapter must always be updated
	 * together.
	 */
	List<SOS_1> mSOSList = null;
	JSONArray areaJSONArray = null;
	private SOSAdpater mSOSAdpater = null;
	SharedPreferences sharedPreferences = null;
	SQlSOS_1Impl mSQlSOSImpl = null;
	/**
	 * Terminal id as a string. It stays null when the app has no terminal, and then no load,
	 * delete or switch request is made.
	 */
	String child_id = null;
	/**
	 * Read from the ACCOUNT preferences and sent with delete and switch requests. It may be null
	 * if no user_id is stored.
	 */
	String adult_id = null;
	/**
	 * One progress dialog shared by the load and delete tasks. A task creates one only when none
	 * exists, and its onPostExecute cancels it and clears the field.
	 */
	Dialog dialog = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sos_settings_1);
		inflate = LayoutInflater.from(this);
		overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
		// Registered here and unregistered in onDestroy, so broadcasts sent from SOSAddActivity
		// still reach this screen while it sits beneath that activity.
		if (updateReciever != null) {
			registerReceiver(updateReciever, new IntentFilter("com.gartevan.wecare.action.SOS"));
		}
		
		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);
	    add_btt=(Button)findViewById(R.id.add_btt);
	    sos_listView = (ListView) findViewById(R.id.sos_listView);
		sos_listView.setOnItemClickListener(this);
		back.setOnClickListener(this);
		add_btt.setOnClickListener(this);
		// Starts with an empty list so the adapter and getCount have a non-null list before any
		// load finishes.
		if (mSOSList == null) {
			mSOSList = new ArrayList<SOS_1>();
		}
		mSOSAdpater = new SOSAdpater(this, mSOSList);
		sos_listView.setAdapter(mSOSAdpater);
		Terminal terminal = mWeCareApp.getTerminal();
		if (terminal != null) {
			child_id = String.valueOf(terminal.getTerminal_id());
		}
		mSQlSOSImpl = new SQlSOS_1Impl(getApplicationContext());
		sharedPreferences = getSharedPreferences("ACCOUNT", MODE_PRIVATE);
		if (sharedPreferences != null) {
			adult_id = sharedPreferences.getString("user_id", null);
		}
		// Must run last, because it reads child_id, mSQlSOSImpl and the adapter set above.
		initSOS();
	}
	/**
	 * 加载 sos 列表：先查本地数据库，没有则从网络获取
	 */
	private void initSOS() {
		// A missing or non-numeric child id loads nothing, and the list stays empty.
		if (child_id != null && Tools.isNumeric(child_id)) {
			if (mSQlSOSImpl != null) {
				List<SOS_1> mSOS = mSQlSOSImpl.findSOSList(child_id);
				if (mSOS != null && mSOS.size() > 0) {
					mSOSList.clear();
					mSOSList = mSOS;
					mSOSAdpater.list = mSOSList;
					mSOSAdpater.notifyDataSetChanged();
				}else{
					// A type of -1 is treated as no connection. The user then gets a toast and no
					// request is made.
					int type = HttpUtils.getConnectedType(getApplicationContext());
					if (type != -1) {
						InitSOSAsyncTask mInitSOSAsyncTask = new InitSOSAsyncTask(mSQlSOSImpl);
						mInitSOSAsyncTask.executeOnExecutor(mWeCareApp.exec, new String[]{child_id});
					}else {
						Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate. The dialog is dismissed here so a task still
		// running cannot leave it attached to a destroyed window.
		if (updateReciever != null) {
			unregisterReceiver(updateReciever);
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
		    MobclickAgent.onEvent(this, getString(R.string.SOSSettingActivity_1_back));
			finish();
			overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
			break;
        // The button's tag is the row position stored by getView, and it indexes mSOSList. The
        // request carries the child, adult and SOS ids. The row is removed only after the server
        // confirms, through DeleteSOSAsyncTask.
        case R.id.delete_butt:
            MobclickAgent.onEvent(this, getString(R.string.SOSSettingActivity_1_delete_butt));
            if (mSOSList != null && mSOSList.size() > 0 && child_id != null) {
                Object obj = v.getTag();
                String tag = null;
                if (obj != null) {
                    tag = obj.toString();
                }
                // A missing tag gives a null string, which fails this check, so nothing is
                // deleted.
                if (Tools.isNumeric(tag)) {
                    int currentDelPosition = Integer.parseInt(tag);
                    SOS_1 sos = mSOSList.get(currentDelPosition);
                    if (sos != null) {
                        try {
                            JSONObject jsonObj = new JSONObject();
                            jsonObj.put("child_id", child_id);
                            jsonObj.put("adult_id", adult_id);
                            jsonObj.put("sos_id", sos.getSos_id());
                            int type = HttpUtils.getConnectedType(getApplicationContext());
                            if (type != -1) {
                                DeleteSOSAsyncTask mDeleteSOSAsyncTask = new DeleteSOSAsyncTask(mSQlSOSImpl);
                                mDeleteSOSAsyncTask.executeOnExecutor(mWeCareApp.exec, new JSONObject[]{jsonObj});
                            }else {
                                Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Log.e("tag", "delete_butt JSONException", e);
                        }
                    }
                }
            }
            break;
        case R.id.sos_switch:
            MobclickAgent.onEvent(this, getString(R.string.SOSSettingActivity_1_sos_switch));
            if (mSOSList != null && mSOSList.size() > 0 && child_id != null) {
                Object obj = v.getTag();
                String tag = null;
                if (obj != null) {
                    tag = obj.toString();
                }
                if (Tools.isNumeric(tag)) {
                    int currentDelPosition = Integer.parseInt(tag);
                    SOS_1 sos = mSOSList.get(currentDelPosition);
                    if (sos != null) {
                        String switchState = sos.getSos_onoff();
                        // The state is flipped in memory before the request: "1" (on) becomes "2"
                        // (off) and "2" becomes "1". A missing or literal "null" state becomes
                        // "1". For example, an entry at "1" sends use_state "2".
                        if ("1".equals(switchState)) {
                            sos.setSos_onoff("2");
                        }else if ("2".equals(switchState)) {
                            sos.setSos_onoff("1");
                        }else if ("null".equals(switchState) || switchState == null) {
                            sos.setSos_onoff("1");
                        }
                        int type = HttpUtils.getConnectedType(getApplicationContext());
                        if (type != -1) {
                            ControlSOSAsyncTask mControlSOSAsyncTask = new ControlSOSAsyncTask(mSQlSOSImpl);
                            // target and oldState let onPostExecute put the previous value back if
                            // the server refuses the change.
                            mControlSOSAsyncTask.target = sos;
                            mControlSOSAsyncTask.oldState = switchState;
                            mControlSOSAsyncTask.executeOnExecutor(mWeCareApp.exec, new SOS_1[]{sos});
                        }else {
                            // Without a connection the flip is undone at once and the adapter is
                            // redrawn. The checkbox, already toggled by the click, returns to the
                            // stored state.
                            sos.setSos_onoff(switchState);
                            mSOSAdpater.notifyDataSetChanged();
                            Toast.makeText(getApplicationContext(), getString(R.string.network_unavailable), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            break;
		case R.id.add_btt:
			MobclickAgent.onEvent(this, getString(R.string.SOSSettingActivity_1_add_btt));
			// Operation 1 marks this as an add. The broadcast with the same operation is what
			// makes this screen reload from the database.
			Intent intent = new Intent(this, SOSAddActivity.class);
			intent.setAction("com.gartevan.wecare.action.SOS");
			intent.putExtra("operation", 1);
			startActivity(intent);
			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
			break;
        }
		
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = parent.getAdapter().getItem(position);
		SOS_1 mSOS_1 = (SOS_1) obj;
		if (mSOS_1 != null) {
			// Operation 3 marks an edit. The row index and the entry itself are passed so
			// SOSAddActivity can prefill its fields.
			Intent intent = new Intent(this, SOSAddActivity.class);
			intent.setAction("com.gartevan.wecare.action.SOS");
			intent.putExtra("operation", 3);
			intent.putExtra("index", position);
			intent.putExtra("SOS_1", mSOS_1);
			startActivity(intent);
			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
		}
	}
	/**
	 * 从本地数据库获取
	 */
	private List<SOS_1> getSOSList(String c_id) {
		List<SOS_1> mSOSs = null;
		if (child_id != null && Tools.isNumeric(child_id)) {
			mSOSs = mSQlSOSImpl.findSOSList(child_id);
		}else {
			Log.e("tag", "child_id有问题    child_id ="+c_id);
		}
		return mSOSs;
	}
	/**
	 * 解析 json
	 */
	private List<SOS_1> getSOSList(JSONArray jsonArray) {
		List<SOS_1> lists = null;
		if (jsonArray != null && jsonArray.length() > 0) {
			lists = new ArrayList<SOS_1>();
			for (int i = 0; i < jsonArray.length(); i++) {
				SOS_1 sos = new SOS_1();
				JSONObject json = jsonArray.optJSONObject(i);
				String sosId = json.optString("sosId");
				if (Tools.isNumeric(sosId)) {
					sos.setSos_id(sosId);
					sos.setSos_name(json.optString("sosName"));
					sos.setSos_number(json.optString("sosPhone"));
					sos.setSos_sms(json.optString("smsContent"));
					sos.setChild_id(json.optString("childId"));
					String useState = json.optString("useState");
					// A missing or non-numeric useState defaults to "1", meaning the entry is
					// treated as switched on.
					if (Tools.isNumeric(useState)) {
						sos.setSos_onoff(useState);
					}else {
						sos.setSos_onoff("1");
					}
					lists.add(sos);
				}
			}
		}
		return lists;
	}
	/**
	 * Binds each SOS_1 to a row. Row clicks open the editor through onItemClick, while the delete
	 * button and checkbox route their clicks back to the activity's onClick.
	 */
	class SOSAdpater extends BaseAdapter {
		public List<SOS_1> list;
		public LayoutInflater inflate;
		public SOSAdpater(Context context, List<SOS_1> list) {
			this.list = list;
			inflate = LayoutInflater.from(context);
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
			return list != null ? list.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			return list != null ? list.get(position) : null;
		}
		@Override
		public long getItemId(int position) {
			// The id is just the position. Positions are what the row widgets carry as tags and
			// what onClick uses to index mSOSList.
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (list != null || list.size() != 0) {
				SOS_1 mSOS = list.get(position);
				MyView myView = null;
				// Recycles rows through the MyView holder stored in the row's tag, so findViewById
				// runs only when a row is first inflated.
				if (convertView == null) {
					convertView = inflate.inflate(R.layout.item_sos_1, null);
					myView = new MyView();
					myView.item_text = (TextView) convertView.findViewById(R.id.item_text);
				    myView.sos_switch = (CheckBox) convertView.findViewById(R.id.sos_switch);
					myView.delete_butt = (Button) convertView.findViewById(R.id.delete_butt);
					convertView.setTag(myView);
				}else {
					myView = (MyView) convertView.getTag();
				}
				if (mSOS != null) {
					String sos_name = mSOS.getSos_name();
					String sos_onoff = mSOS.getSos_onoff();
					myView.item_text.setText(sos_name);
					// Only "1" and "2" set the checkbox. Any other value leaves it unchanged.
					if ("1".equals(sos_onoff)) {
						myView.sos_switch.setChecked(true);
					}else if ("2".equals(sos_onoff)) {
						myView.sos_switch.setChecked(false);
					}
				}
				// The position is set again on every bind because a recycled row may now show a
				// different entry.
				myView.delete_butt.setTag(position);
				myView.sos_switch.setTag(position);
				myView.delete_butt.setOnClickListener(SOSSettingActivity_1.this);
				myView.sos_switch.setOnClickListener(SOSSettingActivity_1.this);
				
			}
			return convertView;
		}
		class MyView{
			TextView item_text;
			CheckBox sos_switch;
			Button delete_butt;
		}
	}
    /**
     * 异步加载 sos
     */
    class InitSOSAsyncTask extends AsyncTask<String, Integer, List<SOS_1>>{
    	/**
    	 * Shadows the activity's field of the same name. The task uses its own copy, and
    	 * onPreExecute fills it in if it was given null.
    	 */
    	SQlSOS_1Impl mSQlSOSImpl = null;
    	
    	public InitSOSAsyncTask(SQlSOS_1Impl mSQlSOSImpl) {
    		this.mSQlSOSImpl = mSQlSOSImpl;
    	}
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		if (mSQlSOSImpl == null) {
    			mSQlSOSImpl = new SQlSOS_1Impl(getApplicationContext());
    		}
    		// Reuses a dialog already showing instead of stacking a second one.
    		if (dialog == null) {
                dialog = getDialog(R.layout.progress, R.style.dialog, R.string.loading);
            }
            if (dialog != null) {
                dialog.show();
            }
    	}
    	@Override
    	protected List<SOS_1> doInBackground(String... params) {
    		JSONObject json = new JSONObject();
			try {
				json.put("child_id", ""+params[0]);
				JSONObject jsonObj = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(), UrlInterface.URL_ADULTSOSSETTINGLIST, json);
				if (jsonObj != null) {
					int state = jsonObj.getInt("state");
					if (state == 0) {
						JSONArray jsonArray = jsonObj.optJSONArray("lists");
						List<SOS_1> list = getSOSList(jsonArray);
						long flag = -1;
						if (list != null && list.size() > 0) {
							for (SOS_1 mSOS_1 : list) {
								// An add result of -1 rolls back the entries inserted so far. For
								// example, with three entries where the second fails, the inner
								// loop deletes the first, stops at the second, and the third is
								// never inserted.
								flag = mSQlSOSImpl.add(mSOS_1);
								if (flag == -1) {
									for (SOS_1 saved : list) {
										if (saved == mSOS_1) {
											break;
										}
										mSQlSOSImpl.delete(saved.getSos_id(), saved.getChild_id());
									}
									break;
								}
							}
							// flag keeps the result of the last add. After a failure it is still
							// -1, so the failure broadcast is sent and nothing is shown.
							if (flag == -1) {
								Intent intent = new Intent();
						        intent.setAction("com.gartevan.wecare.action.SOS");
					            intent.putExtra("operation", 5);
					            intent.putExtra("msg", getString(R.string.load_data_failure));
						        sendBroadcast(intent);
						        return null;
							}else {
								return list;
							}
						}
						// Reached when the server returns no parseable entries. The value is then
						// null or empty, and onPostExecute shows nothing new.
						return list;
					}else {
						// A non-zero state forwards the server's msg as an operation 5 broadcast,
						// which the receiver shows as a toast when the message is non-empty.
						String msg = jsonObj.optString("msg");
				        Log.e("tag", "SOSSettingActivity_1  state=  "+state);
				        Log.e("tag", "SOSSettingActivity_1  msg= "+msg);
						Intent intent = new Intent();
				        intent.setAction("com.gartevan.wecare.action.SOS");
			            intent.putExtra("operation", 5);
			            intent.putExtra("msg", msg);
				        sendBroadcast(intent);
				        return null;
					}
				}
    		} catch (JSONException e1) {
				Log.e("QuYuJianKongManageActivity", "JSONException", e1);
			}
    		return null;
    	}
    	@Override
    	protected void onPostExecute(List<SOS_1> result) {
    		if (dialog != null) {
                dialog.cancel();
                dialog = null;
            }
    		if (result != null) {
    			Log.i("tag", "result= "+result+" ----  "+result.size());
	    		mSOSList.clear();
		    	mSOSList = result;
		    	mSOSAdpater.list = mSOSList;
		    	mSOSAdpater.notifyDataSetChanged();
    		}
    	}
    }
    /**
     * 删除 sos
     */
    class DeleteSOSAsyncTask extends AsyncTask<JSONObject, Integer, List<SOS_1>>{
    	/**
    	 * Set in doInBackground and read in onPostExecute. It separates a server-confirmed delete
    	 * from a failure or missing response.
    	 */
    	boolean deleted = false;
    	SQlSOS_1Impl mSQlSOSImpl = null;
    	
    	public DeleteSOSAsyncTask(SQlSOS_1Impl mSQlSOSImpl) {
    		this.mSQlSOSImpl = mSQlSOSImpl;
    	}
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		if (mSQlSOSImpl == null) {
    			mSQlSOSImpl = new SQlSOS_1Impl(getApplicationContext());
    		}
    		if (dialog == null) {
                dialog = getDialog(R.layout.progress, R.style.dialog, R.string.deleting);
            }
            if (dialog != null) {
                dialog.show();
            }
    	}
    	@Override
    	protected List<SOS_1> doInBackground(JSONObject... params) {
    		Log.i("tag", "params[0]= "+params[0]);
			// A null response leaves deleted false and returns null, so the list stays as it was.
			JSONObject jsonObj = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(), UrlInterface.URL_DELETESOSSETTING, params[0]);
			if (jsonObj != null) {
				int state = jsonObj.optInt("state");
				if (state == 0) {
					deleted = true;
					// Removes the same sos_id and child_id pair from the local table that was sent
					// to the server.
					int flag = mSQlSOSImpl.delete(params[0].optString("sos_id"), params[0].optString("child_id"));
					// A zero result from the local delete skips the reload, so the row stays on
					// screen even though the server removed it.
					if (flag != 0) {
						if (child_id != null && Tools.isNumeric(child_id)) {
							List<SOS_1> list = getSOSList(child_id);
							if (list != null) {
				        		return list;
				        	}
						}
			        }
				}else {
					deleted = false;
					Log.e("tag", "删除sos段失败...msg= "+jsonObj.optString("msg"));
				}
			}
    		return null;
    	}
    	@Override
    	protected void onPostExecute(List<SOS_1> result) {
    		Log.i("tag", "result= "+result+" ----");
    		if (dialog != null) {
                dialog.cancel();
                dialog = null;
            }
    		// Both the server confirmation and a non-null reload are needed before the list is
    		// replaced.
    		if (deleted) {
    			if (result != null) {
    				if (mSOSAdpater != null) {
        				mSOSList.clear();
        				mSOSList = result;
        				mSOSAdpater.list = mSOSList;
        				mSOSAdpater.notifyDataSetChanged();
		    		}
    			}
    		}
    	}
    }
    /**
     * 控制sos开关
     */
    class ControlSOSAsyncTask extends AsyncTask<SOS_1, Integer, List<SOS_1>>{
    	/**
    	 * Set only when the server answers with state 0. Otherwise onPostExecute restores
    	 * oldState.
    	 */
    	boolean updated = false;
    	SOS_1 target = null;
    	String oldState = null;
    	SQlSOS_1Impl mSQlSOSImpl = null;
    	
    	public ControlSOSAsyncTask(SQlSOS_1Impl mSQlSOSImpl) {
    		this.mSQlSOSImpl = mSQlSOSImpl;
    	}
    	/**
    	 * Unlike the other two tasks, this one shows no progress dialog, so the checkbox change is
    	 * the only visible feedback.
    	 */
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		if (mSQlSOSImpl == null) {
    			mSQlSOSImpl = new SQlSOS_1Impl(getApplicationContext());
    		}
    	}
    	@Override
    	protected List<SOS_1> doInBackground(SOS_1... params) {
    		try {
    			JSONObject param = new JSONObject();
    			param.put("child_id", params[0].getChild_id());
    			param.put("adult_id", adult_id);
    			param.put("sos_id", params[0].getSos_id());
    			// Holds the state already flipped in onClick, so the server receives the new
    			// value.
    			param.put("use_state", params[0].getSos_onoff());
    			Log.i("tag", "params= "+param);
    			JSONObject jsonObj = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(), UrlInterface.URL_CONTROLSOSSETTING, param);
				if (jsonObj != null) {
					int state = jsonObj.optInt("state");
					if (state == 0) {
						updated = true;
						// The local row is updated only after the server accepts. Then the list is
						// reloaded from the database, so the shown state matches the stored one.
						int flag = mSQlSOSImpl.updata(params[0]);
						if (flag != 0) {
							if (child_id != null && Tools.isNumeric(child_id)) {
								List<SOS_1> list = getSOSList(child_id);
								if (list != null) {
					        		return list;
					        	}
							}
				        }
					}else {
						updated = false;
						Log.e("tag", "sos开关改变失败...msg= "+jsonObj.optString("msg"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
    		return null;
    	}
    	@Override
    	protected void onPostExecute(List<SOS_1> result) {
    		Log.i("tag", "result= "+result+" ----");
    		// On success, an empty or null reload keeps the in-memory entry, which already holds
    		// the new state.
    		if (updated) {
    			if (result != null && result.size() > 0) {
    				if (mSOSAdpater != null) {
        				mSOSList.clear();
        				mSOSList = result;
        				mSOSAdpater.list = mSOSList;
        				mSOSAdpater.notifyDataSetChanged();
		    		}
    			}
    		}else {
    			// On failure, the entry is set back to the state it had before the click, and the
    			// redraw resets the checkbox.
    			if (target != null) {
    				target.setSos_onoff(oldState);
    			}
    			mSOSAdpater.notifyDataSetChanged();
    		}
    	}
    }
}
