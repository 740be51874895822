/*
 * Keeps per-user attributes as name and value rows in the "userinfo" table, where one adult_id can
 * own many attribute_name entries. Callers add an attribute, update it by the pair of adult_id and
 * attribute_name, read one attribute by that pair, or list or count all attributes of one
 * adult_id. Every method opens its own database handle and closes it, along with any cursor, in a
 * finally block. Writes are wrapped in a transaction that commits only when the statement returns.
 */
package com.gartevan.wecare.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gartevan.wecare.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class SQlUserInfoImpl {

	/**
	 * Supplies the handle for each call; it is assigned once in the constructor.
	 */
	private DatabaseHelper databaseHelper;

	public SQlUserInfoImpl(Context context) {
		databaseHelper = new DatabaseHelper(context.getApplicationContext());

	}

	/**
	 * Returns the new row id, or -1 if the insert is rejected or throws. add does not look for an
	 * existing row with the same adult_id and attribute_name, so calling it twice with the same
	 * pair stores two rows.
	 */
	public long add(UserInfo userInfo) {

		long flag = -1;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// UserInfo's attribute property maps to the attribute_name column.
		values.put("attribute_name", userInfo.getAttribute());
		values.put("attribute_value",
				userInfo.getAttribute_value());
		values.put("adult_id", userInfo.getAdult_id());
		db.beginTransaction();

		try {
			flag = db.insert("userinfo", null, values);
			db.setTransactionSuccessful();

		} catch (Exception e) {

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
	 * 编辑
	 * 
	 * @param userInfo
	 * @return
	 */
	public int updata(UserInfo userInfo) {

		// Count of updated rows; it is 0 when this adult has no attribute of that name yet or the
		// update fails.
		int flag = 0;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("attribute_name", userInfo.getAttribute());
		values.put("attribute_value",
				userInfo.getAttribute_value());
		values.put("adult_id", userInfo.getAdult_id());
		db.beginTransaction();
		try {
			// The row is found by adult_id plus attribute name. The name is also in the new
			// values, so it is rewritten with the same text it matched on.
			flag = db.update("userinfo", values,
					"adult_id=? and attribute_name=?", new String[] {
							userInfo.getAdult_id(), userInfo.getAttribute() });
			db.setTransactionSuccessful();

		} catch (Exception e) {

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
	 * 通过名称获得属性
	 * 
	 * @param a_id
	 * @param name
	 * @return
	 */
	public UserInfo findUserInfo(String a_id, String name) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		UserInfo userInfo = null;
		Cursor cursor = null;
		try {
			cursor = db.query("userinfo", null,
					"adult_id=? and attribute_name=?", new String[] { a_id,
							name }, null, null, null);

			// An empty result leaves userInfo null. If the same adult_id and name were added
			// twice, the first row returned is used.
			if (null != cursor && cursor.moveToFirst()) {
				userInfo = new UserInfo();
				int ids = cursor.getInt(cursor
						.getColumnIndex("_id"));
				String attribute_names = cursor
						.getString(cursor
								.getColumnIndex("attribute_name"));
				String attribute_values = cursor
						.getString(cursor
								.getColumnIndex("attribute_value"));
				String adult_ids = cursor
						.getString(cursor
								.getColumnIndex("adult_id"));

				userInfo.setId(ids);
				userInfo.setAttribute(attribute_names);
				userInfo.setAttribute_value(attribute_values);
				userInfo.setAdult_id(adult_ids);

				cursor.close();

			}
		} catch (Exception e) {

			// If reading fails after the object was created, it is returned as far as it was
			// filled, because userInfo is not reset here.
			Log.e("tag", "查询数据库异常 ！！！！", e);
		} finally {

			if (null != cursor && !cursor.isClosed()) {
				cursor.close();

			}
			if (null != db && db.isOpen()) {
				db.close();
				db = null;
			}

		}
		return userInfo;
	}

	/***
	 * 获得属性个数
	 * 
	 * @param a_id
	 * @return
	 */
	public int findCount(String a_id) {
		// Counts the rows for one adult by running the full query and taking the cursor's row
		// count; it returns 0 when there are none or the query fails.
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = null;
		int count = 0;
		try {
			cursor = db.query("userinfo", null, "adult_id=?",
					new String[] { a_id }, null, null, null);
			if (cursor != null) {

				count = cursor.getCount();
				cursor.close();

			}
		} catch (Exception e) {

			Log.e("tag", "查询数据库异常 ！！！！", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();

			}
			if (db != null && db.isOpen()) {
				db.close();
				db = null;
			}

		}
		return count;
	}

	/***
	 * 通过所有查询
	 * 
	 * @return
	 */
	public List<UserInfo> findUserInfos(String a_id) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// null if the query fails, otherwise a list that is empty when the adult has no
		// attributes.
		List<UserInfo> userInfos = null;
		Cursor cursor = null;
		try {
			cursor = db.query("userinfo", null,
					"adult_id=?", new String[] { a_id }, null, null, null);

			if (null != cursor) {
				userInfos = new ArrayList<UserInfo>();

				// Each matching row becomes one UserInfo in query order, for example three stored
				// attributes give a list of size 3.
				while (cursor.moveToNext()) {
					UserInfo userInfo = new UserInfo();
					int ids = cursor.getInt(cursor
							.getColumnIndex("_id"));
					String attribute_names = cursor
							.getString(cursor
									.getColumnIndex("attribute_name"));
					String attribute_values = cursor
							.getString(cursor
									.getColumnIndex("attribute_value"));
					String adult_ids = cursor
							.getString(cursor
									.getColumnIndex("adult_id"));

					userInfo.setId(ids);
					userInfo.setAttribute(attribute_names);
					userInfo.setAttribute_value(attribute_values);
					userInfo.setAdult_id(adult_ids);

					userInfos.add(userInfo);

				}
				Log.e("tag", "userInfos.size=  " + userInfos.size());
				cursor.close();
				// The handle is closed here on success, so the finally block finds it no longer
				// open and skips it.
				if (null != db && db.isOpen()) {
					db.close();
					db = null;
				}
			}
		} catch (Exception e) {

			Log.e("tag", "查询数据库异常 ！！！！", e);
		} finally {

			if (null != cursor && !cursor.isClosed()) {
				cursor.close();

			}
			if (null != db && db.isOpen()) {
				db.close();
				db = null;
			}

		}
		return userInfos;
	}

}
