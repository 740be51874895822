/*
 * Shows the planned step target for the selected terminal and lets the user set one. onCreate
 * loads the target stored for the terminal id from the sports-plan database. A positive target
 * shows the ring progress bar with the total, together with the share and start buttons; otherwise
 * only the set-plan button is visible. The set-plan button opens a dialog. A confirmed number from
 * that dialog is saved and, if it is positive, switches the screen to the ring view in the same
 * way.
 */
package com.gartevan.wecare;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.gartevan.wecare.database.SQlSportsProjectImpl;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.utils.Tools;
import com.gartevan.wecare.view.RingProgressBar;
import com.umeng.analytics.MobclickAgent;

public class SportsProjectActivity extends WeCareActivity implements OnClickListener{
	
	private ImageButton back;
	private Button sportsproject;//设置计划
	private RingProgressBar mRingProgressBar;
	Button share_btn;
	Button start_plan_btn;
	/**
	 * Loaded in onCreate and replaced by each confirmed numeric entry; only a value above 0
	 * switches the screen to the ring view.
	 */
	private int mTotalStepNumber;//总步数
	private SQlSportsProjectImpl mSQlSportsProjectImpl=null;
	private String memberId;//计划所属的设备
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sportsproject_activity);
		mSQlSportsProjectImpl=new SQlSportsProjectImpl(getApplicationContext());
		Terminal terminal = mWeCareApp.getTerminal();
		// Terminal id as a string key for the plan table; it is null when no terminal is selected,
		// and that null is passed to both the load and the save.
		memberId = terminal != null ? terminal.getTerminal_id() + "" : null;
		mTotalStepNumber = mSQlSportsProjectImpl.findPlannedTarget(memberId);
		back=(ImageButton)findViewById(R.id.back);
		share_btn=(Button)findViewById(R.id.share);
		start_plan_btn=(Button)findViewById(R.id.start_plan);
		sportsproject=(Button)findViewById(R.id.sportsproject);
		mRingProgressBar=(RingProgressBar)findViewById(R.id.ringprogressbar);
		// The two layouts exclude each other. A positive target shows the ring at zero progress
		// with its total plus the meter suffix, so 5000 shows "5000" followed by that string. A
		// target of 0 or less shows only the set-plan button.
		if (mTotalStepNumber>0) {
			sportsproject.setVisibility(View.INVISIBLE);
			mRingProgressBar.setVisibility(View.VISIBLE);
			share_btn.setVisibility(View.VISIBLE);
			start_plan_btn.setVisibility(View.VISIBLE);
			mRingProgressBar.setTotalNumber(mTotalStepNumber+getString(R.string.meter));
			mRingProgressBar.setProgress(0, 0, 0);
		}else {
			sportsproject.setVisibility(View.VISIBLE);
			mRingProgressBar.setVisibility(View.INVISIBLE);
			share_btn.setVisibility(View.INVISIBLE);
			start_plan_btn.setVisibility(View.INVISIBLE);
		}
		back.setOnClickListener(this);
		sportsproject.setOnClickListener(this);
		// On each touch-down the ring is set to the fixed values 40, 30 and 70; returning false
		// leaves the event unconsumed, so other handling still runs.
		mRingProgressBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action=event.getActionMasked();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					Log.e("tag", "ddd");
					mRingProgressBar.setProgress(40, 30, 70);
					break;
				default:
					break;
				}
				return false;
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Log.e("tag", "onStart--------------");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e("tag", "onResume--------------");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		Log.e("tag", "onPause--------------");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.e("tag", "onStop--------------");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("tag", "onDestroy--------------");
	}
	
	@Override
	public void onBackPressed() {
		// Finishes directly with the slide-out animation and does not call the superclass.
		finish();
		overridePendingTransition(R.anim.invariant_anim,
				R.anim.outdowntoup);
	}
	
	private void showPlanDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.plan_dialog, null, false);
		builder.setView(view);

		final Dialog dialog = new Dialog(this, R.style.plan_dialog);
		dialog.setContentView(view);

		dialog.show();
		final EditText plan_editText = (EditText) view
				.findViewById(R.id.editText);
		Button cancel_btn = (Button) view.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		Button confirm_btn = (Button) view.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String mNumber = plan_editText.getText().toString();
				// Input that Tools.isNumeric rejects is dropped and the dialog simply closes;
				// accepted input is saved even when it is 0, but only a positive value changes the
				// view.
				if (Tools.isNumeric(mNumber)) {
					mTotalStepNumber=Integer.parseInt(mNumber);
					mSQlSportsProjectImpl.savePlannedTarget(memberId, mTotalStepNumber);
					if (mTotalStepNumber>0) {
						sportsproject.setVisibility(View.INVISIBLE);
						mRingProgressBar.setVisibility(View.VISIBLE);
						share_btn.setVisibility(View.VISIBLE);
						start_plan_btn.setVisibility(View.VISIBLE);
						mRingProgressBar.setTotalNumber(mTotalStepNumber+getString(R.string.meter));
						// Repeats the setup from onCreate so a newly set plan shows at once
						// without reopening the screen.
						mRingProgressBar.setProgress(0, 0, 0);
					}
				}
				dialog.cancel();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Each handled id first logs its analytics event; the share and start-plan cases do
		// nothing beyond logging.
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this, getString(R.string.SportsProjectActivity_back));
			finish();
			overridePendingTransition(R.anim.invariant_anim,
					R.anim.outdowntoup);
			break;
		case R.id.sportsproject:
			MobclickAgent.onEvent(this, getString(R.string.SportsProjectActivity_sportsproject));
			showPlanDialog();
			break;
		case R.id.share:
			MobclickAgent.onEvent(this, getString(R.string.SportsProjectActivity_share));
			break;
		case R.id.start_plan:
			MobclickAgent.onEvent(this, getString(R.string.SportsProjectActivity_start_plan));
			break;
		default:
			break;
		}
	}
}
