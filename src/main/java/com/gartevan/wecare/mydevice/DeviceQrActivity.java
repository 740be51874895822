/*
 * Shows one watch's QR code and CID, both taken from a Childphone passed as the serializable extra
 * "Childphone". The title combines the device alias with a fixed suffix, and the back view
 * finishes the screen.
 */
package com.gartevan.wecare.mydevice;

import android.data.entity.Childphone;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.squareup.picasso.Picasso;

public class DeviceQrActivity extends WeCareActivity implements View.OnClickListener {
	private ImageView imageView;
	private Childphone mChildphone;
	private TextView deviceId;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_qr);
		findViewById(R.id.back).setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		imageView = (ImageView) findViewById(R.id.qr_img);
		deviceId = (TextView) findViewById(R.id.device_id);
		// Without extras, the views keep their layout defaults.
		if (getIntent().getExtras() != null) {
			mChildphone = (Childphone) getIntent().getExtras().getSerializable("Childphone");
			// Picasso loads the QR image asynchronously, so the image appears after onCreate
			// returns.
			Picasso.with(this).load(mChildphone.getQrcodeUrl()).into(imageView);
			String html = "CID : <font color='#30D6DC'>" + mChildphone.getLoginId() + "</font>";
			deviceId.setText(Html.fromHtml(html));
			title.setText(mChildphone.getDeviceAlias() + "的手表二维码");
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		}
	}
}
