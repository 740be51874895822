/*
 * Saves and loads children's in-and-out-of-school time records in the inandoutschool SQLite table
 * through a DatabaseHelper. add inserts one record and updata rewrites the rows for the same child
 * and time slot, each inside its own transaction. findCourseLst reads back one child's records for
 * one week value. Each method opens its own database handle and closes it before returning, so
 * calls share only the helper.
 */
package com.gartevan.wecare.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gartevan.wecare.model.InAndOutSchool;

import java.util.ArrayList;
import java.util.List;

public class SQLInAndOutSchoolImpl implements SQLInAndOutSchool {
	private DatabaseHelper databaseHelper;

	public SQLInAndOutSchoolImpl(Context context) {
		// Using the application context keeps the helper from holding on to a shorter-lived
		// context such as an Activity.
		databaseHelper = new DatabaseHelper(context.getApplicationContext());
	}



	@Override
	public long add(InAndOutSchool inandoutschool) {
		// Stays -1 if insert throws; otherwise it holds insert's own result, the new row id or -1
		// on failure.
		long flag = -1;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();

		cv.put("time_id", inandoutschool.getTime_id());
		cv.put("week", inandoutschool.getWeek());
		cv.put("start_date_time", inandoutschool.getStart_date_time());
		cv.put("end_date_time", inandoutschool.getEnd_date_time());
		cv.put("child_day_count", inandoutschool.getChild_day_count());
		cv.put("child_id", inandoutschool.getChild_id());
		// The insert is committed only because setTransactionSuccessful runs before endTransaction
		// in the finally block; if insert throws, the transaction ends without that flag and is
		// rolled back.
		db.beginTransaction();
		try {
			flag = db.insert("inandoutschool", null, cv);
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			if (db != null) {
				// endTransaction is called only while a transaction is open, so the finally block
				// is skipped cleanly if beginTransaction never took effect.
				if (db.inTransaction()) {
					db.endTransaction();
				}
				if (db.isOpen()) {
					db.close();
				}
			}
		}
		return flag;
	}

	@Override
	public int updata(InAndOutSchool inandoutschool) {
		int flag = 0;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		// All six columns are written, including child_id and time_id, which are also the match
		// keys, so matched rows keep the same key values.
		cv.put("time_id", inandoutschool.getTime_id());
		cv.put("week", inandoutschool.getWeek());
		cv.put("start_date_time", inandoutschool.getStart_date_time());
		cv.put("end_date_time", inandoutschool.getEnd_date_time());
		cv.put("child_day_count", inandoutschool.getChild_day_count());
		cv.put("child_id", inandoutschool.getChild_id());

		db.beginTransaction();
		try {
			// Rows are matched on child_id plus time_id. The result is the number of rows changed,
			// so 0 means no match; -1 means an exception.
			flag = db.update("inandoutschool", cv,
					"child_id=? and time_id=?", new String[]{inandoutschool.getChild_id(), String.valueOf(inandoutschool.getTime_id())});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("tag", "update inandoutschool failed", e);
			flag = -1;
		} finally {
			if (db != null) {
				if (db.inTransaction()) {
					db.endTransaction();
				}
				if (db.isOpen()) {
					db.close();
				}
			}
		}
		return flag;
	}





	@Override
	public List<InAndOutSchool> findCourseLst(String child_id, String week) {
		// Stays null only if the query throws before the list is created; a query with no matching
		// rows returns an empty list.
		List<InAndOutSchool> inandoutschools = null;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("inandoutschool",
					null,
					"child_id=? and week=?"
					, new String[] {child_id,week},
					null, null, null);
			if (null != cursor) {
				inandoutschools = new ArrayList<InAndOutSchool>();
				while (cursor.moveToNext()) {
					InAndOutSchool inandoutschool = new InAndOutSchool();

					// Columns are looked up by name on every row, so the order of columns in the
					// table does not matter.
					int time_id = cursor.getInt(cursor.getColumnIndex("time_id"));
					String start_date_time = cursor.getString(cursor.getColumnIndex("start_date_time"));
					String end_date_time = cursor.getString(cursor.getColumnIndex("end_date_time"));
					String child_day_count = cursor.getString(cursor.getColumnIndex("child_day_count"));
					inandoutschool.setTime_id(time_id);
					// week and child_id come from the arguments, not the cursor, because every
					// returned row already matched them.
					inandoutschool.setWeek(week);
					inandoutschool.setStart_date_time(start_date_time);
					inandoutschool.setEnd_date_time(end_date_time);
					inandoutschool.setChild_day_count(child_day_count);

					inandoutschool.setChild_id(child_id);

					inandoutschools.add(inandoutschool);
				}
				Log.e("tag","inAndOutSchools.size=  "+inandoutschools.size());
				// Closed here on the normal path; the finally block checks isClosed and isOpen so
				// nothing is closed twice.
				cursor.close();
				db.close();
				return inandoutschools;
			}

		} catch (Exception e) {
			Log.e("tag","查询数据库异常 ！！！！",e);
		} finally {
			if (cursor != null && cursor.isClosed() == false) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return inandoutschools;
	}



}
