package com.gartevan.wecare;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevan.wecare.database.DatabaseHelper;
import com.gartevan.wecare.model.Terminal;
import com.gartevan.wecare.service.MessageService;
import com.gartevan.wecare.utils.HttpFileUtils;
import com.gartevan.wecare.utils.HttpUtils;
import com.gartevan.wecare.utils.Tools;
import com.gartevan.wecare.utils.UrlInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Remote photo: asks the watch to take a photo with its front or back camera (telnetPicture) and
 * shows the photos it took, by day, newest first. They are kept in the "photo" table and under
 * /wecare/<child>/images/; those the server holds that are newer than the newest one kept here are
 * fetched (getClientPictureListByTimestamp) when the screen opens and when a photo push arrives.
 * Selected photos are deleted here and on the server (deleteClientFile). The static helpers serve
 * the video and recording screens too.
 */
public class PhotographWatchActivity extends WeCareActivity implements View.OnClickListener {
	/** file_type of deleteClientFile. */
	public static final String FILE_PICTURE = "1", FILE_AUDIO = "2", FILE_VIDEO = "3";

	private String child_id;
	private String adult_id;
	private View bottom_layout;
	private BaseAdapter adapter;
	private boolean selecting;
	private final List<String> days = new ArrayList<String>();
	/** Per day, the photos as {date, local path}. */
	private final Map<String, List<String[]>> dayPhotos = new HashMap<String, List<String[]>>();
	/** The dates of the selected photos. */
	private final Set<String> checked = new HashSet<String>();

	private BroadcastReceiver photoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getIntExtra("action_type", 0) == MessageService.CHILD_PHOTO) {
				files();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remote_photograph);
		adult_id = getSharedPreferences("ACCOUNT", MODE_PRIVATE).getString("user_id", null);
		Terminal terminal = mWeCareApp.getTerminal();
		if (terminal != null) {
			child_id = String.valueOf(terminal.getTerminal_id());
		}
		((TextView) findViewById(R.id.title)).setText(R.string.remote_photograph);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.select_btn).setOnClickListener(this);
		findViewById(R.id.take_pictures).setOnClickListener(this);
		findViewById(R.id.select_all_btn).setOnClickListener(this);
		findViewById(R.id.delete_btn).setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		bottom_layout = findViewById(R.id.bottom_layout);
		adapter = new DayAdapter();
		((ListView) findViewById(R.id.photolist)).setAdapter(adapter);
		registerReceiver(photoReceiver, new IntentFilter(MessageService.ACTION_MESSAGESERVICE));
		load();
		if (child_id != null) {
			files();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(photoReceiver);
		super.onDestroy();
	}

	private void load() {
		days.clear();
		dayPhotos.clear();
		for (String[] photo : list(this, "photo", child_id, "date", "url")) {
			String day = Tools.dateToStr(Long.valueOf(photo[0]), "yyyy-MM-dd");
			if (!dayPhotos.containsKey(day)) {
				days.add(day);
				dayPhotos.put(day, new ArrayList<String[]>());
			}
			dayPhotos.get(day).add(photo);
		}
		adapter.notifyDataSetChanged();
	}

	private void select(boolean on) {
		selecting = on;
		checked.clear();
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
			select(!selecting);
			break;
		case R.id.cancel_btn:
			select(false);
			break;
		case R.id.select_all_btn:
			int count = checked.size();
			checked.clear();
			for (List<String[]> photos : dayPhotos.values()) {
				for (String[] photo : photos) {
					checked.add(photo[0]);
				}
			}
			if (count == checked.size()) {
				checked.clear();
			}
			adapter.notifyDataSetChanged();
			break;
		case R.id.delete_btn:
			if (checked.isEmpty()) {
				Toast.makeText(this, R.string.select_del_file, Toast.LENGTH_SHORT).show();
			} else {
				showOperationRemindDialog(R.string.delete, R.string.confirm_delete_remind);
			}
			break;
		case R.id.take_pictures:
			if (child_id == null) {
				Toast.makeText(this, R.string.select_device, Toast.LENGTH_SHORT).show();
			} else {
				chooseCamera(this, this);
			}
			break;
		case R.id.frontVideo:
		case R.id.backVideo:
			send(this, mWeCareApp.exec, UrlInterface.URL_TELNETPICTURE, R.string.shoot_command_sent, null, child_id, adult_id,
					"camera_type", v.getId() == R.id.frontVideo ? "1" : "2");
			break;
		}
	}

	@Override
	public void doOperationDialog() {
		files(checked.toArray(new String[checked.size()]));
	}

	private void files(String... dates) {
		FilesScreen screen = new FilesScreen() {
			@Override
			public void select(boolean on) {
				PhotographWatchActivity.this.select(on);
			}

			@Override
			public void load() {
				PhotographWatchActivity.this.load();
			}
		};
		new FilesTask(this, screen, "photo", UrlInterface.URL_GETCLIENTPICTURELISTBYTIMESTAMP, "images", FILE_PICTURE,
				"url", child_id, adult_id).executeOnExecutor(mWeCareApp.exec, dates);
	}

	class DayAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return days.size();
		}

		@Override
		public Object getItem(int position) {
			return days.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflate.inflate(R.layout.item_list_photo, null);
			}
			String day = days.get(position);
			((TextView) convertView.findViewById(R.id.photo_time)).setText(day);
			((GridView) convertView.findViewById(R.id.photo_gird)).setAdapter(new PhotoAdapter(dayPhotos.get(day)));
			return convertView;
		}
	}

	class PhotoAdapter extends BaseAdapter {
		private final List<String[]> photos;

		PhotoAdapter(List<String[]> photos) {
			this.photos = photos;
		}

		@Override
		public int getCount() {
			return photos.size();
		}

		@Override
		public Object getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflate.inflate(R.layout.item_photo, null);
			}
			final String[] photo = photos.get(position);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;
			ImageView img = (ImageView) convertView.findViewById(R.id.img_1);
			img.setImageBitmap(BitmapFactory.decodeFile(photo[1], options));
			img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (selecting) {
						if (!checked.remove(photo[0])) {
							checked.add(photo[0]);
						}
						adapter.notifyDataSetChanged();
					} else {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(photo[1])), "image/*");
						startActivity(intent);
					}
				}
			});
			CheckBox check = (CheckBox) convertView.findViewById(R.id.item_check);
			check.setVisibility(selecting ? View.VISIBLE : View.GONE);
			check.setChecked(checked.contains(photo[0]));
			return convertView;
		}
	}

	/** A screen of the child's files that FilesTask lists again: this one's, the video and the recording screen. */
	public interface FilesScreen {
		/** Enters selection mode with nothing selected, or leaves it. */
		void select(boolean on);

		/** Lists the files kept. */
		void load();
	}

	/**
	 * With no dates, fetches the child's new files (fetch: listUrl, table, dir); with dates, deletes those (delete:
	 * fileType, table, column), says so when the server refused and leaves selection. Then the screen lists the files
	 * kept.
	 */
	public static class FilesTask extends AsyncTask<String, Integer, Boolean> {
		private final Context context;
		private final FilesScreen screen;
		private final String table, listUrl, dir, fileType, column, child_id, adult_id;
		private boolean deleting;

		public FilesTask(Context context, FilesScreen screen, String table, String listUrl, String dir, String fileType,
				String column, String child_id, String adult_id) {
			this.context = context;
			this.screen = screen;
			this.table = table;
			this.listUrl = listUrl;
			this.dir = dir;
			this.fileType = fileType;
			this.column = column;
			this.child_id = child_id;
			this.adult_id = adult_id;
		}

		@Override
		protected Boolean doInBackground(String... dates) {
			deleting = dates.length > 0;
			if (!deleting) {
				return fetch(context, listUrl, table, dir, child_id, adult_id);
			}
			return delete(context, fileType, table, column, child_id, adult_id, Arrays.asList(dates));
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			if (deleting) {
				if (!ok) {
					Toast.makeText(context, R.string.delete_fail, Toast.LENGTH_SHORT).show();
				}
				screen.select(false);
			}
			screen.load();
		}
	}

	/** The dialog camera_switch; a click on frontVideo or backVideo closes it and reaches the listener. */
	public static void chooseCamera(Context context, final View.OnClickListener listener) {
		final Dialog dialog = new Dialog(context, R.style.dialog);
		View view = LayoutInflater.from(context).inflate(R.layout.camera_switch, null);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onClick(v);
			}
		};
		view.findViewById(R.id.frontVideo).setOnClickListener(click);
		view.findViewById(R.id.backVideo).setOnClickListener(click);
		dialog.setContentView(view);
		dialog.show();
	}

	/**
	 * Sends a command for the watch to the server: child_id, adult_id and the given name/value pairs.
	 * A toast says whether the server took it (state 0); then onSent runs, if given.
	 */
	public static void send(final Context context, Executor exec, String url, final int sentText, final Runnable onSent,
			String child_id, String adult_id, String... pairs) {
		if (child_id == null || adult_id == null) {
			return;
		}
		if (HttpUtils.getConnectedType(context) == -1) {
			Toast.makeText(context, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
			return;
		}
		final JSONObject json = new JSONObject();
		try {
			json.put("child_id", child_id);
			json.put("adult_id", adult_id);
			for (int i = 0; i + 1 < pairs.length; i += 2) {
				json.put(pairs[i], pairs[i + 1]);
			}
		} catch (JSONException e) {
			return;
		}
		new AsyncTask<String, Integer, JSONObject>() {
			@Override
			protected JSONObject doInBackground(String... url) {
				return HttpUtils.postUrlEncodedFormEntityJson(context, url[0], json);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				boolean sent = result != null && result.optInt("state", -1) == 0;
				Toast.makeText(context, sent ? sentText : R.string.server_fail, Toast.LENGTH_SHORT).show();
				if (sent && onSent != null) {
					onSent.run();
				}
			}
		}.executeOnExecutor(exec, url);
	}

	/** The rows of one child in the table photo, audio or video, newest first, with the given columns. */
	public static List<String[]> list(Context context, String table, String child_id, String... columns) {
		List<String[]> rows = new ArrayList<String[]>();
		if (child_id == null) {
			return rows;
		}
		SQLiteDatabase db = new DatabaseHelper(context.getApplicationContext()).getReadableDatabase();
		Cursor cursor = db.query(table, columns, "terminalId=?", new String[] { child_id }, null, null, "cast(date as integer) desc");
		while (cursor.moveToNext()) {
			String[] row = new String[columns.length];
			for (int i = 0; i < row.length; i++) {
				row[i] = cursor.getString(i);
			}
			rows.add(row);
		}
		cursor.close();
		db.close();
		return rows;
	}

	/**
	 * Asks the server (listUrl) for the child's files made after the newest one in the table,
	 * downloads them into /wecare/<child>/<dir>/ and adds them to the table. False when the server
	 * didn't answer. Runs off the main thread.
	 */
	public static boolean fetch(Context context, String listUrl, String table, String dir, String child_id, String adult_id) {
		List<String[]> kept = list(context, table, child_id, "date");
		JSONObject json = new JSONObject();
		try {
			json.put("child_id", child_id);
			json.put("adult_id", adult_id);
			json.put("timestamp", kept.isEmpty() ? "0" : kept.get(0)[0]);
		} catch (JSONException e) {
			return false;
		}
		JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(context, listUrl, json);
		if (result == null || result.optInt("state", -1) != 0) {
			return false;
		}
		JSONArray files = result.optJSONArray("list");
		if (files == null || !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return true;
		}
		File folder = new File(Environment.getExternalStorageDirectory(), "wecare/" + child_id + "/" + dir);
		SQLiteDatabase db = new DatabaseHelper(context.getApplicationContext()).getWritableDatabase();
		for (int i = 0; i < files.length(); i++) {
			JSONObject file = files.optJSONObject(i);
			String path = HttpFileUtils.downloadHttpFile(file.optString("url"), folder);
			if (path != null) {
				ContentValues values = new ContentValues();
				values.put("terminalId", child_id);
				values.put("date", file.optString("createTime"));
				values.put("url", "video".equals(table) ? file.optString("url") : path);
				if (!"photo".equals(table)) {
					values.put("ids", file.optString("id"));
				}
				if ("video".equals(table)) {
					values.put("localUrl", path);
				}
				db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_IGNORE);
			}
		}
		db.close();
		return true;
	}

	/**
	 * Deletes the child's files made at the given dates on the server (deleteClientFile), then here:
	 * the rows and the files that the column names. False when the server refused. Runs off the main
	 * thread.
	 */
	public static boolean delete(Context context, String fileType, String table, String column, String child_id, String adult_id,
			List<String> dates) {
		JSONObject json = new JSONObject();
		try {
			json.put("child_id", child_id);
			json.put("adult_id", adult_id);
			json.put("file_type", fileType);
			json.put("create_time", TextUtils.join(",", dates));
		} catch (JSONException e) {
			return false;
		}
		JSONObject result = HttpUtils.postUrlEncodedFormEntityJson(context, UrlInterface.URL_DELETECLIENTFILE, json);
		if (result == null || result.optInt("state", -1) != 0) {
			return false;
		}
		SQLiteDatabase db = new DatabaseHelper(context.getApplicationContext()).getWritableDatabase();
		for (String date : dates) {
			String[] args = new String[] { child_id, date };
			Cursor cursor = db.query(table, new String[] { column }, "terminalId=? and date=?", args, null, null, null);
			if (cursor.moveToFirst()) {
				new File(cursor.getString(0)).delete();
			}
			cursor.close();
			db.delete(table, "terminalId=? and date=?", args);
		}
		db.close();
		return true;
	}
}
