/*
 * Stores TimePeriod records in the SQLite table timeperiod, where a row is matched by time_id,
 * child_id and action_type, and parses server JSON into TimePeriod lists. Each write method opens
 * a writable database from the shared DatabaseHelper and runs its statements in a transaction. In
 * finally it ends the transaction and closes the database, and it reports false only when an
 * exception reached its catch. initAdds swaps the whole set for one child and action type, and
 * findTimePeriodLst reads that set back. getTimePeriodList builds TimePeriod objects from JSON
 * without touching the database.
 */
package com.gartevan.wecare.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gartevan.wecare.model.TimePeriod;
import com.gartevan.wecare.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class SQLTimePeriodImpl {
	private DatabaseHelper databaseHelper;

	public SQLTimePeriodImpl(Context context) {
		// The application context is kept so the helper does not hold on to a shorter-lived
		// context such as an Activity.
		databaseHelper = new DatabaseHelper(context.getApplicationContext());
	}

	/**
	 * 添加时间段
	 * 
	 * @param timePeriod
	 */
	public boolean add(TimePeriod timePeriod) {
		// The result starts true and is cleared only by an exception; the row id returned by
		// insert is not checked.
		boolean ret = true;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("starttime", timePeriod.getStarttime()); // 开始时间
		values.put("endtime", timePeriod.getEndtime());// 结束时间
		values.put("repeat", timePeriod.getRepeat()); // 重复
		values.put("onoff", timePeriod.getOnoff()); // 开关
		values.put("time_id", timePeriod.getTime_id()); // 时间段id
		values.put("action_type", timePeriod.getAction_type());// 操作方式
		values.put("child_id", timePeriod.getChild_id());// 孩子id
		values.put("is_repeat", timePeriod.getIsRepeat());
		db.beginTransaction();
		try {
			db.insert("timeperiod", null, values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ret = false;
		} finally {
			if (db != null) {
				// Calling endTransaction without a prior setTransactionSuccessful rolls the work
				// back, so an exception leaves the table unchanged.
				if (db.inTransaction()) {
					db.endTransaction();
				}
				if (db.isOpen()) {
					db.close();
				}
			}
		}
		return ret;
	}

	/**
	 * 删除时间段
	 * 
	 * @param time_id
	 * @param c_id
	 * @param action_type
	 */
	public boolean delete(String time_id, String c_id, int action_type) {
		// Removes the one period matched by all three keys; true is returned even when no row
		// matched, because the delete count is ignored.
		boolean ret = true;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("timeperiod", "time_id=? and child_id=? and action_type=?",
					new String[] { time_id, c_id, String.valueOf(action_type) });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ret = false;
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
		return ret;
	}

	/**
	 * 删除指定时间段
	 * 
	 * @param c_id
	 * @param action_type
	 */
	public boolean delete(String c_id, int action_type) {
		// Removes every period of one child for one action type; the integer action_type is bound
		// as text, for example 2 becomes "2".
		boolean ret = true;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			db.delete("timeperiod", "child_id=? and action_type=?", new String[] { c_id, String.valueOf(action_type) });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ret = false;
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
		return ret;
	}

	/**
	 * 批量添加删除
	 * 
	 * @param lst
	 */
	public boolean initAdds(ArrayList<TimePeriod> lst, String c_id, int action_type) {
		// Replaces all periods of child c_id and action type action_type with lst. A null or empty
		// list returns false before the database is opened, so the existing rows stay.
		boolean ret = true;
		if (lst == null || lst.size() <= 0) {
			return false;
		}
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			// The delete uses the c_id and action_type arguments, while each insert takes child_id
			// and action_type from its own item, so items for another child or type are added
			// without clearing their old rows.
			db.delete("timeperiod", "child_id=? and action_type=?", new String[] { c_id, String.valueOf(action_type) });
			for (TimePeriod timePeriod : lst) {
				ContentValues values = new ContentValues();
				values.put("starttime", timePeriod.getStarttime()); // 开始时间
				values.put("endtime", timePeriod.getEndtime());// 结束时间
				values.put("repeat", timePeriod.getRepeat()); // 重复
				values.put("onoff", timePeriod.getOnoff()); // 开关
				values.put("time_id", timePeriod.getTime_id()); // 时间段id
				values.put("action_type", timePeriod.getAction_type());// 操作方式
				values.put("child_id", timePeriod.getChild_id());// 孩子id
				values.put("is_repeat", timePeriod.getIsRepeat());
				db.insert("timeperiod", null, values);
			}
			// The delete and the inserts commit together; if any step throws, the transaction ends
			// unmarked and the old rows remain.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ret = false;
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
		return ret;
	}

	/**
	 * 修改实体内容
	 * 
	 * @param timePeriod
	 * @return
	 */
	public boolean updata(TimePeriod timePeriod) {
		// Overwrites the row whose time_id, child_id and action_type equal the entity's own
		// values; true is returned even when no row matched, since the update count is not read.
		boolean ret = true;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("starttime", timePeriod.getStarttime()); // 开始时间
		values.put("endtime", timePeriod.getEndtime());// 结束时间
		values.put("repeat", timePeriod.getRepeat()); // 重复
		values.put("onoff", timePeriod.getOnoff()); // 开关
		values.put("time_id", timePeriod.getTime_id()); // 时间段id
		values.put("action_type", timePeriod.getAction_type());// 操作方式
		values.put("child_id", timePeriod.getChild_id());// 孩子id
		values.put("is_repeat", timePeriod.getIsRepeat());
		db.beginTransaction();
		try {
			db.update("timeperiod", values, "time_id=? and child_id=? and action_type=?", new String[] {
					timePeriod.getTime_id(), timePeriod.getChild_id(), String.valueOf(timePeriod.getAction_type()) });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			ret = false;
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
		return ret;
	}

	/**
	 * 查询指定孩子和操作方式的时间段列表
	 * 
	 * @param c_id
	 * @param action_type
	 * @return
	 */
	public ArrayList<TimePeriod> findTimePeriodLst(String c_id, int action_type) {
		// Returns an empty list when nothing matches and null when the query or the reading
		// throws. Rows come out by time_id descending, in the order the database gives that
		// column.
		ArrayList<TimePeriod> timePeriods = null;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.query("timeperiod", null, "child_id=? and action_type=?", new String[] { c_id,
					String.valueOf(action_type) }, null, null, "time_id desc");
			Log.e("tag", "cursor.getCount()=  " + cursor.getCount());
			if (cursor != null) {
				timePeriods = new ArrayList<TimePeriod>();
				// On a fresh cursor, moveToNext moves to the first row, so no separate moveToFirst
				// is needed and zero rows simply skip the loop.
				while (cursor.moveToNext()) {
					TimePeriod timePeriod = new TimePeriod();
					int _id = cursor.getInt(cursor.getColumnIndex("_id"));
					int mType = cursor.getInt(cursor.getColumnIndex("action_type"));
					String starttime = cursor.getString(cursor.getColumnIndex("starttime"));
					String endtime = cursor.getString(cursor.getColumnIndex("endtime"));
					String repeat = cursor.getString(cursor.getColumnIndex("repeat"));
					String onoff = cursor.getString(cursor.getColumnIndex("onoff"));
					String time_id = cursor.getString(cursor.getColumnIndex("time_id"));
					String child_id = cursor.getString(cursor.getColumnIndex("child_id"));
					String is_repeat = cursor.getString(cursor.getColumnIndex("is_repeat"));

					timePeriod.setId(_id);
					timePeriod.setAction_type(mType);
					timePeriod.setStarttime(starttime);
					timePeriod.setEndtime(endtime);
					timePeriod.setRepeat(repeat);
					timePeriod.setOnoff(onoff);
					timePeriod.setTime_id(time_id);
					timePeriod.setChild_id(child_id);
					timePeriod.setIsRepeat(is_repeat);

					timePeriods.add(timePeriod);
				}
				// Closing here and again in finally is guarded by isClosed, so the cursor is
				// released once on both the normal and the error path.
				cursor.close();
			}
		} catch (Exception e) {
			Log.e("tag", "查询数据库异常 ！！！！", e);
			timePeriods = null;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return timePeriods;
	}

	/**
	 * 解析时间段JSON数组，按时间段id降序排列
	 * 
	 * @param array
	 * @return
	 */
	public ArrayList<TimePeriod> getTimePeriodList(JSONArray array) {
		// Returns null for a null or empty array, otherwise one TimePeriod per element in
		// descending time_id order.
		ArrayList<TimePeriod> timePeriods = null;
		if (array != null && array.length() > 0) {
			timePeriods = new ArrayList<TimePeriod>();
			for (int i = 0; i < array.length(); i++) {
				TimePeriod timePeriod = new TimePeriod();
				JSONObject object = array.optJSONObject(i);
				String childDay = object.optString("childDay"); // 重复星期
				String useState = object.optString("useState");
				String startDateTime = object.optString("startDateTime");// 开始时间/结束时间
				String endDateTime = object.optString("endDateTime");
				String isRepeat = object.optString("isRepeat");
				String childId = object.optString("childId");
				String timeId = object.optString("timeId");

				// Every parsed period gets action_type 2, so the list fits the key that initAdds
				// and findTimePeriodLst use for that type.
				timePeriod.setAction_type(2);
				timePeriod.setChild_id(childId);
				timePeriod.setRepeat(childDay);
				timePeriod.setOnoff(useState);
				// optString yields the text "null" for a JSON null, which is treated as on: a null
				// useState becomes onoff "1".
				if ("null".equals(useState)) {
					timePeriod.setOnoff("1");
				}
				timePeriod.setStarttime(startDateTime);
				timePeriod.setEndtime(endDateTime);
				timePeriod.setIsRepeat(isRepeat);
				timePeriod.setTime_id(timeId);

				timePeriods.add(timePeriod);
			}
			if (timePeriods != null && timePeriods.size() > 0) {
				Collections.sort(timePeriods, new Comparator<TimePeriod>() {
					@Override
					public int compare(TimePeriod lhs, TimePeriod rhs) {
						String str_1 = lhs.getTime_id();
						String str_2 = rhs.getTime_id();
						Integer int_1 = 0;
						Integer int_2 = 0;
						// Numeric ids are compared as integers, so "12" sorts before "3". A
						// non-numeric id counts as 0 on its own, and equal values keep their input
						// order.
						if (Tools.isNumeric(str_1)) {
							int_1 = Integer.parseInt(str_1);
						}
						if (Tools.isNumeric(str_2)) {
							int_2 = Integer.parseInt(str_2);
						}
						// Reversing the operands sorts descending; with ids "12", "abc" and "3"
						// the order becomes 12, 3, abc.
						return int_2.compareTo(int_1);
					}
				});
			}
		}
		return timePeriods;
	}
}
