/*
 * Keeps the local copy of a child's fences in the area table: single inserts, a wipe-and-reload of
 * the whole table, deletes and updates matched on fence id plus child id, and reads that map rows
 * back into Area objects. Every method opens its own database from the shared helper and closes it
 * in a finally block, so no connection outlives a call. Writes run inside a transaction that is
 * ended in finally; if a write throws, setTransactionSuccessful is skipped and endTransaction
 * rolls the change back. Failures are not thrown to callers but come back as -1, 0, false or null.
 */
package com.gartevan.wecare.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gartevan.wecare.model.Area;

import java.util.ArrayList;

/**
 * 围栏列表相关数据库处理
 */
public class SQLAreaImpl {

	/**
	 * Source of the writable and readable database handles that each method opens and then closes
	 * before returning.
	 */
	private DatabaseHelper databaseHelper;

	public SQLAreaImpl(Context context) {
		databaseHelper = new DatabaseHelper(context.getApplicationContext());
	}

	/**
	 * 增加一条围栏的信息
	 */
	public long add(Area area) {
		// Stays -1 if the insert throws; SQLiteDatabase.insert itself also returns -1 on failure,
		// otherwise the new row id.
		long flag = -1L;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("area_id", area.getArea_id()); // 围栏的区域id
		values.put("area_name", area.getArea_name()); // 围栏名
		values.put("area_longitude_latitude",
				area.getArea_longitude_latitude()); // 围栏坐标
		values.put("area_radius", area.getArea_radius());// 围栏半径
		values.put("area_supervise_type", area.getArea_supervise_type()); // 围栏监控类型
		values.put("area_is_school", area.getArea_is_school());// 是否学校
		values.put("onoff", area.getOnoff()); // 围栏开关
		// The child id is stored as an integer; a non-numeric id throws NumberFormatException
		// here, before the transaction begins and outside the try, so it reaches the caller.
		values.put("child_id", Integer.parseInt(area.getChild_id())); // 孩子id

		// 开启事务
		db.beginTransaction();
		try {
			flag = db.insert("area", null, values);
			// 事务标记，标记此次事务是成功
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// 出错时返回当前的flag
		} finally {
			// 关闭事务
			if (db != null) {
				// Ends the transaction only if one is open; when setTransactionSuccessful was not
				// reached, this rolls the insert back.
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

	/**
	 * 清空旧数据后增加多条围栏信息
	 */
	public boolean initAdds(ArrayList<Area> areas) {
		// 定义返回值
		boolean flag = true;

		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues values;
		// The delete of every row in the table, not only one child's, and all the inserts share
		// one transaction, so any exception, including a bad child id in parseInt, leaves the old
		// table contents in place.
		try {

			// 开启事务
			db.beginTransaction();

			// 删除旧数据
			db.delete("area", null, null);

			for (Area area : areas) {
				values = new ContentValues();
				values.put("area_id", area.getArea_id()); // 围栏的区域id
				values.put("area_name", area.getArea_name()); // 围栏名
				values.put("area_longitude_latitude",
						area.getArea_longitude_latitude()); // 围栏坐标
				values.put("area_radius", area.getArea_radius());// 围栏半径
				values.put("area_supervise_type",
						area.getArea_supervise_type()); // 围栏监控类型
				values.put("area_is_school", area.getArea_is_school());// 是否学校
				values.put("onoff", area.getOnoff()); // 围栏开关
				values.put("child_id", Integer.parseInt(area.getChild_id())); // 孩子id
				// insert reports failure by returning -1 rather than throwing, and that value is
				// not checked here, so such a row is skipped without setting flag to false.
				db.insert("area", null, values);
			}

			// 事务标记，标记此次事务是成功
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// Reached on any exception; endTransaction below then rolls back both the delete and
			// the inserts.
			flag = false;
		} finally {
			// 关闭事务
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

	/**
	 * 根据围栏id和孩子id删除指定的围栏
	 */
	public int delete(String area_id, String c_id) {
		// Number of rows deleted; stays 0 when nothing matches or the delete throws.
		int flag = 0;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		// 开启事务
		db.beginTransaction();

		try {
			// Both ids must match, so the same fence id stored under another child is left
			// untouched.
			flag = db.delete("area", "area_id=? and child_id=?", new String[] {
					area_id, c_id });

			// 事务标记，标记此次事务是成功
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// 出错时返回当前的flag
		} finally {
			// 关闭事务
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

	/**
	 * 根据围栏id和孩子id更新指定信息
	 */
	public int updata(Area area) {
		// Number of rows changed; 0 when no row matches or the update throws.
		int flag = 0;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("area_id", area.getArea_id()); // 围栏的区域id
		values.put("area_name", area.getArea_name()); // 围栏名
		values.put("area_longitude_latitude",
				area.getArea_longitude_latitude()); // 围栏坐标
		values.put("area_radius", area.getArea_radius());// 围栏半径
		values.put("area_supervise_type", area.getArea_supervise_type()); // 围栏监控类型
		values.put("area_is_school", area.getArea_is_school());// 是否学校
		values.put("onoff", area.getOnoff()); // 围栏开关
		values.put("child_id", Integer.parseInt(area.getChild_id())); // 孩子id
		// 开启事务
		db.beginTransaction();
		try {
			// The WHERE uses the Area's own area_id and child_id, which are also written into
			// values, so this call rewrites the other columns of an existing row and cannot move
			// it to a different fence or child.
			flag = db.update("area", values, "area_id=? and child_id=?",
					new String[] { area.getArea_id(), area.getChild_id() });

			// 事务标记，标记此次事务是成功
			db.setTransactionSuccessful();
		} catch (Exception e) {
			// 出错时返回当前的flag
		} finally {
			// 关闭事务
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

	/**
	 * 根据c_id查询所有的围栏
	 */
	public ArrayList<Area> findAreaLst(String c_id) {
		// Null only if the cursor is null; an empty list when the child has no fences.
		ArrayList<Area> areas = null;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		// The query and the getCount log run before the try, so an exception there reaches the
		// caller.
		Cursor cursor = db.query("area", null, "child_id=?",
				new String[] { c_id }, null, null, null);
		Log.e("tag", "cursor.getCount()=  " + cursor.getCount());
		try {
			if (cursor != null) {
				areas = new ArrayList<Area>();

				// An exception part way through this loop leaves the fences read so far in the
				// returned list.
				while (cursor.moveToNext()) {
					Area area = new Area();

					// Columns are looked up by name, so the result does not depend on the column
					// order of the table.
					int _id = cursor.getInt(cursor.getColumnIndex("_id")); // 自增id
					String area_id = cursor.getString(cursor
							.getColumnIndex("area_id")); // 围栏id
					String area_name = cursor.getString(cursor
							.getColumnIndex("area_name")); // 围栏名字
					String area_longitude_latitude = cursor
							.getString(cursor
									.getColumnIndex("area_longitude_latitude")); // 围栏经纬度
					String area_radius = cursor.getString(cursor
							.getColumnIndex("area_radius")); // 围栏半径
					String area_supervise_type = cursor.getString(cursor
							.getColumnIndex("area_supervise_type")); // 围栏监控类型//
																		// (1家长关注
																		// 2学校关注
																		// 3重点关注)
					String area_is_school = cursor.getString(cursor
							.getColumnIndex("area_is_school")); // 是否是学校围栏
																// //是1 否0
					String onoff = cursor.getString(cursor.getColumnIndex("onoff")); // 围栏开关
					String child_id = cursor.getString(cursor
							.getColumnIndex("child_id")); // 孩子标识
					area.setId(_id);
					area.setArea_id(area_id);
					area.setArea_name(area_name);
					area.setArea_longitude_latitude(area_longitude_latitude);
					area.setArea_radius(area_radius);
					area.setArea_supervise_type(area_supervise_type);
					area.setArea_is_school(area_is_school);
					area.setOnoff(onoff);
					area.setChild_id(child_id);

					areas.add(area);
				}
				// Closed early on the normal path; the finally block checks isClosed so it does
				// not close the cursor again.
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
			}
		}
		return areas;
	}

	/**
	 * 根据c_id和围栏id查询单个围栏
	 */
	public Area findArea(String c_id,String areaId) {
		// Remains null when no row matches or reading throws.
		Area area = null;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query("area", null, "child_id=? and area_id=?",
				new String[] { c_id,areaId }, null, null, null);
		Log.e("tag", "Area cursor.getCount()=  " + cursor.getCount());
		try {
			// Only the first matching row is mapped; any further rows with the same child and
			// fence id are ignored.
			if (cursor != null && cursor.moveToFirst()) {
				area = new Area();

				int _id = cursor.getInt(cursor.getColumnIndex("_id")); // 自增id
				String area_id = cursor.getString(cursor
						.getColumnIndex("area_id")); // 围栏id
				String area_name = cursor.getString(cursor
						.getColumnIndex("area_name")); // 围栏名字
				String area_longitude_latitude = cursor.getString(cursor
						.getColumnIndex("area_longitude_latitude")); // 围栏经纬度
				String area_radius = cursor.getString(cursor
						.getColumnIndex("area_radius")); // 围栏半径
				String area_supervise_type = cursor
						.getString(cursor
								.getColumnIndex("area_supervise_type")); // 围栏监控类型//
																			// (1家长关注
																			// 2学校关注
																			// 3重点关注)
				String area_is_school = cursor
						.getString(cursor.getColumnIndex("area_is_school")); // 是否是学校围栏
																				// //是1否0
				String onoff = cursor
						.getString(cursor.getColumnIndex("onoff")); // 围栏开关
				String child_id = cursor.getString(cursor
						.getColumnIndex("child_id")); // 孩子标识
				area.setId(_id);
				area.setArea_id(area_id);
				area.setArea_name(area_name);
				area.setArea_longitude_latitude(area_longitude_latitude);
				area.setArea_radius(area_radius);
				area.setArea_supervise_type(area_supervise_type);
				area.setArea_is_school(area_is_school);
				area.setOnoff(onoff);
				area.setChild_id(child_id);

				cursor.close();
			}
		} catch (Exception e) {
			// Discards a partly filled Area so the caller sees null instead.
			area = null;
			Log.e("tag", "查询数据库异常 ！！！！", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return area;
	}

}
