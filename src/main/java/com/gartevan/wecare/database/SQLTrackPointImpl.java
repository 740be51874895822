/*
 * Stores location track points in the SQLite table "trackpoint" and reads them back, through a
 * DatabaseHelper built from the application context. Every method maps the same TrackPoint fields
 * to the same column names, and reads each column back as a string except _id, which is read as an
 * int. Writers open the writable database, run one transaction, then end it and close the database
 * in finally. Readers query, copy each row into a new TrackPoint and close only the cursor.
 * Exceptions are caught inside each method, so callers get null, -1, 0 or false instead of an
 * exception.
 */
package com.gartevan.wecare.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gartevan.wecare.model.TrackPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作类
 */
public class SQLTrackPointImpl {

	/**
	 * One helper per instance. Every method takes the helper's database, which the writers close at their end, so
	 * the methods are synchronized: one call can't close it under another.
	 */
	private DatabaseHelper databaseHelper;

	public SQLTrackPointImpl(Context context) {

		// The application context is passed so the helper, which lives as long as this object,
		// keeps no reference to a shorter-lived Activity or Service context.
		databaseHelper = new DatabaseHelper(context.getApplicationContext());
	}

	/**
	 * 根据孩子Id查询数据
	 * 
	 * @param c_id
	 * @return
	 */
	public synchronized List<TrackPoint> findTrackPointLst(int c_id) {
		// The readable database is left open here; only the cursor is closed below.
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// Stays null only when the query itself throws. A child with no rows gets an empty list.
		// If a row fails part-way, the rows copied so far are returned.
		List<TrackPoint> trackPoints = null;
		Cursor cursor = null;
		try {
			// The child id is bound as text to the ? placeholder; the null column list selects
			// every column.
			cursor = db.query("trackpoint", null, "childId=?", new String[] { String.valueOf(c_id) }, null, null, null);

			if (cursor != null) {
				TrackPoint trackPoint;
				trackPoints = new ArrayList<TrackPoint>();
				// A new cursor sits before the first row, so moveToNext visits each row once and
				// returns false after the last.
				while (cursor.moveToNext()) {
					trackPoint = new TrackPoint();
					// Only _id is read as an int. SQLite hands other stored values back through
					// getString in text form, so a numeric time such as 1500 arrives as "1500".
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
					String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
					String power = cursor.getString(cursor.getColumnIndex("power"));
					String signal = cursor.getString(cursor.getColumnIndex("signal"));
					String postion_type = cursor.getString(cursor.getColumnIndex("postionType"));
					String posType = cursor.getString(cursor.getColumnIndex("posType"));
					String time = cursor.getString(cursor.getColumnIndex("time"));
					String address = cursor.getString(cursor.getColumnIndex("address"));
					String point_type = cursor.getString(cursor.getColumnIndex("pointType"));
					String child_id = cursor.getString(cursor.getColumnIndex("childId"));

					trackPoint.setId(id);
					trackPoint.setLatitude(latitude);
					trackPoint.setLongitude(longitude);
					trackPoint.setPower(power);
					trackPoint.setSignal(signal);
					trackPoint.setPostion_type(postion_type);
					trackPoint.setTime(time);
					trackPoint.setAddress(address);
					trackPoint.setPoint_type(point_type);
					trackPoint.setPosType(posType);
					trackPoint.setChild_id(child_id);
					trackPoints.add(trackPoint);

				}
				Log.e("tag", "trackPoints.size=  " + trackPoints.size());
				// Closing here on the normal path means the finally block finds it closed and
				// skips a second close.
				cursor.close();
			}
		} catch (Exception ex) {

			Log.e("tag", "查询数据库异常 ！！！！", ex);

		} finally {
			// Also covers the path where an exception left the cursor open.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return trackPoints;
	}

	/**
	 * 添加数据
	 * 
	 * @param trackPoint
	 * @return
	 */
	public synchronized long add(TrackPoint trackPoint) {

		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// Stays -1 if an exception is thrown before the insert returns. Otherwise it holds the
		// insert's result: the new row id, or -1 when the insert fails.
		long flag = -1;
		ContentValues values = new ContentValues();
		values.put("latitude", trackPoint.getLatitude());
		values.put("longitude", trackPoint.getLongitude());
		values.put("power", trackPoint.getPower());
		values.put("signal", trackPoint.getSignal());
		values.put("postionType", trackPoint.getPostion_type());
		values.put("time", trackPoint.getTime());
		values.put("address", trackPoint.getAddress());
		values.put("pointType", trackPoint.getPoint_type());
		values.put("posType", trackPoint.getPosType());
		values.put("childId", trackPoint.getChild_id());

		try {
			// endTransaction commits only when setTransactionSuccessful was reached first. An
			// exception between the two therefore rolls the insert back.
			db.beginTransaction();

			flag = db.insert("trackpoint", null, values);

			db.setTransactionSuccessful();

		} catch (Exception ex) {

			Log.e("tag", "添加数据库异常 ！！！！", ex);

		} finally {

			if (db != null) {
				// The inTransaction check skips endTransaction when beginTransaction itself threw
				// and no transaction exists.
				if (db.inTransaction())
					db.endTransaction();
				// After this close, the next call to the helper opens the database again.
				if (db.isOpen())
					db.close();
			}
		}
		return flag;
	}

	/**
	 * Replaces the whole table with the given points in a single transaction, so readers see
	 * either the old rows or the new set, never a mix. Returns false when an exception rolls
	 * everything back.
	 */
	public synchronized boolean initAdds(List<TrackPoint> trackPoints) {
		boolean isOk = true;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		try {
			db.beginTransaction();

			// The null where clause removes every row for every child, not only the children in
			// the list. Example: rows for children 1 and 2 with a list holding only child 1's
			// points leaves no child 2 rows.
			db.delete("trackpoint", null, null);

			// An empty list commits an empty table and returns true. A null list throws here,
			// which is caught below and rolls back the delete as well.
			for (TrackPoint trackPoint : trackPoints) {
				// A new ContentValues per point means no column value carries over from the
				// previous point.
				ContentValues values = new ContentValues();
				values.put("latitude", trackPoint.getLatitude());
				values.put("longitude", trackPoint.getLongitude());
				values.put("power", trackPoint.getPower());
				values.put("signal", trackPoint.getSignal());
				values.put("postionType", trackPoint.getPostion_type());
				values.put("time", trackPoint.getTime());
				values.put("address", trackPoint.getAddress());
				values.put("pointType", trackPoint.getPoint_type());
				values.put("posType", trackPoint.getPosType());
				values.put("childId", trackPoint.getChild_id());
				db.insert("trackpoint", null, values);
			}

			db.setTransactionSuccessful();

		} catch (Exception ex) {
			// setTransactionSuccessful was not reached, so endTransaction in finally rolls back
			// the delete and every insert made so far.
			isOk = false;

		} finally {

			if (db != null) {
				if (db.inTransaction())
					db.endTransaction();
				if (db.isOpen())
					db.close();
			}
		}
		return isOk;

	}

	/**
	 * 根据Id删除数据
	 * 
	 * @param id
	 * @return
	 */
	public synchronized int delete(int id) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// beginTransaction sits outside the try, so an exception from it reaches the caller
		// instead of being caught.
		db.beginTransaction();
		int flag = 0;
		try {
			// Returns the number of rows removed: 0 when the id is absent, and also 0 when the
			// delete throws.
			flag = db.delete("trackpoint", "_id=?", new String[] { String.valueOf(id) });

			db.setTransactionSuccessful();

		} catch (Exception ex) {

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
	 * Removes rows whose time is strictly earlier than the given value. Example: with time 1000, a
	 * row at 999 is removed and a row at 1000 is kept, while findCount(1000) would count both.
	 */
	public synchronized int delete(long time) {
		int flag = 0;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.beginTransaction();

		try {
			// The limit is bound as the decimal string of the long, like every other bound
			// argument in this class.
			flag = db.delete("trackpoint", "time<?", new String[] { String.valueOf(time) });

			db.setTransactionSuccessful();

		} catch (Exception ex) {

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
	 * 更新数据
	 * 
	 * @param trackPoint
	 * @return
	 */
	public synchronized int updata(TrackPoint trackPoint) {
		int flag = 0;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		// _id is written back with the same value the where clause matches on, so the row keeps
		// its id. Every other column is overwritten, and a null getter value stores NULL.
		values.put("_id", trackPoint.getId());
		values.put("latitude", trackPoint.getLatitude());
		values.put("longitude", trackPoint.getLongitude());
		values.put("power", trackPoint.getPower());
		values.put("signal", trackPoint.getSignal());
		values.put("postionType", trackPoint.getPostion_type());
		values.put("time", trackPoint.getTime());
		values.put("address", trackPoint.getAddress());
		values.put("pointType", trackPoint.getPoint_type());
		values.put("posType", trackPoint.getPosType());
		values.put("childId", trackPoint.getChild_id());
		// The transaction starts only after the values are built, so a failing getter throws
		// before any transaction is open.
		db.beginTransaction();
		try {
			// Holds 1 when a row with this id exists and 0 when none does or the update throws;
			// _id selects at most one row.
			flag = db.update("trackpoint", values, "_id=?", new String[] { String.valueOf(trackPoint.getId()) });

			db.setTransactionSuccessful();

		} catch (Exception ex) {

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
	 * 根据Id查询数据
	 * 
	 * @param id
	 * @return
	 */
	public synchronized TrackPoint findById(int id) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		TrackPoint trackPoint = null;
		Cursor cursor = null;
		try {
			cursor = db.query("trackpoint", null, "_id=?", new String[] { String.valueOf(id) }, null, null, null);

			// moveToFirst returns false on an empty result, so a missing id returns null rather
			// than an empty TrackPoint.
			if (cursor != null && cursor.moveToFirst()) {
				trackPoint = new TrackPoint();
				int tp_id = cursor.getInt(cursor.getColumnIndex("_id"));
				String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
				String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
				String power = cursor.getString(cursor.getColumnIndex("power"));
				String signal = cursor.getString(cursor.getColumnIndex("signal"));
				String postion_type = cursor.getString(cursor.getColumnIndex("postionType"));
				String time = cursor.getString(cursor.getColumnIndex("time"));
				String address = cursor.getString(cursor.getColumnIndex("address"));
				String point_type = cursor.getString(cursor.getColumnIndex("pointType"));
				String posType = cursor.getString(cursor.getColumnIndex("posType"));
				String child_id = cursor.getString(cursor.getColumnIndex("childId"));

				trackPoint.setId(tp_id);
				trackPoint.setLatitude(latitude);
				trackPoint.setLongitude(longitude);
				trackPoint.setPower(power);
				trackPoint.setSignal(signal);
				trackPoint.setPostion_type(postion_type);
				trackPoint.setTime(time);
				trackPoint.setAddress(address);
				trackPoint.setPoint_type(point_type);
				trackPoint.setPosType(posType);
				trackPoint.setChild_id(child_id);
				// Closed inside the branch. A cursor with no rows skips this, and finally closes
				// it instead.
				cursor.close();
			}
		} catch (Exception ex) {

			Log.e("tag", "查询数据库异常 ！！！！", ex);

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return trackPoint;
	}

	/**
	 * 查询定位点
	 * 
	 * @param c_id
	 * @param tp_id
	 * @param timeMillisecond
	 * @return
	 */
	public synchronized TrackPoint findTrackPoint(String c_id, String tp_id, long timeMillisecond) {

		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		TrackPoint trackPoint = null;
		Cursor cursor = null;
		try {
			// A row is returned only when child id, row id and time all match. The time is
			// compared as the decimal text of timeMillisecond, for example 1500 as "1500".
			cursor = db.query("trackpoint", null, "childId=? and _id=? and time=?", new String[] { c_id, tp_id, String.valueOf(timeMillisecond) }, null, null, null);

			// Only the first matching row is copied; any further rows are ignored.
			if (cursor != null && cursor.moveToFirst()) {
				trackPoint = new TrackPoint();
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
				String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
				String power = cursor.getString(cursor.getColumnIndex("power"));
				String signal = cursor.getString(cursor.getColumnIndex("signal"));
				String postion_type = cursor.getString(cursor.getColumnIndex("postionType"));
				String time = cursor.getString(cursor.getColumnIndex("time"));
				String address = cursor.getString(cursor.getColumnIndex("address"));
				String point_type = cursor.getString(cursor.getColumnIndex("pointType"));
				String posType = cursor.getString(cursor.getColumnIndex("posType"));
				String child_id = cursor.getString(cursor.getColumnIndex("childId"));

				trackPoint.setId(id);
				trackPoint.setLatitude(latitude);
				trackPoint.setLongitude(longitude);
				trackPoint.setPower(power);
				trackPoint.setSignal(signal);
				trackPoint.setPostion_type(postion_type);
				trackPoint.setTime(time);
				trackPoint.setAddress(address);
				trackPoint.setPoint_type(point_type);
				trackPoint.setPosType(posType);
				trackPoint.setChild_id(child_id);
				cursor.close();
			}
		} catch (Exception ex) {

			Log.e("tag", "查询数据库异常 ！！！！", ex);

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return trackPoint;

	}

	/**
	 * 查询指定时间段内指定定位方式的轨迹点
	 * 
	 * @return
	 */
	public synchronized ArrayList<TrackPoint> findLastData(long start_time, long end_time, int c_id, String postion_type) {

		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		ArrayList<TrackPoint> trackPoints = null;
		Cursor cursor = null;
		try {
			// Both ends of the range are inclusive. With start 100 and end 200, rows at 100 and
			// 200 are both returned, and only rows whose postionType equals the argument.
			cursor = db.query("trackpoint", null, "childId=? and time>=? and time<=? and postionType=?", new String[] { String.valueOf(c_id),
					String.valueOf(start_time), String.valueOf(end_time), postion_type }, null, null, null);
			Log.e("tag", "cursor.getCount()=  " + cursor.getCount());
			if (cursor != null) {
				TrackPoint trackPoint;
				trackPoints = new ArrayList<TrackPoint>();
				while (cursor.moveToNext()) {
					trackPoint = new TrackPoint();
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
					String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
					String power = cursor.getString(cursor.getColumnIndex("power"));
					String signal = cursor.getString(cursor.getColumnIndex("signal"));
					String time = cursor.getString(cursor.getColumnIndex("time"));
					String address = cursor.getString(cursor.getColumnIndex("address"));
					String point_type = cursor.getString(cursor.getColumnIndex("pointType"));
					String posType = cursor.getString(cursor.getColumnIndex("posType"));
					String child_id = cursor.getString(cursor.getColumnIndex("childId"));

					trackPoint.setId(id);
					trackPoint.setLatitude(latitude);
					trackPoint.setLongitude(longitude);
					trackPoint.setPower(power);
					trackPoint.setSignal(signal);
					// The argument is stored instead of the column, which holds the same value
					// because the where clause matched on it.
					trackPoint.setPostion_type(postion_type);
					trackPoint.setTime(time);
					trackPoint.setAddress(address);
					trackPoint.setPoint_type(point_type);
					trackPoint.setPosType(posType);
					trackPoint.setChild_id(child_id);
					trackPoints.add(trackPoint);
				}
			}
			cursor.close();
		} catch (Exception ex) {

			Log.e("tag", "查询数据库异常 ！！！！", ex);

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		}

		return trackPoints;
	}

	/**
	 * 查询所有的轨迹点
	 * 
	 * @return
	 */
	public synchronized ArrayList<TrackPoint> findLastData() {

		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		ArrayList<TrackPoint> trackPoints = null;
		Cursor cursor = null;
		try {
			// No selection and no order, so every row for every child comes back in the order
			// SQLite returns them.
			cursor = db.query("trackpoint", null, null, null, null, null, null);
			Log.e("tag", "cursor.getCount()=  " + cursor.getCount());
			if (cursor != null) {
				TrackPoint trackPoint;
				trackPoints = new ArrayList<TrackPoint>();
				// Each row becomes a separate TrackPoint, so callers can change the list's
				// elements without touching other lists.
				while (cursor.moveToNext()) {
					trackPoint = new TrackPoint();
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
					String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
					String power = cursor.getString(cursor.getColumnIndex("power"));
					String signal = cursor.getString(cursor.getColumnIndex("signal"));
					String postionType = cursor.getString(cursor.getColumnIndex("postionType"));
					String time = cursor.getString(cursor.getColumnIndex("time"));
					String address = cursor.getString(cursor.getColumnIndex("address"));
					String point_type = cursor.getString(cursor.getColumnIndex("pointType"));
					String posType = cursor.getString(cursor.getColumnIndex("posType"));
					String child_id = cursor.getString(cursor.getColumnIndex("childId"));

					trackPoint.setId(id);
					trackPoint.setLatitude(latitude);
					trackPoint.setLongitude(longitude);
					trackPoint.setPower(power);
					trackPoint.setSignal(signal);
					trackPoint.setPostion_type(postionType);
					trackPoint.setTime(time);
					trackPoint.setAddress(address);
					trackPoint.setPoint_type(point_type);
					trackPoint.setPosType(posType);
					trackPoint.setChild_id(child_id);
					trackPoints.add(trackPoint);
				}
			}
			cursor.close();
		} catch (Exception ex) {

			Log.e("tag", "查询数据库异常 ！！！！", ex);

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}

		}

		return trackPoints;
	}

	/**
	 * 按点类型查询轨迹点，按时间倒序
	 * 
	 * @param c_id
	 * @param pt_type
	 * @return
	 */
	public synchronized ArrayList<TrackPoint> findLastData(int c_id, int pt_type) {

		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		ArrayList<TrackPoint> trackPoints = null;
		Cursor cursor = null;
		try {
			// The ORDER BY clause rides inside the selection string. SQLiteDatabase appends the
			// selection after WHERE, so the final statement sorts by time, newest first. orderBy
			// is passed as null, so no second ORDER BY is produced.
			cursor = db.query("trackpoint", null, "childId=? and pointType=? order by time desc", new String[] { String.valueOf(c_id), String.valueOf(pt_type) }, null, null, null);
			Log.e("tag", "cursor.getCount()=  " + cursor.getCount());
			if (cursor != null) {
				TrackPoint trackPoint;
				trackPoints = new ArrayList<TrackPoint>();
				while (cursor.moveToNext()) {
					trackPoint = new TrackPoint();
					int id = cursor.getInt(cursor.getColumnIndex("_id"));
					String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
					String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
					String power = cursor.getString(cursor.getColumnIndex("power"));
					String signal = cursor.getString(cursor.getColumnIndex("signal"));
					String postion_type = cursor.getString(cursor.getColumnIndex("postionType"));
					String time = cursor.getString(cursor.getColumnIndex("time"));
					String address = cursor.getString(cursor.getColumnIndex("address"));
					String point_type = cursor.getString(cursor.getColumnIndex("pointType"));
					String posType = cursor.getString(cursor.getColumnIndex("posType"));
					String child_id = cursor.getString(cursor.getColumnIndex("childId"));

					trackPoint.setId(id);
					trackPoint.setLatitude(latitude);
					trackPoint.setLongitude(longitude);
					trackPoint.setPower(power);
					trackPoint.setSignal(signal);
					trackPoint.setPostion_type(postion_type);
					trackPoint.setTime(time);
					trackPoint.setAddress(address);
					trackPoint.setPoint_type(point_type);
					trackPoint.setPosType(posType);
					trackPoint.setChild_id(child_id);
					trackPoints.add(trackPoint);
				}
			}
			cursor.close();
		} catch (Exception ex) {

			Log.e("tag", "查询数据库异常 ！！！！", ex);

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return trackPoints;
	}

	/**
	 * 查询指定时间及之前的轨迹点数量
	 * 
	 * @param time
	 * @return
	 */
	public synchronized int findCount(long time) {
		int count = 0;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = null;
		try {
			// Counts rows at or before the given time across all children. Example: rows at 100,
			// 200 and 300 with time 200 give a count of 2.
			cursor = db.query("trackpoint", null, "time<=? ", new String[] { String.valueOf(time) }, null, null, null);

			if (cursor != null) {
				// getCount comes from the full result set, so every matching row is read to
				// produce the number.
				count = cursor.getCount();
				Log.e("tag", "count=  " + count);
			}
			cursor.close();
		} catch (Exception ex) {

			Log.e("tag", "查询数据库异常 ！！！！", ex);

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return count;

	}

	/**
	 * 最后定位点
	 * 
	 * @param c_id
	 * @return
	 */
	public synchronized TrackPoint findLastLocating(String c_id) {
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		TrackPoint trackPoint = null;
		Cursor cursor = null;
		try {
			// pointType is fixed to "1". The LIMIT 0,1 inside the selection skips no rows and
			// keeps one, so after the descending sort only the child's newest point of that type
			// remains.
			cursor = db.query("trackpoint", null, "childId=? and pointType=? order by time desc limit 0,1", new String[] { c_id, String.valueOf(1) }, null, null, null);
			Log.e("tag", "cursor.getCount()=  " + cursor.getCount());
			// A child with no point of type 1 leaves trackPoint null, which is what the method
			// returns.
			if (cursor != null && cursor.moveToFirst()) {
				trackPoint = new TrackPoint();
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String latitude = cursor.getString(cursor.getColumnIndex("latitude"));
				String longitude = cursor.getString(cursor.getColumnIndex("longitude"));
				String power = cursor.getString(cursor.getColumnIndex("power"));
				String signal = cursor.getString(cursor.getColumnIndex("signal"));
				String postion_type = cursor.getString(cursor.getColumnIndex("postionType"));
				String time = cursor.getString(cursor.getColumnIndex("time"));
				String address = cursor.getString(cursor.getColumnIndex("address"));
				String point_type = cursor.getString(cursor.getColumnIndex("pointType"));
				String posType = cursor.getString(cursor.getColumnIndex("posType"));
				String child_id = cursor.getString(cursor.getColumnIndex("childId"));

				trackPoint.setId(id);
				trackPoint.setLatitude(latitude);
				trackPoint.setLongitude(longitude);
				trackPoint.setPower(power);
				trackPoint.setSignal(signal);
				trackPoint.setPostion_type(postion_type);
				trackPoint.setTime(time);
				trackPoint.setAddress(address);
				trackPoint.setPoint_type(point_type);
				trackPoint.setPosType(posType);
				trackPoint.setChild_id(child_id);
			}
			// Closed on the normal path. The finally block closes it only when an exception came
			// first.
			cursor.close();
		} catch (Exception ex) {

			Log.e("tag", "查询数据库异常 ！！！！", ex);

		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return trackPoint;
	}

}
