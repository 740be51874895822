package com.gartevan.wecare.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 运动项目 (table sportsproject): the planned step target of each member, the child device whose
 * steps the pedometer shows.
 */
public class SQlSportsProjectImpl {
	private DatabaseHelper databaseHelper;

	public SQlSportsProjectImpl(Context context) {
		databaseHelper = new DatabaseHelper(context.getApplicationContext());
	}

	/** The member's planned target, or 0 when none is stored. */
	public int findPlannedTarget(String member_id) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("sportsproject", new String[] { "planned_target" }, "member_id=?",
				new String[] { String.valueOf(member_id) }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
			db.close();
		}
	}

	/** Stores the member's planned target in place of the one stored before. */
	public void savePlannedTarget(String member_id, int planned_target) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("planned_target", String.valueOf(planned_target));
		values.put("member_id", String.valueOf(member_id));
		if (db.update("sportsproject", values, "member_id=?", new String[] { String.valueOf(member_id) }) == 0) {
			db.insert("sportsproject", null, values);
		}
		db.close();
	}
}
