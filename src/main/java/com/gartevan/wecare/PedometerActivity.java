/*
 * Runs a pedometer screen: onCreate binds the chart view and a set of option views, and every
 * click goes to onClick, which records an analytics event and then opens another screen, opens a
 * step-length prompt, or copies the chart into an image. getPedometerData posts the current
 * terminal id from a worker thread, stores the JSON reply in result and then signals mHandler,
 * which reads result back on the handler's thread. The enter animation chosen in onCreate is
 * paired with the same exit animation in both onBackPressed and the back button.
 */
package com.gartevan.wecare;

import com.gartevan.wecare.utils.UrlInterface;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.utils.AppUtils;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.Tools;
import com.gartevan.wecare.view.PedometerView;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PedometerActivity extends WeCareActivity implements
		View.OnClickListener {

	private ImageButton back;
	private PedometerView pedometerView = null;
	private RadioGroup time_types_RG = null;
	private RelativeLayout sportsproject = null;
	private RelativeLayout query = null;
	private RelativeLayout query_all = null;
	private RelativeLayout share = null;
	private RelativeLayout step_length = null;
	private Button member_btn = null;
	private Dialog dialog = null;
	/**
	 * Written by the worker thread in getPedometerData and read by mHandler; it keeps its earlier
	 * value, null at first, when the request throws before assignment.
	 */
	private JSONObject result = null;
	ImageView shareImage = null;

	/**
	 * Built with no Looper argument while the activity is constructed, so handleMessage runs on
	 * that thread; the message content is ignored and only the result field is consulted.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (result != null) {
				// opt returns null for a missing key instead of throwing, which the null check
				// below relies on.
				JSONArray wdi_list = (JSONArray) result.opt("wdi_list");
				if (wdi_list != null) {
					for (int i = 0; i < wdi_list.length(); i++) {

					}
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pedometer_activity);
		// Slides this screen in from the top; onBackPressed and the back button pair it with the
		// outdowntoup exit animation.
		overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);

		back = (ImageButton) findViewById(R.id.back);
		time_types_RG = (RadioGroup) findViewById(R.id.time_types_RG);
		pedometerView = (PedometerView) findViewById(R.id.pedometerView);
		shareImage = (ImageView) findViewById(R.id.aa);

		step_length = (RelativeLayout) findViewById(R.id.step_length);

		sportsproject = (RelativeLayout) findViewById(R.id.sportsproject);
		query = (RelativeLayout) findViewById(R.id.query);
		query_all = (RelativeLayout) findViewById(R.id.query_all);
		share = (RelativeLayout) findViewById(R.id.share);
		member_btn = (Button) findViewById(R.id.member_btn);
		back.setOnClickListener(this);
		time_types_RG
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						int radioButtonId = group.getCheckedRadioButtonId();
						switch (radioButtonId) {

						}

					}
				});
		step_length.setOnClickListener(this);
		sportsproject.setOnClickListener(this);
		query.setOnClickListener(this);
		query_all.setOnClickListener(this);
		share.setOnClickListener(this);
		member_btn.setOnClickListener(this);
		pedometerView = (PedometerView) findViewById(R.id.pedometerView);
		ViewGroup.LayoutParams params = pedometerView.getLayoutParams();
		// The chart height is taken from AppUtils.adapterPx with 450 and set here in onCreate,
		// before the view's first layout pass.
		params.height = AppUtils.adapterPx(PedometerActivity.this, 450);
		pedometerView.setLayoutParams(params);
	}

	public void getPedometerData() {
		// A value of -1 is treated as offline: no dialog or thread is started and only a toast is
		// shown.
		int net_type = HttpUtils.getConnectedType(getApplicationContext());
		if (net_type != -1) {
			// The progress dialog is created on the first call and reused by later calls.
			if (dialog == null) {
				dialog = getDialog(R.layout.progress, R.style.dialog,
						R.string.logging);
			}
			dialog.show();
			// The POST runs off the calling thread; its reply comes back only through result and
			// mHandler.
			new Thread() {
				@Override
				public void run() {
					super.run();
					JSONObject postobj = new JSONObject();
					try {
						// The request body has a single key, under_control_id, taken from the
						// app's current terminal.
						postobj.put("under_control_id", mWeCareApp
								.getTerminal().getTerminal_id());
						result = HttpUtils.postUrlEncodedFormEntityJson(
								getApplicationContext(),
								UrlInterface.URL_WALK_DETAIL,
								postobj);
					} catch (JSONException e1) {
						e1.printStackTrace();
					} finally {
						// In finally so the handler is signalled even when building the body
						// throws; in that case result still holds its previous value.
						mHandler.sendEmptyMessage(0);
					}

				}
			}.start();
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.network_unavailable), Toast.LENGTH_SHORT)
					.show();
		}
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
		// finish comes first, then overridePendingTransition picks the exit animation for this
		// closing transition.
		finish();
		overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
	}

	@Override
	public void onClick(View v) {
		// Each case logs its own analytics event, named by a string resource, before acting.
		switch (v.getId()) {
		case R.id.back:
			MobclickAgent.onEvent(this,
					getString(R.string.PedometerActivity_back));
			finish();
			overridePendingTransition(R.anim.invariant_anim, R.anim.outdowntoup);
			break;
		case R.id.step_length:
			MobclickAgent.onEvent(this,
					getString(R.string.PedometerActivity_step_length));
			showPlanDialog();
			break;
		case R.id.sportsproject:
			MobclickAgent.onEvent(this,
					getString(R.string.PedometerActivity_sportsproject));
			Intent sportsproject = new Intent();
			sportsproject.setClass(PedometerActivity.this,
					SportsProjectActivity.class);
			startActivity(sportsproject);
			// Child screens open with the same inuptodown slide this screen used.
			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
			break;
		case R.id.query:
			MobclickAgent.onEvent(this,
					getString(R.string.PedometerActivity_query));
			Intent time_frame_query = new Intent();
			time_frame_query.setClass(PedometerActivity.this,
					PedometerQueryActivity.class);
			startActivity(time_frame_query);
			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
			break;
		case R.id.query_all:
			MobclickAgent.onEvent(this,
					getString(R.string.PedometerActivity_query_all));
			Intent pedometer_data_query = new Intent();
			pedometer_data_query.setClass(PedometerActivity.this,
					PedometerDataListActivity.class);
			startActivity(pedometer_data_query);
			overridePendingTransition(R.anim.inuptodown, R.anim.invariant_anim);
			break;
		case R.id.share:
			MobclickAgent.onEvent(this,
					getString(R.string.PedometerActivity_share));
			// Passing true asks for the autoscaled drawing cache; the bitmap is shown in
			// shareImage, which is made visible first.
			Bitmap bitmap = pedometerView.getDrawingCache(true);
			shareImage.setVisibility(View.VISIBLE);
			shareImage.setImageBitmap(bitmap);
			break;
		case R.id.member_btn:
			MobclickAgent.onEvent(this,
					getString(R.string.PedometerActivity_member_btn));
			break;
		}
	}

	/**
	 * Inflates the plan_dialog layout and relabels its title and summary for step length input;
	 * nothing is returned to the caller.
	 */
	private void showPlanDialog() {
		View planview = LayoutInflater.from(PedometerActivity.this).inflate(
				R.layout.plan_dialog, null, false);
		// This local dialog shadows the progress dialog field and is final so both button
		// listeners can cancel it.
		final Dialog dialog = new Dialog(PedometerActivity.this,
				R.style.plan_dialog);
		dialog.setContentView(planview);
		dialog.show();
		TextView title = (TextView) planview.findViewById(R.id.title);
		title.setText(R.string.step_length);
		TextView summary = (TextView) planview.findViewById(R.id.summary);
		summary.setText(R.string.input_step_length);
		final EditText plan_editText = (EditText) planview
				.findViewById(R.id.editText);

		Button cancel_btn = (Button) planview.findViewById(R.id.cancel_btn);
		cancel_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

		Button confirm_btn = (Button) planview.findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String mNumber = plan_editText.getText().toString();
				// The entered text is checked with Tools.isNumeric; the dialog is cancelled on the
				// next line whatever the check returns.
				if (Tools.isNumeric(mNumber)) {

				}
				dialog.cancel();
			}
		});

	}
}
