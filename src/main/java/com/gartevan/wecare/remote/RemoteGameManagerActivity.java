/*
 * Shows the current child's game time periods in a list and lets the user add, edit, switch on or
 * off and delete them. Loading, toggling and deleting go through GameBusiness, whose replies come
 * back to mHandler as messages. Adding and editing open TimingSettingActivity for a result and
 * then change the list. gameList is the adapter's only data source. currentPosition links the row
 * a toggle or delete was sent for to the reply that later updates it, so a second request started
 * before the first reply arrives moves that target.
 */
package com.gartevan.wecare.remote;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.gartevan.wecare.WeCareApp;
import com.gartevan.wecare.business.GameBusiness;
import com.gartevan.wecare.lock.TimingSettingActivity;
import com.gartevan.wecare.model.GameModel;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.model.TimePeriod;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class RemoteGameManagerActivity extends WeCareActivity implements View.OnClickListener,AdapterView.OnItemClickListener  {
	public static final int ACTION_ADD = 1; // 新增时间设置操作
	public static final int ACTION_MODIFY = 3; // 修改时间设置操作 (TimingSettingActivity's "operation")
	/**
	 * Terminal id of the current child, as a string; it stays null when the app has no terminal,
	 * and then the list is never requested.
	 */
	String child_id = null;

	private ImageButton backImgButton = null;
	private ImageButton addImgButton = null;
	private ListView listView = null;

	private LayoutInflater mInflater = null;
	private GameListAdapter mAdapter = null;
	private GameBusiness gameBus = null;
	/**
	 * Rows drawn by GameListAdapter: a list load replaces the whole list, while toggle, delete,
	 * add and edit change it in place.
	 */
	private ArrayList<GameModel> gameList = new ArrayList<GameModel>();

	/**
	 * Request codes that tell onActivityResult whether the returned TimePeriod is a new row or
	 * replaces an existing one.
	 */
	private final int REQUEST_CODE_ADD = 100;
	private final int REQUEST_CODE_MODIFY = 200;
	/**
	 * Row index of the latest toggle or delete; handleMessage applies that reply to whatever row
	 * this index names when the reply arrives.
	 */
	private int currentPosition = 0;
	/**
	 * Progress dialog for a pending toggle or delete; every reply cancels it, whatever its
	 * outcome.
	 */
	private Dialog dialog = null;
	
	/**
	 * 消息发送处理
	 */
	Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
			if(dialog!=null){
				dialog.cancel();
			}
			// what selects the operation (1 list load, 5 use-state toggle, 4 delete) and an arg1
			// of 10 marks success; on any other arg1, obj is shown as the toast text.
			int what = msg.what;
			int result = msg.arg1;
			switch(what) {
	        case 1 :
	        	if(result == 10) {
	        		// On a successful load, obj holds the complete new list, which replaces
	        		// gameList rather than merging into it.
	        		gameList = (ArrayList<GameModel>) msg.obj;
	        		mAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(RemoteGameManagerActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				}
	        	break;
	        case 5 :
	        	if(result == 10) {
	        		GameModel gameModel = gameList.get(currentPosition);
	        		// Flips the state locally to match what onClick sent: 1 becomes 2, and any
	        		// other value becomes 1, e.g. 2 → 1.
	        		gameModel.setUseState(gameModel.getUseState() == 1 ? 2 : 1);
				} else {
					Toast.makeText(RemoteGameManagerActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				}
	        	// Refreshed on failure too: a CheckBox toggles itself before its click listener
	        	// runs, so rebinding resets it to the model's unchanged state.
	        	mAdapter.notifyDataSetChanged();
	        	break;
	        case 4 :
	        	if(result == 10) {
	        		// The bounds check keeps a late reply from removing a row that no longer
	        		// exists after the list was replaced.
	        		if(gameList!=null && gameList.size()>currentPosition) {
	        			gameList.remove(currentPosition);
		        		mAdapter.notifyDataSetChanged();
	        		}
				} else {
					Toast.makeText(RemoteGameManagerActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
				}
	        	break;
			}
			
		}
        
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_activity);
		overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
		mInflater = LayoutInflater.from(this);
		
		Terminal terminal = ((WeCareApp)getApplication()).getTerminal();
		if(terminal!=null) {
			child_id = String.valueOf(terminal.getTerminal_id());
		}
		((TextView)findViewById(R.id.title)).setText(R.string.game_manager);
		backImgButton = (ImageButton)findViewById(R.id.back);
		addImgButton = (ImageButton)findViewById(R.id.add);
		backImgButton.setOnClickListener(this);
		addImgButton.setOnClickListener(this);
		
		listView = (ListView)findViewById(android.R.id.list);
		
		mAdapter = new GameListAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		
		gameBus = new GameBusiness(mHandler,this);
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("child_id", child_id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Without a child id no request is sent; only a hint toast is shown.
		if(child_id!=null && !"".equals(child_id)) {
			gameBus.selectRecreationList(jsonObj);
		} else {
			Toast.makeText(RemoteGameManagerActivity.this, R.string.add_care_hint, Toast.LENGTH_LONG).show();
		}
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any successful return asks the server for the list again; if there is no child id, the
		// method returns before touching gameList.
		if(resultCode==RESULT_OK) {
			gameBus = new GameBusiness(mHandler,this);
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("child_id", child_id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(child_id!=null && !"".equals(child_id)) {
				gameBus.selectRecreationList(jsonObj);
			} else {
				Toast.makeText(RemoteGameManagerActivity.this, R.string.add_care_hint, Toast.LENGTH_LONG).show();
				return;
			}
		}
		
		// The returned period is also applied to gameList at once, so the row shows before the
		// reload reply (what 1) replaces the list.
		if(resultCode==RESULT_OK) {
			switch(requestCode) {
			case REQUEST_CODE_ADD :
				GameModel gameModel = toGameModel((TimePeriod) data.getSerializableExtra("TimePeriod"));
				gameList.add(gameModel);
				mAdapter.notifyDataSetChanged();
				break;
			case REQUEST_CODE_MODIFY :
				gameModel = toGameModel((TimePeriod) data.getSerializableExtra("TimePeriod"));
				// This is the position that onItemClick sent out and TimingSettingActivity hands
				// back.
				int position = data.getIntExtra("position", -1);
				gameList.set(position, gameModel);
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
		
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		JSONObject jsonObj;
		GameModel gameModel;
		int userState;
		switch (v.getId()) {
		case R.id.back :
			finish();
			overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
			break;
		case R.id.add :
			intent = new Intent(this,TimingSettingActivity.class);
			intent.putExtra("action_type", TimePeriod.TIMING_LOCK);
			intent.putExtra("operation", ACTION_ADD);
			startActivityForResult(intent,REQUEST_CODE_ADD);
			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
			break;
		case R.id.item_switch:
			// The dialog is built again for each request, so its text matches the operation.
			if(dialog!=null){
				dialog.cancel();
			}
			dialog = getDialog(R.layout.progress,R.style.dialog,R.string.saving);
			if(dialog!=null) {
				dialog.show();
			}
			
			// The row index comes from the tag that getView set on this CheckBox.
			currentPosition = Integer.parseInt(v.getTag().toString());
			gameModel = gameList.get(currentPosition);
			userState = gameModel.getUseState();
			jsonObj = new JSONObject();
			try {
				jsonObj.put("child_id", child_id);
				jsonObj.put("time_id", gameModel.getTimeId()+"");
				// Asks for the opposite state: 1 sends "2", while 2 or any other value sends "1".
				if(userState==1) {
					jsonObj.put("use_state", "2");
				} else if(userState==2) {
					jsonObj.put("use_state", "1");
				} else {
					jsonObj.put("use_state", "1");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			gameBus.controlRecreationTime(jsonObj);
			break;
		// Deletes the tapped row's period on the server; the row leaves gameList only when the
		// reply in case 4 reports success.
		case R.id.delete_butt:
			if(dialog!=null){
				dialog.cancel();
			}
			dialog = getDialog(R.layout.progress,R.style.dialog,R.string.deleting);
			if(dialog!=null) {
				dialog.show();
			}
			currentPosition = Integer.parseInt(v.getTag().toString());
			gameModel = gameList.get(currentPosition);
			jsonObj = new JSONObject();
			try {
				jsonObj.put("child_id", child_id);
				jsonObj.put("time_id", gameModel.getTimeId()+"");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			gameBus.delRecreationTime(jsonObj);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Uses the row position directly, because the adapter's getItem gives no model.
		GameModel gameModel = gameList.get(position);
		Intent intent = new Intent(this,TimingSettingActivity.class);
		intent.putExtra("action_type", TimePeriod.TIMING_LOCK);
		intent.putExtra("operation", ACTION_MODIFY);
		intent.putExtra("position", position);
		intent.putExtra("TimePeriod", toTimePeriod(gameModel));
		startActivityForResult(intent,REQUEST_CODE_MODIFY);
		overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
	}
	
	/** A game time as TimingSettingActivity edits it: a timed lock period. */
	private TimePeriod toTimePeriod(GameModel gameModel) {
		TimePeriod timePeriod = new TimePeriod();
		timePeriod.setAction_type(TimePeriod.TIMING_LOCK);
		timePeriod.setTime_id(String.valueOf(gameModel.getTimeId()));
		timePeriod.setStarttime(gameModel.getStartDateTime());
		timePeriod.setEndtime(gameModel.getEndDateTime());
		timePeriod.setRepeat(String.valueOf(gameModel.getChildDay()));
		timePeriod.setOnoff(String.valueOf(gameModel.getUseState()));
		timePeriod.setChild_id(child_id);
		return timePeriod;
	}

	/**
	 * Reverses toTimePeriod. The time id, repeat and on/off strings must be decimal integers, or
	 * Integer.parseInt throws NumberFormatException. The child id comes from this activity rather
	 * than from the TimePeriod.
	 */
	private GameModel toGameModel(TimePeriod timePeriod) {
		GameModel gameModel = new GameModel();
		gameModel.setTimeId(Integer.parseInt(timePeriod.getTime_id()));
		gameModel.setChildId(child_id);
		gameModel.setStartDateTime(timePeriod.getStarttime());
		gameModel.setEndDateTime(timePeriod.getEndtime());
		gameModel.setChildDay(Integer.parseInt(timePeriod.getRepeat()));
		gameModel.setUseState(Integer.parseInt(timePeriod.getOnoff()));
		return gameModel;
	}

	/**
	 * ListView适配类
	 */
	class GameListAdapter extends BaseAdapter {

		/**
		 * The holder is a field overwritten on each getView call, so it is only meaningful during
		 * that call.
		 */
		ViewHolder mHolder = null;
		
		@Override
		public int getCount() {
			return gameList.size();
		}

		/**
		 * These are placeholders; no code in this class reads items or ids through them.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused only if it carries a holder tag; otherwise a new row is
			// inflated and tagged.
			if(convertView!=null && convertView.getTag() != null) {
				mHolder = (ViewHolder)convertView.getTag();
			} else {
				mHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.game_list_item, null,false);
				mHolder.times = (TextView)convertView.findViewById(R.id.times);
				mHolder.delete_butt = (Button)convertView.findViewById(R.id.delete_butt);
				mHolder.item_switch = (CheckBox) convertView.findViewById(R.id.item_switch);
				convertView.setTag(mHolder);
			}
			GameModel gameModel = gameList.get(position);
			int userState = gameModel.getUseState();
			String startDateTime = gameModel.getStartDateTime();
			String endDateTime = gameModel.getEndDateTime();
			// The switch is checked only for state 1; every other value shows it as off.
			if(userState==1) {
				mHolder.item_switch.setChecked(true);
			} else {
				mHolder.item_switch.setChecked(false);
			}
			
			// Tags and listeners are reset on every bind because a recycled row can show a
			// different position than before.
			mHolder.item_switch.setTag(position);
			mHolder.item_switch.setOnClickListener(RemoteGameManagerActivity.this);
			mHolder.delete_butt.setTag(position);
			mHolder.delete_butt.setOnClickListener(RemoteGameManagerActivity.this);
			mHolder.times.setText(startDateTime+"-"+endDateTime);
			return convertView;
		}
		class ViewHolder {
			TextView times;
			Button delete_butt;
			CheckBox item_switch;
		}

	}

}
