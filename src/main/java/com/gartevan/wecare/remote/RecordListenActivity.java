package com.gartevan.wecare.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.PhotographWatchActivity;
import com.gartevan.wecare.R;
import com.gartevan.wecare.WeCareActivity;
import com.gartevan.wecare.adpater.AudioAdapter;
import com.gartevan.wecare.model.AudioModel;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.service.MessageService;
import com.gartevan.wecare.utils.UrlInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Remote recording: tells the watch to start and to stop recording sound (recordListen) and lists
 * the recordings it sent, newest first, to play or delete. They are kept in the "audio" table and
 * under /wecare/<child>/audio/; new ones are fetched (getClientAudioListByTimestamp) when the screen
 * opens and when a recording push arrives.
 */
public class RecordListenActivity extends WeCareActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		PhotographWatchActivity.FilesScreen {
	private String child_id;
	private String adult_id;
	private View bottom_layout;
	private AudioAdapter adapter;
	private MediaPlayer player;
	private String playing;

	private BroadcastReceiver audioReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			files();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_public_record);
		adult_id = getSharedPreferences("ACCOUNT", MODE_PRIVATE).getString("user_id", null);
		Terminal terminal = mWeCareApp.getTerminal();
		if (terminal != null) {
			child_id = String.valueOf(terminal.getTerminal_id());
		}
		((TextView) findViewById(R.id.title)).setText(R.string.remote_record);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.select_btn).setOnClickListener(this);
		findViewById(R.id.start_record).setOnClickListener(this);
		findViewById(R.id.stop_record).setOnClickListener(this);
		findViewById(R.id.select_all_btn).setOnClickListener(this);
		findViewById(R.id.delete_btn).setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		bottom_layout = findViewById(R.id.bottom_layout);
		adapter = new AudioAdapter(this, new ArrayList<AudioModel>());
		ListView list = (ListView) findViewById(R.id.photolist);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		registerReceiver(audioReceiver, new IntentFilter(MessageService.ACTION_DOWNLOAD_AUDIO));
		load();
		if (child_id != null) {
			files();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(audioReceiver);
		stop();
		super.onDestroy();
	}

	@Override
	public void load() {
		List<AudioModel> recordings = new ArrayList<AudioModel>();
		for (String[] row : PhotographWatchActivity.list(this, "audio", child_id, "date", "url")) {
			recordings.add(new AudioModel(row[0], row[1]));
		}
		adapter.setFiles(recordings);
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
		case R.id.start_record:
			if (child_id == null) {
				Toast.makeText(this, R.string.select_device, Toast.LENGTH_SHORT).show();
			} else {
				PhotographWatchActivity.send(this, mWeCareApp.exec, UrlInterface.URL_RECORDLISTEN, R.string.start_record_command_sent,
						null, child_id, adult_id, "action_type", "1");
			}
			break;
		case R.id.stop_record:
			PhotographWatchActivity.send(this, mWeCareApp.exec, UrlInterface.URL_RECORDLISTEN, R.string.stop_record_command_sent, null,
					child_id, adult_id, "action_type", "2");
			break;
		}
	}

	/** In selection mode a click selects; else it plays the recording, or stops it when it is playing. */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (adapter.isChecked()) {
			adapter.selected(position, adapter.getCheckedStates()[position] == 0);
			adapter.notifyDataSetChanged();
			return;
		}
		String url = adapter.getFiles().get(position).getUrl();
		boolean again = url.equals(playing);
		stop();
		if (again) {
			return;
		}
		player = new MediaPlayer();
		try {
			player.setDataSource(url);
			player.prepare();
			player.start();
			playing = url;
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
		} catch (IOException e) {
			stop();
		}
	}

	private void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
		playing = null;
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
		new PhotographWatchActivity.FilesTask(this, this, "audio", UrlInterface.URL_GETCLIENTAUDIOLISTBYTIMESTAMP,
				"audio", PhotographWatchActivity.FILE_AUDIO, "url", child_id, adult_id)
				.executeOnExecutor(mWeCareApp.exec, dates);
	}
}
