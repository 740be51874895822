package com.gartevan.wecare;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.adpater.VideoAdapter;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.model.VideoModel;
import com.gartevan.wecare.service.MessageService;
import com.gartevan.wecare.utils.Tools;
import com.gartevan.wecare.utils.UrlInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Remote video: tells the watch to start recording a video with its front or back camera and to
 * stop (telnetVideo), and lists the videos it sent, newest first, to play or delete. They are kept
 * in the "video" table and under /wecare/<child>/video/; new ones are fetched
 * (getClientMovieListByTimestamp) when the screen opens and when a video push arrives.
 */
public class VideoWatchActivity extends WeCareActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		PhotographWatchActivity.FilesScreen {
	private String child_id;
	private String adult_id;
	private View bottom_layout;
	private VideoAdapter adapter;

	private BroadcastReceiver videoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			files();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_video);
		adult_id = getSharedPreferences("ACCOUNT", MODE_PRIVATE).getString("user_id", null);
		Terminal terminal = mWeCareApp.getTerminal();
		if (terminal != null) {
			child_id = String.valueOf(terminal.getTerminal_id());
		}
		((TextView) findViewById(R.id.title)).setText(R.string.remote_video);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.select_btn).setOnClickListener(this);
		findViewById(R.id.start_video).setOnClickListener(this);
		findViewById(R.id.stop_video).setOnClickListener(this);
		findViewById(R.id.select_all_btn).setOnClickListener(this);
		findViewById(R.id.delete_btn).setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		bottom_layout = findViewById(R.id.bottom_layout);
		adapter = new VideoAdapter(this);
		ListView list = (ListView) findViewById(R.id.photolist);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		registerReceiver(videoReceiver, new IntentFilter(MessageService.ACTION_DOWNLOAD_VIDEO));
		load();
		if (child_id != null) {
			files();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(videoReceiver);
		super.onDestroy();
	}

	@Override
	public void load() {
		List<VideoModel> videos = new ArrayList<VideoModel>();
		for (String[] row : PhotographWatchActivity.list(this, "video", child_id, "date", "localUrl", "url")) {
			VideoModel video = new VideoModel(row[0], row[1], row[2]);
			video.size = Tools.FormetFileSize(new File(row[1]).length());
			videos.add(video);
		}
		adapter.setFiles(videos);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void select(boolean on) {
		adapter.setChecked(on);
		adapter.setAllChecked(false);
		bottom_layout.setVisibility(on ? View.VISIBLE : View.GONE);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.select_btn:
			select(!adapter.isChecked());
			break;
		case R.id.cancel_btn:
			select(false);
			break;
		case R.id.select_all_btn:
			adapter.setAllChecked(!adapter.isAllChecked());
			adapter.notifyDataSetChanged();
			break;
		case R.id.delete_btn:
			if (checkedDates().length == 0) {
				Toast.makeText(this, R.string.select_del_file, Toast.LENGTH_SHORT).show();
			} else {
				showOperationRemindDialog(R.string.delete, R.string.confirm_delete_remind);
			}
			break;
		case R.id.start_video:
			if (child_id == null) {
				Toast.makeText(this, R.string.select_device, Toast.LENGTH_SHORT).show();
			} else {
				PhotographWatchActivity.chooseCamera(this, this);
			}
			break;
		case R.id.frontVideo:
		case R.id.backVideo:
			PhotographWatchActivity.send(this, mWeCareApp.exec, UrlInterface.URL_VIDEOLISTEN, R.string.start_video_command_sent, null,
					child_id, adult_id, "action_type", "1", "camera_type", v.getId() == R.id.frontVideo ? "1" : "2");
			break;
		case R.id.stop_video:
			PhotographWatchActivity.send(this, mWeCareApp.exec, UrlInterface.URL_VIDEOLISTEN, R.string.stop_video_command_sent, null,
					child_id, adult_id, "action_type", "2");
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapter.isChecked()) {
			adapter.selected(position, adapter.getCheckedStates()[position] == 0);
			adapter.notifyDataSetChanged();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(adapter.getFiles().get(position).getLocalUrl())), "video/*");
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.no_video_player, Toast.LENGTH_SHORT).show();
		}
	}

	private String[] checkedDates() {
		List<String> dates = new ArrayList<String>();
		int[] states = adapter.getCheckedStates();
		for (int i = 0; i < states.length; i++) {
			if (states[i] == 1) {
				dates.add(adapter.getFiles().get(i).getDate());
			}
		}
		return dates.toArray(new String[dates.size()]);
	}

	@Override
	public void doOperationDialog() {
		files(checkedDates());
	}

	private void files(String... dates) {
		new PhotographWatchActivity.FilesTask(this, this, "video", UrlInterface.URL_GETCLIENTMOVIELISTBYTIMESTAMP,
				"video", PhotographWatchActivity.FILE_VIDEO, "localUrl", child_id, adult_id)
				.executeOnExecutor(mWeCareApp.exec, dates);
	}
}
