/*
 * Keeps one SOS record per child in the "sos" table: the SOS message, phone and number, linked to
 * a child_id. add and updata write a row inside a transaction. findSOS and findAll read rows back
 * into SOS objects. Like the on/off store, every method opens the database through DatabaseHelper
 * and closes it before returning.
 */
package com.gartevan.wecare.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gartevan.wecare.model.SOS;

import java.util.ArrayList;
import java.util.List;

/**
 * @Title: SQlSOSImpl
 * @Description: SOS数据库逻辑操作
 */
public class SQlSOSImpl {
	private DatabaseHelper databaseHelper;

	public SQlSOSImpl(Context context) {
		this.databaseHelper = new DatabaseHelper(context.getApplicationContext());
	}

	/**
	 * @MethodName: add
	 * @Description: 存储SOS信息
	 * @param sos
	 * @return long
	 */
	public long add(SOS sos) {
		long n = -1;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("sos_sms", sos.getSos_sms());
		values.put("sos_phone", sos.getSos_phone());
		values.put("sos_number", sos.getSos_number());
		values.put("child_id", sos.getChild_id());
		// The transaction begins before the try block, so the finally block only runs once the
		// transaction has begun.
		db.beginTransaction();
		try {
			n = db.insert("sos", null, values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			if (db != null) {
				if (db.inTransaction())
					db.endTransaction();
				if (db.isOpen())
					db.close();
			}
		}
		return n;
	}
	
	/**
	 * @MethodName: updata
	 * @Description: 修改SOS信息
	 * @param sos
	 * @return int
	 */
	public int updata(SOS sos) {
		// Holds the number of rows changed: 0 when the child has no SOS row, -1 after an
		// exception.
		int n = 0;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("sos_sms", sos.getSos_sms());
		values.put("sos_phone", sos.getSos_phone());
		values.put("sos_number", sos.getSos_number());
		values.put("child_id", sos.getChild_id());
		db.beginTransaction();
		try {
			// Every row for this child_id is overwritten with the same values.
			n = db.update("sos", values, "child_id=?", new String[]{sos.getChild_id()});
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("tag", "更新数据库异常 ！！！！", e);
			// -1 tells a caller that the update threw, which is different from 0, where no row
			// matched.
			n = -1;
		} finally {
			if (db != null) {
				if (db.inTransaction())
					db.endTransaction();
				if (db.isOpen())
					db.close();
			}
		}
		return n;
	}

	/**
	 * @MethodName: findSOS
	 * @Description: 查询SOS信息
	 * @param c_id
	 * @return SOS
	 */
	public SOS findSOS(String c_id) {
		SOS sos = null;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("sos", null, "child_id=?", new String[]{c_id}, null, null, null);
			// Reads only the first row for the child, so if there are duplicate rows the later
			// ones are ignored.
			if (cursor != null && cursor.moveToFirst() ) {
				sos = new SOS();
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String sos_sms = cursor.getString(cursor.getColumnIndex("sos_sms"));
				String sos_phone = cursor.getString(cursor.getColumnIndex("sos_phone"));
				String sos_number = cursor.getString(cursor.getColumnIndex("sos_number"));
				String child_id = cursor.getString(cursor.getColumnIndex("child_id"));
				sos.setId(id);
				sos.setSos_sms(sos_sms);
				sos.setSos_phone(sos_phone);
				sos.setSos_number(sos_number);
				sos.setChild_id(child_id);
				cursor.close();
			}
		} catch (Exception ex) {
			Log.e("tag", "查询数据库异常 ！！！！", ex);
			// A partly filled object is dropped, so the caller gets null for both "not found" and
			// "failed".
			sos = null;
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			if (db != null && db.isOpen())
				db.close();
		}
		return sos;
	}

	/**
	 * @MethodName: findAll
	 * @Description: 查询SOS数据及集合
	 * @return List<SOS>
	 */
	public List<SOS> findAll() {
		List<SOS> soss = null;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			// No selection is given, so rows for all children come back.
			cursor = db.query("sos", null, null, null, null, null, null);
			if (cursor != null)
				soss = new ArrayList<SOS>();
			else
				return soss;
			while (cursor.moveToNext()) {
				SOS sos = new SOS();
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String sos_sms = cursor.getString(cursor.getColumnIndex("sos_sms"));
				String sos_phone = cursor.getString(cursor.getColumnIndex("sos_phone"));
				String sos_number = cursor.getString(cursor.getColumnIndex("sos_number"));
				String child_id = cursor.getString(cursor.getColumnIndex("child_id"));
				sos.setId(id);
				sos.setSos_sms(sos_sms);
				sos.setSos_phone(sos_phone);
				sos.setSos_number(sos_number);
				sos.setChild_id(child_id);
				soss.add(sos);
			}
			Log.e("tag", "soss.size=  " + soss.size());
			cursor.close();
			// The database is closed here on success; the isOpen check in finally then skips a
			// second close.
			db.close();
		} catch (Exception ex) {
			Log.e("tag", "查询数据库异常 ！！！！", ex);
			// On failure the partial list is discarded and null is returned, while an empty table
			// gives an empty list.
			soss = null;
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			if (db != null && db.isOpen())
				db.close();
		}
		return soss;
	}
}
