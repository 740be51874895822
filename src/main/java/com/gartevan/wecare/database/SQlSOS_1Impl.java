/*
 * Reads and writes rows of the "sos_1" table, where a row is identified by the pair of child_id
 * and sos_id, using database handles from a DatabaseHelper built on the application context. Each
 * method opens its own handle, runs one insert, update, delete or query, and closes the handle in
 * its finally block, so no open connection or cursor is kept between calls. Writes run inside a
 * transaction that is marked successful only after the statement returns. Query results are copied
 * from the cursor into SOS_1 objects column by column.
 */
package com.gartevan.wecare.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gartevan.wecare.model.SOS_1;

import java.util.ArrayList;
import java.util.List;

public class SQlSOS_1Impl {

	/**
	 * Source of every handle used below; it is set once in the constructor and never replaced.
	 */
	private DatabaseHelper databaseHelper;

	public SQlSOS_1Impl(Context context) {
		// Taking the application context means the helper keeps the application's context rather
		// than the caller's, such as an Activity.
		databaseHelper = new DatabaseHelper(context.getApplicationContext());

	}

	/**
	 * Inserts one row with all six SOS_1 columns and returns the new row id, or -1 when SQLite
	 * rejects the row or the insert throws, because flag keeps its starting value in that case.
	 */
	public long add(SOS_1 sos) {

		long flag = -1;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("sos_id", sos.getSos_id());
		values.put("sos_name", sos.getSos_name());
		values.put("sos_number", sos.getSos_number());
		values.put("sos_sms", sos.getSos_sms());
		values.put("sos_onoff", sos.getSos_onoff());
		values.put("child_id", sos.getChild_id());
		db.beginTransaction();

		try {
			flag = db.insert("sos_1", null, values);
			// Without this mark, endTransaction in the finally block rolls the insert back.
			db.setTransactionSuccessful();

		} catch (Exception e) {

		} finally {
			if (null != db) {
				// endTransaction is called only while a transaction is still open on this handle.
				if (db.inTransaction()) {
					db.endTransaction();
				}
				if (db.isOpen()) {
					db.close();
					db = null;
				}
			}
		}

		return flag;
	}


	/***
	 * 编辑
	 * 
	 * @param sos
	 * @return
	 */
	public int updata(SOS_1 sos) {

		// Number of rows changed; it stays 0 when no row has this child_id and sos_id, or when the
		// update throws.
		int flag = 0;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("sos_id", sos.getSos_id());
		values.put("sos_name", sos.getSos_name());
		values.put("sos_number", sos.getSos_number());
		values.put("sos_sms", sos.getSos_sms());
		values.put("sos_onoff", sos.getSos_onoff());
		values.put("child_id", sos.getChild_id());
		db.beginTransaction();
		try {
			// The two placeholders take child_id first and sos_id second, the same order as the
			// where clause; sos_id and child_id are also written back with the values they are
			// matched on.
			flag = db.update("sos_1", values, "child_id=? and sos_id=?", new String[] { sos.getChild_id(),sos.getSos_id() });
			db.setTransactionSuccessful();

		} catch (Exception e) {
			Log.e("tag", "更新数据库异常 ！！！！", e);
		} finally {
			if (null != db) {
				if (db.inTransaction()) {
					db.endTransaction();
				}
			
				if (db.isOpen()) {
					db.close();
					db = null;
				}
			}
		}

		return flag;
	}

	/***
	 * 删除
	 * @param sos_index
	 * @param child_id
	 * @return
	 */
	public int delete(String sos_index,String child_id) {
		SQLiteDatabase db = null;
		db = databaseHelper.getWritableDatabase();
	
		db.beginTransaction();
		// Number of rows removed; it is 0 when nothing matched or the delete failed.
		int flag = 0;
		try {
		
			// Here the where clause lists sos_id before child_id, so the arguments follow that
			// order.
			flag = db.delete("sos_1", "sos_id=? and child_id=?", new String[] { sos_index,child_id });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("tag", "删除数据库异常 ！！！！", e);
		} finally {
			if (null != db) {
				if (db.inTransaction()) {
					db.endTransaction();
				}
				
				if (db.isOpen()) {
					db.close();
					db = null;
				}
			}
		}
		return flag;
	}

	/***
	 * 通过索引查询
	 * 
	 * @param child_id
	 * @param sos_id
	 * @return
	 */
	public SOS_1 findSOS(String child_id,String sos_id) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		SOS_1 sos = null;
		Cursor cursor = null;
		try {
			cursor = db.query("sos_1", null, "child_id=? and sos_id=?", new String[] { child_id,sos_id }, null, null, null);

			// moveToFirst is false for an empty result, so the method returns null. When several
			// rows match, only the first is read.
			if (null != cursor && cursor.moveToFirst()) {
				sos = new SOS_1();
				int ids = cursor.getInt(cursor
						.getColumnIndex("_id"));
				String sos_ids = cursor
						.getString(cursor
								.getColumnIndex("sos_id"));
				String sos_names = cursor
						.getString(cursor
								.getColumnIndex("sos_name"));
				String sos_numbers = cursor
						.getString(cursor
								.getColumnIndex("sos_number"));
				String sos_smses = cursor
						.getString(cursor
								.getColumnIndex("sos_sms"));
				String sos_onoffs = cursor
						.getString(cursor
								.getColumnIndex("sos_onoff"));
				String child_ids = cursor
						.getString(cursor
								.getColumnIndex("child_id"));
				sos.setId(ids);
				sos.setSos_id(sos_ids);
				sos.setSos_name(sos_names);
				sos.setSos_number(sos_numbers);
				sos.setSos_sms(sos_smses);
				sos.setSos_onoff(sos_onoffs);
				sos.setChild_id(child_ids);
				
				cursor.close();

			}
		} catch (Exception e) {
			
			Log.e("tag", "查询数据库异常 ！！！！", e);
			// Any failure while reading returns null rather than a partly filled object.
			sos = null;
		} finally {

			// The cursor may already have been closed inside the try block, so it is closed here
			// only if it is still open.
			if (null != cursor && !cursor.isClosed()) {
				cursor.close();

			}
			if (null != db && db.isOpen()) {
				db.close();
				db = null;
			}

		}
		return sos;
	}

	/***
	 * 通过所有查询
	 * 
	 * @return
	 */
	public List<SOS_1> findSOSList(String child_id) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// Stays null on failure; when nothing matches, the result is an empty list instead.
		List<SOS_1> soss = null;
		Cursor cursor = null;
		try {
			cursor = db.query("sos_1",
					null, "child_id=?", new String[] { child_id }, null, null, null);

			if (null != cursor) {
				soss = new ArrayList<SOS_1>();

				// A new cursor starts before the first row, so moveToNext visits every matching
				// row once, in the order the query returns them.
				while (cursor.moveToNext()) {
					SOS_1 sos = new SOS_1();
					int ids = cursor.getInt(cursor
							.getColumnIndex("_id"));
					String sos_ids = cursor
							.getString(cursor
									.getColumnIndex("sos_id"));
					String sos_names = cursor
							.getString(cursor
									.getColumnIndex("sos_name"));
					String sos_numbers = cursor
							.getString(cursor
									.getColumnIndex("sos_number"));
					String sos_smses = cursor
							.getString(cursor
									.getColumnIndex("sos_sms"));
					String sos_onoffs = cursor
							.getString(cursor
									.getColumnIndex("sos_onoff"));
					String child_ids = cursor
							.getString(cursor
									.getColumnIndex("child_id"));
					sos.setId(ids);
					sos.setSos_id(sos_ids);
					sos.setSos_name(sos_names);
					sos.setSos_number(sos_numbers);
					sos.setSos_sms(sos_smses);
					sos.setSos_onoff(sos_onoffs);
					sos.setChild_id(child_ids);
					soss.add(sos);

				}
				Log.e("tag", "soss.size=  " + soss.size());
				cursor.close();
				// The handle is closed here already, so the isOpen check in the finally block
				// skips a second close.
				if (null != db && db.isOpen()) {
					db.close();
					db = null;
				}
			}
		} catch (Exception e) {
			
			Log.e("tag", "查询数据库异常 ！！！！", e);
			soss = null;
		} finally {

			if (null != cursor && !cursor.isClosed()) {
				cursor.close();

			}
			if (null != db && db.isOpen()) {
				db.close();
				db = null;
			}

		}
		return soss;
	}
}
