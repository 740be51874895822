/*
 * Opens the camera onto a SurfaceView once its surface exists, and stops and releases it on pause.
 * Each preview frame goes to a background executor for QR decoding unless a decode is already
 * running. Decoded text comes back through mHandler to doMessage, is parsed as JSON and is sent
 * with the saved user id in BindAsyncTask. After a successful decode busy stays set until a
 * failure schedules restart_preview.
 */
package com.gartevan.wecare.zxing;

import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.database.SQLTerminalImpl;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.mydevice.AddSafeBabyActivity;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.UrlInterface;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONObject;

/**
 * Binds a watch by scanning its QR code: camera preview frames are decoded with zxing; the code holds the
 * watch's "login_id" and "child_verify" as a JSON object, which are bound through URL_BINDCHILD like
 * AddSafeBabyActivity does. Finishes with RESULT_OK and int "state" 0 once bound.
 */
public class MipcaActivityCapture extends WeCareActivity implements SurfaceHolder.Callback, Camera.PreviewCallback,
		View.OnClickListener {
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Set by the preview callback and cleared from a worker thread after a failed decode, hence
	 * volatile.
	 */
	private volatile boolean busy = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		((TextView) findViewById(R.id.title)).setText(R.string.qr_code_scan);
		findViewById(R.id.back).setOnClickListener(this);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the surface stayed valid across a pause, surfaceCreated is not called again, so the
		// camera is reopened here.
		if (camera == null && holder.getSurface() != null && holder.getSurface().isValid()) {
			surfaceCreated(holder);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is removed before release so no more frames reach onPreviewFrame.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera = Camera.open();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(this);
			camera.startPreview();
		} catch (Exception e) {
			// Opening fails when the camera is busy or not allowed; the preview then stays blank.
			Toast.makeText(this, R.string.confict_camera, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/** Decodes the Y plane of one NV21 frame off the main thread; frames that come while one is decoded are skipped. */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		if (busy || data == null) {
			return;
		}
		busy = true;
		// The preview size is read on the main thread because the worker needs the frame
		// dimensions to wrap the raw bytes.
		final Camera.Size size = camera.getParameters().getPreviewSize();
		mWeCareApp.exec.execute(new Runnable() {
			@Override
			public void run() {
				try {
					// Only the luminance plane is used, the first width × height bytes, with no
					// crop and no mirroring.
					PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
							size.width, size.height, false);
					String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
					mHandler.obtainMessage(R.id.decode_succeeded, text).sendToTarget();
				} catch (Exception e) {
					// No code was found, so the next frame may be decoded.
					busy = false;
				}
			}
		});
	}

	@Override
	public void doMessage(Message msg) {
		switch (msg.what) {
		case R.id.decode_succeeded:
			try {
				JSONObject code = new JSONObject((String) msg.obj);
				JSONObject json = new JSONObject();
				json.put("adult_id", getSharedPreferences("ACCOUNT", MODE_PRIVATE).getString("user_id", null));
				// getString throws when a key is missing, so such a code is reported as an unknown
				// watch.
				json.put("login_id", code.getString("login_id"));
				json.put("child_verify", code.getString("child_verify"));
				new BindAsyncTask().executeOnExecutor(mWeCareApp.exec, json);
			} catch (Exception e) {
				failed(R.string.terminal_inexistence);
			}
			break;
		case R.id.restart_preview:
			busy = false;
			break;
		}
	}

	private void failed(int summary) {
		showRemindUnchoiceDialog(R.string.warm_prompt, summary);
		// Two seconds later restart_preview clears busy and decoding resumes.
		mHandler.sendEmptyMessageDelayed(R.id.restart_preview, 2000);
	}

	class BindAsyncTask extends AsyncTask<JSONObject, Integer, Integer> {
		@Override
		protected Integer doInBackground(JSONObject... params) {
			JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(getApplicationContext(),
					UrlInterface.URL_BINDCHILD, params[0]);
			if (result == null) {
				// No response maps to -1, which onPostExecute handles like any unknown state.
				return -1;
			}
			int state = result.optInt("state", -1);
			Terminal terminal = AddSafeBabyActivity.getTerminal(result.optJSONArray("childs"));
			// The watch is stored locally only when the state is 0 and childs yields a terminal.
			if (state == 0 && terminal != null) {
				new SQLTerminalImpl(getApplicationContext()).add(terminal);
			}
			return state;
		}

		@Override
		protected void onPostExecute(Integer state) {
			switch (state) {
			case 0:
				setResult(RESULT_OK, new Intent().putExtra("state", 0));
				finish();
				Toast.makeText(getApplicationContext(), R.string.add_terminal_succeed, Toast.LENGTH_SHORT).show();
				break;
			case 1:
				failed(R.string.terminal_inexistence);
				break;
			case 2:
				failed(R.string.terminal_bound);
				break;
			default:
				failed(R.string.sys_busy);
				break;
			}
		}
	}
}
