/*
 * Stores and reads the timed power on/off schedule in the "ontimeonoff" table, keyed by child_id
 * and type. Each public method opens the database through the shared DatabaseHelper, does one
 * query or one transaction, and closes the database before returning. Every method is
 * synchronized, so calls on one instance run one at a time. initAdds replaces a child's whole set
 * of rows, while add and updata touch a single row. The two find methods turn each cursor row back
 * into an OnTimeOnoff by reading its columns by name.
 */
package com.gartevan.wecare.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gartevan.wecare.model.OnTimeOnoff;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: SQlOnTimeOnoffImpl
 * @Description: 按时开关机数据库逻辑操作
 */
public class SQlOnTimeOnoffImpl {
	/**
	 * Helper built from the application context, so it does not hold on to the caller's Context;
	 * each method asks it for a fresh database handle.
	 */
	private DatabaseHelper databaseHelper;

	public SQlOnTimeOnoffImpl(Context context) {
		this.databaseHelper = new DatabaseHelper(context.getApplicationContext());
	}

	/**
	 * @MethodName: add
	 * @Description: 将开关机信息存入数据库中
	 * @param e
	 * @return 新行的 id，失败时为 -1
	 */
	public synchronized long add(OnTimeOnoff e) {
		// Stays -1 if insert fails or throws, which is the failure value the caller sees.
		long n = -1;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("type", e.getType());
		values.put("operate_type", e.getOperate_type());
		values.put("week", e.getWeek());
		values.put("time", e.getTime());
		values.put("child_id", e.getChild_id());
		try {
			db.beginTransaction();
			n = db.insert("ontimeonoff", null, values);
			// Without this call endTransaction rolls the insert back, so the row id returned would
			// not be stored.
			db.setTransactionSuccessful();
		} catch (Exception e1) {
		} finally {
			// The database is closed after every call and opened again by the next; the methods
			// are synchronized, so one call can't close it under another.
			if (db != null) {
				// The transaction may already have ended or never begun if an earlier step threw,
				// so it is checked before ending it.
				if (db.inTransaction())
					db.endTransaction();
				if (db.isOpen())
					db.close();
			}
		}
		return n;
	}

	/**
	 * @MethodName: initAdds
	 * @Description: 批量修改开关机信息
	 * @param oooLists
	 * @param c_id
	 * @return boolean
	 */
	public synchronized boolean initAdds(List<OnTimeOnoff> oooLists, String c_id) {
		// Only an exception sets this to false; SQLiteDatabase.insert reports most failures by
		// returning -1, which this loop ignores.
		boolean isSucess = true;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			// Clears every row for c_id inside the same transaction, so if a later step throws,
			// the rollback brings the old rows back. An empty list leaves the child with no rows.
			db.delete("ontimeonoff", "child_id=?", new String[] { c_id });
			for (OnTimeOnoff e : oooLists) {
				ContentValues values = new ContentValues();
				values.put("type", e.getType());
				values.put("operate_type", e.getOperate_type());
				values.put("week", e.getWeek());
				values.put("time", e.getTime());
				values.put("child_id", e.getChild_id());
				// Each row takes child_id from its own object, not from c_id, so rows carrying
				// another id are stored under that id.
				db.insert("ontimeonoff", null, values);
			}
			db.setTransactionSuccessful();
		} catch (Exception e1) {
			isSucess = false;
		} finally {
			if (db != null) {
				if (db.inTransaction())
					db.endTransaction();
				if (db.isOpen())
					db.close();
			}
		}
		return isSucess;
	}

	/**
	 * @MethodName: updata
	 * @Description: 修改开关机信息
	 * @param e
	 * @return 是否有行被修改
	 */
	public synchronized boolean updata(OnTimeOnoff e) {
		// True when the update matched at least one row, for example n = 2 gives true; no match or
		// an exception gives false.
		boolean flag = false;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("type", e.getType());
		values.put("operate_type", e.getOperate_type());
		values.put("week", e.getWeek());
		values.put("time", e.getTime());
		values.put("child_id", e.getChild_id());
		try {
			db.beginTransaction();
			// Rows are matched on child_id and type together, so each type of a child is changed
			// on its own, and child_id is written back with the same value.
			int n = db.update("ontimeonoff", values, "child_id=? and type=?", new String[] { e.getChild_id(),
					e.getType() });
			db.setTransactionSuccessful();
			flag = n != 0;
		} catch (Exception e1) {
		} finally {
			if (db != null) {
				if (db.inTransaction())
					db.endTransaction();
				if (db.isOpen())
					db.close();
			}
		}
		return flag;
	}

	/**
	 * @MethodName: findOnTimeOnoffs
	 * @Description: 查询开关机信息集合
	 * @param c_id
	 */
	public synchronized ArrayList<OnTimeOnoff> findOnTimeOnoffs(String c_id) {
		// Stays null only if the query returns no cursor or throws before the list is made; an
		// empty result gives an empty list.
		ArrayList<OnTimeOnoff> oooLists = null;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("ontimeonoff", null, "child_id=?",
					new String[] { c_id }, null, null, null);
			if (cursor != null)
				oooLists = new ArrayList<OnTimeOnoff>();
			else
				return oooLists;
			while (cursor.moveToNext()) {
				OnTimeOnoff e = new OnTimeOnoff();
				// Columns are looked up by name, so this keeps working if the table's column order
				// changes.
				int _id = cursor.getInt(cursor.getColumnIndex("_id"));
				String child_id = cursor.getString(cursor.getColumnIndex("child_id"));
				String operate_type = cursor.getString(cursor
						.getColumnIndex("operate_type"));
				String time = cursor.getString(cursor.getColumnIndex("time"));
				String type = cursor.getString(cursor.getColumnIndex("type"));
				String week = cursor.getString(cursor.getColumnIndex("week"));
				e.set_id(_id);
				e.setChild_id(child_id);
				e.setOperate_type(operate_type);
				e.setTime(time);
				e.setType(type);
				e.setWeek(week);
				oooLists.add(e);
			}
			// The finally block checks isClosed, so closing here does not lead to a second close.
			cursor.close();
		} catch (Exception ex) {
			// The error is only logged, and the rows read before the failure are still returned.
			Log.e("tag", "查询数据库异常 ！！！！", ex);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			if (db != null && db.isOpen())
				db.close();
		}
		return oooLists;
	}

	/**
	 * @MethodName: findOnTimeOnoff
	 * @Description: 查询开关机信息
	 * @param c_id
	 *            ,type
	 */
	public synchronized OnTimeOnoff findOnTimeOnoff(String c_id, String type) {
		OnTimeOnoff e = null;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("ontimeonoff", null,
					"child_id=? and type=?",
					new String[] { c_id, type }, null, null, null);
			// Only the first matching row is read; null is returned when nothing matches.
			if (cursor != null && cursor.moveToFirst()) {
				e = new OnTimeOnoff();
				int _id = cursor.getInt(cursor.getColumnIndex("_id"));
				String child_id = cursor.getString(cursor.getColumnIndex("child_id"));
				String operate_type = cursor.getString(cursor
						.getColumnIndex("operate_type"));
				String time = cursor.getString(cursor.getColumnIndex("time"));
				String type_ = cursor.getString(cursor.getColumnIndex("type"));
				String week = cursor.getString(cursor.getColumnIndex("week"));
				e.set_id(_id);
				e.setChild_id(child_id);
				e.setOperate_type(operate_type);
				e.setTime(time);
				e.setType(type_);
				e.setWeek(week);
				cursor.close();
			}
		} catch (Exception ex) {
			Log.e("tag", "查询数据库异常 ！！！！", ex);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			if (db != null && db.isOpen())
				db.close();
		}
		return e;
	}
}
