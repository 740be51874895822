package com.gartevan.wecare.service;

import android.app.IntentService;
import android.content.Intent;

import com.gartevan.wecare.utils.HttpFileUtils;

import java.io.File;

/**
 * Downloads a pushed audio or video file (extras "url", "dir", "type") and, once it is there, tells the
 * screens through MessageService's broadcast, as MessageService does after its own downloads.
 */
public class DownLoadADWorkService extends IntentService {

	public DownLoadADWorkService() {
		super("DownLoadADWorkService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || HttpFileUtils.downloadHttpFile(intent.getStringExtra("url"), new File(intent.getStringExtra("dir"))) == null) {
			return;
		}
		Intent done = new Intent(MessageService.ACTION_MESSAGESERVICE);
		done.putExtra("action_type", intent.getIntExtra("type", 0));
		sendBroadcast(done);
	}
}
