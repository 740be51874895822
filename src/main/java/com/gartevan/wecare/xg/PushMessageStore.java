/*
 * A process-wide SQLite helper for the push_message table. getInstance builds one instance on the
 * application context. onCreate makes the table the first time the file is opened, and insert
 * writes one row per message id.
 */
package com.gartevan.wecare.xg;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Keeps the shown push notifications in their own small database.
 */
public class PushMessageStore extends SQLiteOpenHelper {
	private static PushMessageStore instance;

	public static synchronized PushMessageStore getInstance(Context context) {
		if (instance == null) {
			// The application context is kept so the long-lived singleton holds on to no activity.
			instance = new PushMessageStore(context.getApplicationContext());
		}
		return instance;
	}

	private PushMessageStore(Context context) {
		super(context, "push_message.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists push_message ( msgId Integer primary key,title text,content text,activity text,time text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void insert(PushMessage msg) {
		ContentValues values = new ContentValues();
		values.put("msgId", msg.msgId);
		values.put("title", msg.title);
		values.put("content", msg.content);
		values.put("activity", msg.activity);
		values.put("time", msg.time);
		// CONFLICT_REPLACE makes a second insert with the same msgId overwrite the earlier row
		// instead of failing.
		getWritableDatabase().insertWithOnConflict("push_message", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
