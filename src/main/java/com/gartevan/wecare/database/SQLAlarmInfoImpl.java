/*
 * Stores, updates, deletes and reads alarm records in the "alarminfo" SQLite table through a
 * DatabaseHelper built from the application context. Each write method asks the helper for a
 * writable database and wraps its statements in a transaction. Its finally block then ends the
 * transaction and closes that database, so writes share no open connection between calls. Writes
 * copy one fixed set of columns from an AlarmInfo into ContentValues, and reads map the same
 * columns back by name into new AlarmInfo objects. Errors inside the transaction or cursor loop
 * are caught and reported through the return value (false, 0 or a partial list) instead of being
 * thrown.
 */
package com.gartevan.wecare.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gartevan.wecare.model.AlarmInfo;

import java.util.ArrayList;

public class SQLAlarmInfoImpl {
	/**
	 * Created once per instance; every method asks it for a database on each call rather than
	 * keeping one open.
	 */
	private DatabaseHelper databaseHelper;

	public SQLAlarmInfoImpl(Context paramsContext) {
		// The application context is passed so the helper is not tied to the lifetime of whatever
		// context the caller supplied.
		databaseHelper = new DatabaseHelper(paramsContext.getApplicationContext());
	}

	/**
	 * 添加警报信息
	 */
	public boolean add(AlarmInfo alarmInfo) {
		// Overwritten by the insert outcome or by the catch block, so the initial true is never
		// returned on its own.
		boolean result = true;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("uuId", alarmInfo.getUuId());
		values.put("alarmType", alarmInfo.getAlarmType());
		values.put("createTime", alarmInfo.getCreateTime());
		values.put("provideCode", alarmInfo.getProvideCode());
		values.put("longitude", alarmInfo.getLongitude());
		values.put("latitude", alarmInfo.getLatitude());
		values.put("postionType", alarmInfo.getPostionType());

		values.put("imei", alarmInfo.getImei());
		values.put("deviceAlias", alarmInfo.getDeviceAlias());
		values.put("deviceLoginId", alarmInfo.getDeviceLoginId());
		values.put("deviceType", alarmInfo.getDeviceType());
		values.put("power", alarmInfo.getPower());
		values.put("address", alarmInfo.getAddress());
		values.put("terminalId", alarmInfo.getTerminalId());
		values.put("type", alarmInfo.getType());

		values.put("audioPath", alarmInfo.getAudioPath());
		values.put("audioLocalPath", alarmInfo.getAudioLocalPath());

		values.put("areaId", alarmInfo.getAreaId());
		values.put("areaName", alarmInfo.getAreaName());
		values.put("areaLongitude", alarmInfo.getAreaLongitude());
		values.put("areaLatitude", alarmInfo.getAreaLatitude());
		values.put("areaRadius", alarmInfo.getAreaRadius());
		values.put("areaAddress", alarmInfo.getAreaAddress());
		values.put("positionState", alarmInfo.getPositionState());

		// The transaction starts only after all values are built, so nothing done above runs
		// inside it.
		db.beginTransaction();
		try {
			// insert returns the new row id, or -1 when the row could not be inserted; a first row
			// with id 1 gives true, while -1 gives false.
			result = db.insert("alarminfo", null, values) > 0 ? true : false;
			// Without this mark, endTransaction in the finally block rolls the insert back even
			// though no exception occurred.
			db.setTransactionSuccessful();
		} catch (Exception e) {
			result = false;
		} finally {
			// Ends the transaction before closing, and checks inTransaction and isOpen so the
			// cleanup does not act on a database state that is already gone.
			if (db != null) {
				if (db.inTransaction()) {
					db.endTransaction();
				}
				if (db.isOpen()) {
					db.close();
				}
			}
		}
		return result;
	}

	public boolean deleteAll() {
		boolean result = true;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// A null where clause deletes every row in the table; the result stays true unless the
			// delete throws.
			db.delete("alarminfo", null, null);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			result = false;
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
		return result;
	}

	/**
	 * 删除勾选要删除的警报信息
	 */
	public boolean deleteSelectedAll(ArrayList<AlarmInfo> mAlarmInfoList, int[] checkedStates) {
		// Starts false and becomes true only when at least one entry is marked for deletion.
		boolean result = false;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			// checkedStates must line up index for index with the list and both must be non-empty;
			// otherwise nothing is deleted or committed and false is returned. A null array throws
			// here, which the catch turns into false.
			if (mAlarmInfoList != null && mAlarmInfoList.size() == checkedStates.length && mAlarmInfoList.size() > 0) {
				for (int i = 0; i < mAlarmInfoList.size(); i++) {
					AlarmInfo mAlarmInfo = mAlarmInfoList.get(i);
					// Only the value 1 means selected. For example, three items with states
					// {0,1,1} delete the rows for items 1 and 2 and return true, while {0,0,0}
					// returns false.
					if (checkedStates[i] == 1) {
						result = true;
						// Matches on uuId alone, so every row sharing that uuId is removed,
						// whatever its terminalId.
						db.delete("alarminfo", "uuId=?", new String[] { mAlarmInfo.getUuId() });
					}
				}
				// Commits all selected deletes together; an exception part-way leaves the
				// transaction unmarked, so the deletes made so far are rolled back.
				db.setTransactionSuccessful();
			}
		} catch (Exception e) {
			result = false;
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
		return result;
	}

	/**
	 * 根据uuId和terminalId 更新其他字段
	 */
	public int updata(AlarmInfo alarmInfo) {
		// Holds the number of rows changed; stays 0 when no row matches or when update throws.
		int result = 0;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("uuId", alarmInfo.getUuId());
		values.put("alarmType", alarmInfo.getAlarmType());
		values.put("createTime", alarmInfo.getCreateTime());
		values.put("provideCode", alarmInfo.getProvideCode());
		values.put("longitude", alarmInfo.getLongitude());
		values.put("latitude", alarmInfo.getLatitude());
		values.put("postionType", alarmInfo.getPostionType());

		values.put("imei", alarmInfo.getImei());
		values.put("deviceAlias", alarmInfo.getDeviceAlias());
		values.put("deviceLoginId", alarmInfo.getDeviceLoginId());
		values.put("deviceType", alarmInfo.getDeviceType());
		values.put("power", alarmInfo.getPower());
		values.put("address", alarmInfo.getAddress());
		values.put("terminalId", alarmInfo.getTerminalId());
		values.put("type", alarmInfo.getType());

		values.put("audioPath", alarmInfo.getAudioPath());
		values.put("audioLocalPath", alarmInfo.getAudioLocalPath());

		values.put("areaId", alarmInfo.getAreaId());
		values.put("areaName", alarmInfo.getAreaName());
		values.put("areaLongitude", alarmInfo.getAreaLongitude());
		values.put("areaLatitude", alarmInfo.getAreaLatitude());
		values.put("areaRadius", alarmInfo.getAreaRadius());
		values.put("areaAddress", alarmInfo.getAreaAddress());
		values.put("positionState", alarmInfo.getPositionState());

		db.beginTransaction();
		try {
			// The row is found by both uuId and terminalId. Both keys are also written into
			// values, so a match rewrites them with the same values and changes only the other
			// columns.
			result = db.update("alarminfo", values, "uuId=? and terminalId=?",
					new String[] { alarmInfo.getUuId(), alarmInfo.getTerminalId() });
			db.setTransactionSuccessful();
		} catch (Exception e) {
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
		return result;
	}

	/**
	 * 查询报警信息 查询 分页20条
	 */
	@SuppressWarnings("null")
	public ArrayList<AlarmInfo> findAlarmInfoList(int numpage) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// The limit string is "offset,count": numpage 0 gives "0,20" (rows 1 to 20) and numpage 2
		// gives "40,20" (rows 41 to 60), after sorting by createTime in descending order.
		Cursor cursor = db.query("alarminfo", null, null, null, null, null, " createTime desc ", numpage * 20 + ",20 ");
		// getCount runs before the null check and outside the try, so an error here reaches the
		// caller instead of being logged.
		Log.i("tag", "cursor.getCount()=  " + cursor.getCount());
		// Stays null only if the cursor is null; a page past the last row yields an empty list
		// instead.
		ArrayList<AlarmInfo> alarmInfoList = null;
		try {
			if (cursor != null) {
				alarmInfoList = new ArrayList<AlarmInfo>();
				while (cursor.moveToNext()) {
					AlarmInfo alarmInfo = new AlarmInfo();
					// Columns are looked up by name because the null projection returns all table
					// columns and no position is assumed. getString is used for every column, so
					// each field comes back as text.
					String uuId = cursor.getString(cursor.getColumnIndex("uuId"));
					String alarmType = cursor.getString(cursor.getColumnIndex("alarmType"));
					String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
					String provideCode = cursor.getString(cursor.getColumnIndex("provideCode"));
					String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
					String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
					String postionType = cursor.getString(cursor.getColumnIndex("postionType"));

					String imei = cursor.getString(cursor.getColumnIndex("imei"));
					String deviceAlias = cursor.getString(cursor.getColumnIndex("deviceAlias"));
					String deviceLoginId = cursor.getString(cursor.getColumnIndex("deviceLoginId"));
					String deviceType = cursor.getString(cursor.getColumnIndex("deviceType"));
					String power = cursor.getString(cursor.getColumnIndex("power"));
					String address = cursor.getString(cursor.getColumnIndex("address"));
					String terminalId = cursor.getString(cursor.getColumnIndex("terminalId"));
					String type = cursor.getString(cursor.getColumnIndex("type"));

					String audioPath = cursor.getString(cursor.getColumnIndex("audioPath"));
					String audioLocalPath = cursor.getString(cursor.getColumnIndex("audioLocalPath"));

					String areaId = cursor.getString(cursor.getColumnIndex("areaId"));
					String areaName = cursor.getString(cursor.getColumnIndex("areaName"));
					String areaLongitude = cursor.getString(cursor.getColumnIndex("areaLongitude"));
					String areaLatitude = cursor.getString(cursor.getColumnIndex("areaLatitude"));
					String areaRadius = cursor.getString(cursor.getColumnIndex("areaRadius"));
					String areaAddress = cursor.getString(cursor.getColumnIndex("areaAddress"));
					String positionState = cursor.getString(cursor.getColumnIndex("positionState"));

					alarmInfo.setUuId(uuId);
					alarmInfo.setAlarmType(alarmType);
					alarmInfo.setCreateTime(createTime);
					alarmInfo.setProvideCode(provideCode);
					alarmInfo.setLongitude(longitude);
					alarmInfo.setLatitude(latitude);
					alarmInfo.setPostionType(postionType);

					alarmInfo.setImei(imei);
					alarmInfo.setDeviceAlias(deviceAlias);
					alarmInfo.setDeviceLoginId(deviceLoginId);
					alarmInfo.setDeviceType(deviceType);
					alarmInfo.setPower(power);
					alarmInfo.setAddress(address);
					alarmInfo.setTerminalId(terminalId);
					alarmInfo.setType(type);

					alarmInfo.setAudioPath(audioPath);
					alarmInfo.setAudioLocalPath(audioLocalPath);

					alarmInfo.setAreaId(areaId);
					alarmInfo.setAreaName(areaName);
					alarmInfo.setAreaLongitude(areaLongitude);
					alarmInfo.setAreaLatitude(areaLatitude);
					alarmInfo.setAreaRadius(areaRadius);
					alarmInfo.setAreaAddress(areaAddress);
					alarmInfo.setPositionState(positionState);

					alarmInfoList.add(alarmInfo);
				}
				// Closes the cursor as soon as the loop ends; the finally block closes it only if
				// an exception skipped this line.
				cursor.close();
			}
		} catch (Exception e) {
			// After an error the method still returns the list holding the rows mapped before the
			// failure.
			Log.e("tag", "查询数据库异常 ！！！！", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		// The readable database is left open; unlike the write methods, this one does not close
		// it.
		return alarmInfoList;
	}
	
	/**
	 * 查询报警信息 查询 全部
	 */
	@SuppressWarnings("null")
	public ArrayList<AlarmInfo> findAlarmInfoList() {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// Same query and mapping as the paged version but with no limit, so the whole table is
		// loaded into memory at once.
		Cursor cursor = db.query("alarminfo", null, null, null, null, null, " createTime desc");
		Log.i("tag", "cursor.getCount()=  " + cursor.getCount());
		ArrayList<AlarmInfo> alarmInfoList = null;
		try {
			if (cursor != null) {
				alarmInfoList = new ArrayList<AlarmInfo>();
				while (cursor.moveToNext()) {
					AlarmInfo alarmInfo = new AlarmInfo();
					String uuId = cursor.getString(cursor.getColumnIndex("uuId"));
					String alarmType = cursor.getString(cursor.getColumnIndex("alarmType"));
					String createTime = cursor.getString(cursor.getColumnIndex("createTime"));
					String provideCode = cursor.getString(cursor.getColumnIndex("provideCode"));
					String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
					String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
					String postionType = cursor.getString(cursor.getColumnIndex("postionType"));

					String imei = cursor.getString(cursor.getColumnIndex("imei"));
					String deviceAlias = cursor.getString(cursor.getColumnIndex("deviceAlias"));
					String deviceLoginId = cursor.getString(cursor.getColumnIndex("deviceLoginId"));
					String deviceType = cursor.getString(cursor.getColumnIndex("deviceType"));
					String power = cursor.getString(cursor.getColumnIndex("power"));
					String address = cursor.getString(cursor.getColumnIndex("address"));
					String terminalId = cursor.getString(cursor.getColumnIndex("terminalId"));
					String type = cursor.getString(cursor.getColumnIndex("type"));

					String audioPath = cursor.getString(cursor.getColumnIndex("audioPath"));
					String audioLocalPath = cursor.getString(cursor.getColumnIndex("audioLocalPath"));

					String areaId = cursor.getString(cursor.getColumnIndex("areaId"));
					String areaName = cursor.getString(cursor.getColumnIndex("areaName"));
					String areaLongitude = cursor.getString(cursor.getColumnIndex("areaLongitude"));
					String areaLatitude = cursor.getString(cursor.getColumnIndex("areaLatitude"));
					String areaRadius = cursor.getString(cursor.getColumnIndex("areaRadius"));
					String areaAddress = cursor.getString(cursor.getColumnIndex("areaAddress"));
					String positionState = cursor.getString(cursor.getColumnIndex("positionState"));

					alarmInfo.setUuId(uuId);
					alarmInfo.setAlarmType(alarmType);
					alarmInfo.setCreateTime(createTime);
					alarmInfo.setProvideCode(provideCode);
					alarmInfo.setLongitude(longitude);
					alarmInfo.setLatitude(latitude);
					alarmInfo.setPostionType(postionType);

					alarmInfo.setImei(imei);
					alarmInfo.setDeviceAlias(deviceAlias);
					alarmInfo.setDeviceLoginId(deviceLoginId);
					alarmInfo.setDeviceType(deviceType);
					alarmInfo.setPower(power);
					alarmInfo.setAddress(address);
					alarmInfo.setTerminalId(terminalId);
					alarmInfo.setType(type);

					alarmInfo.setAudioPath(audioPath);
					alarmInfo.setAudioLocalPath(audioLocalPath);

					alarmInfo.setAreaId(areaId);
					alarmInfo.setAreaName(areaName);
					alarmInfo.setAreaLongitude(areaLongitude);
					alarmInfo.setAreaLatitude(areaLatitude);
					alarmInfo.setAreaRadius(areaRadius);
					alarmInfo.setAreaAddress(areaAddress);
					alarmInfo.setPositionState(positionState);

					alarmInfoList.add(alarmInfo);
				}
				cursor.close();
			}
		} catch (Exception e) {
			// As in the paged reader, the list built up to the failure is still returned.
			Log.e("tag", "查询数据库异常 ！！！！", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		// Null only when the query produced no cursor; an empty table gives an empty list.
		return alarmInfoList;
	}

	/**
	 * 查询是否含有此警报数据
	 * 
	 * @return true 含有 false 没有
	 */
	public boolean haveAlarmInfo(String uuId) {
		// Remains false when the query fails, so an error reads the same as an absent record.
		boolean haveData = false;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			// Unlike the list readers, the query runs inside the try, so a failing query is logged
			// and reported as false.
			cursor = db.query("alarminfo", null, "uuId=?", new String[] { uuId }, null, null, null);
			if (cursor != null) {
				// Any count of one or more, including duplicate uuIds, counts as present.
				haveData = cursor.getCount() > 0 ? true : false;
				cursor.close();
			}
		} catch (Exception e) {
			Log.e("tag", "查询数据库异常 ！！！！", e);
		} finally {
			// Closes the cursor only when an exception interrupted the normal close above.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return haveData;
	}
}
