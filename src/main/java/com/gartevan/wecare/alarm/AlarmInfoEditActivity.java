/*
 * Lists every stored alarm record with a checkbox per row so the user can delete some or all of
 * them. The adapter holds the check states as an int array in which 1 marks a checked row.
 * onItemClick and the select-all button update those states and keep the delete button enabled
 * only while at least one row is checked. Deletion runs on a new thread, which then reports
 * RESULT_OK and finishes the activity. Opening the screen also clears the unread counters.
 */
package com.gartevan.wecare.alarm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.adpater.AlarmInfoEditAdapter;
import com.gartevan.wecare.database.SQLAlarmInfoImpl;
import com.gartevan.wecare.model.AlarmInfo;
import com.gartevan.wecare.model.Terminal;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AlarmInfoEditActivity extends WeCareActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	ImageButton back;
	TextView title;	
	Button select_all_btn;
	
	TextView cancel_btn;
	TextView delete_btn;
	
	ListView listView;
	AlarmInfoEditAdapter mAlarmInfoEditAdapter;	
	
	ArrayList<AlarmInfo> alarmInfo_list = null;
	SQLAlarmInfoImpl mSQLAlarmInfoImpl;	
	String child_id = null;
	int currentPage = 0;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);			
		setContentView(R.layout.alarm_message_edit);
				
		back = (ImageButton) findViewById(R.id.back);
		title = (TextView) findViewById(R.id.title);	
		
		select_all_btn = (Button) findViewById(R.id.select_all_btn);
		cancel_btn = (TextView) findViewById(R.id.cancel_btn);
		delete_btn = (TextView) findViewById(R.id.delete_btn);
				
		back.setOnClickListener(this);
		select_all_btn.setOnClickListener(this);
		cancel_btn.setOnClickListener(this);
		delete_btn.setOnClickListener(this);
		
		// Delete starts disabled: the pressed look marks it inactive, and clicks are ignored until
		// a row is checked.
		delete_btn.setPressed(true);
		delete_btn.setClickable(false);
		
		//初始化list		
		listView = (ListView) findViewById(R.id.listView);
		//数据库的接口
		mSQLAlarmInfoImpl = new SQLAlarmInfoImpl(getApplicationContext());
		Terminal terminal = mWeCareApp.getTerminal();
		if(terminal!=null){
			child_id = String.valueOf(terminal.getTerminal_id());
		}
		//所有的列表都获取出来
		alarmInfo_list = mSQLAlarmInfoImpl.findAlarmInfoList();
		if(alarmInfo_list == null){
			alarmInfo_list = new ArrayList<AlarmInfo>();
		}		
		
		if(alarmInfo_list != null){
			mAlarmInfoEditAdapter = new AlarmInfoEditAdapter(this, alarmInfo_list);
		}
		listView.setAdapter(mAlarmInfoEditAdapter);
		listView.setOnItemClickListener(this);
		
		//清除未读消息的数量
		clearUnreadMessage();
	}
	
	//清除未读消息的数量
	private void clearUnreadMessage() {
		// Every key in the unread preferences file is removed, not only those for one terminal.
		SharedPreferences unread_sharedpreferences = getSharedPreferences("unread", MODE_PRIVATE);
		SharedPreferences.Editor mEditor = unread_sharedpreferences.edit();
		mEditor.clear();
		mEditor.commit();
	}

	@Override
	public void onBackPressed() {
		this.finish();
		this.overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, getString(R.string.AlarmInfoActivity_back));
			this.finish();
			this.overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
			break;
		// Toggles between all checked and none checked. The label and delete button follow the new
		// state, and notifyDataSetChanged redraws the rows' checkboxes.
		case R.id.select_all_btn://全选/反选			
			if(mAlarmInfoEditAdapter != null){
				boolean allChecked = mAlarmInfoEditAdapter.isAllChecked();
				if(allChecked){//当前全选状态，改为“全选”状态
					mAlarmInfoEditAdapter.setAllChecked(false);
					select_all_btn.setText(R.string.select_all);
					delete_btn.setPressed(true);
					delete_btn.setClickable(false);
				}else{//不是全选，改为“反选”状态
					mAlarmInfoEditAdapter.setAllChecked(true);
					select_all_btn.setText(R.string.unselect_all);
					delete_btn.setPressed(false);
					delete_btn.setClickable(true);
				}
				mAlarmInfoEditAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.cancel_btn://取消
			this.finish();
			this.overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
			break;
		case R.id.delete_btn://删除
			if(mAlarmInfoEditAdapter != null){
				final int[] checkedStates = mAlarmInfoEditAdapter.getCheckedStates();
				final ArrayList<AlarmInfo> mAlarmInfoList = mAlarmInfoEditAdapter.getAlarmInfoList();
				// Deletion proceeds only when the adapter's list and state array have the same
				// non-zero length. With every row checked, deleteAll empties the table; otherwise
				// the list and the state array go to deleteSelectedAll.
				if(mAlarmInfoList != null && mAlarmInfoList.size()==checkedStates.length && mAlarmInfoList.size()>0){
					//后台删除
					new Thread(){
						@Override
						public void run() {
							super.run();
							boolean allChecked = mAlarmInfoEditAdapter.isAllChecked();
							if(allChecked){
								mSQLAlarmInfoImpl.deleteAll();								
							}else{
								mSQLAlarmInfoImpl.deleteSelectedAll(mAlarmInfoList, checkedStates);
							}
							Intent data = new Intent();
							//通知reload
							AlarmInfoEditActivity.this.setResult(RESULT_OK, data);
							AlarmInfoEditActivity.this.finish();
							AlarmInfoEditActivity.this.overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
						}						
					}.start();
				}
			}
			break;	
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Toggles both the adapter state and the row's checkbox, then rescans all states. For
		// example, states 0,1,0 enable delete; the label switches to unselect all only when the
		// adapter reports every row checked.
		CheckBox item_checkbox = (CheckBox) view.findViewById(R.id.item_checkbox);
		if(position >= 0){
			if(item_checkbox.isChecked()){
				mAlarmInfoEditAdapter.selected(position, false);
				item_checkbox.setChecked(false);
			}else{
				mAlarmInfoEditAdapter.selected(position, true);
				item_checkbox.setChecked(true);
			}
			//判断选中状态
			int[] checkedStates = mAlarmInfoEditAdapter.getCheckedStates();
			boolean isHaveSelected = false;
			for(int i=0; i<checkedStates.length; i++){
				if(checkedStates[i] == 1){
					isHaveSelected = true;
				}
			}
			if(isHaveSelected){
				delete_btn.setPressed(false);
				delete_btn.setClickable(true);
			}else{
				delete_btn.setPressed(true);
				delete_btn.setClickable(false);
			}
			boolean isAllChecked = mAlarmInfoEditAdapter.isAllChecked();
			if(isAllChecked){
				select_all_btn.setText(R.string.unselect_all);
			}else{
				select_all_btn.setText(R.string.select_all);
			}
		}		
	}
}
