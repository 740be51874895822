/*
 * Stores a child's timetable slots in the course table through the SQLCourse contract: insert one,
 * update one matched on child id plus time id, and list one child's slots for a given week value.
 * Each call opens a database from the helper and closes it before returning; writes run in a
 * transaction that rolls back if they throw. Errors come back as -1, 0 or null rather than as
 * exceptions.
 */
package com.gartevan.wecare.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gartevan.wecare.model.Course;

import java.util.ArrayList;
import java.util.List;

/**
 *  课程详情相关数据库处理
 */
public class SQLCourseImpl implements SQLCourse{
	
	private DatabaseHelper databaseHelper;

	public SQLCourseImpl(Context context) {
		databaseHelper = new DatabaseHelper(context.getApplicationContext());
	}
	
    /**
	 * 增加一条课程的信息
	 */
	@Override
	public long add(Course course) {
		// Row id from insert, or -1 if insert fails or throws.
		long flag = -1L;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("time_id", course.getTime_id());  //课程号
		values.put("week", course.getWeek());  //星期
		values.put("start_date_time", course.getStart_date_time());  //课程开始时间
		values.put("end_date_time", course.getEnd_date_time());  //课程结束时间
		values.put("child_course_count", course.getChild_course_count());  //节数
		values.put("child_id", course.getChild_id());  //孩子id
		
		// 开启事务
		db.beginTransaction();
		try {
			flag = db.insert("course", null, values);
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
	 * Returns the number of rows changed, 0 when none match or the update throws; the int time_id
	 * is turned into a string for the WHERE binding, so 3 is bound as "3".
	 */
	@Override
	public int updata(Course course) {
		int flag = 0;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("time_id", course.getTime_id());  //课程号
		values.put("week", course.getWeek());  //星期
		values.put("start_date_time", course.getStart_date_time());  //课程开始时间
		values.put("end_date_time", course.getEnd_date_time());  //课程结束时间
		values.put("child_course_count", course.getChild_course_count());  //节数
		values.put("child_id", course.getChild_id());  //孩子id
		
		// 开启事务
		db.beginTransaction();
		try {
			flag = db.update("course", values, "child_id=? and time_id=?",
					new String[] { course.getChild_id(),String.valueOf(course.getTime_id())});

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
     * 根据child_id和week查询
     */
	@Override
	public List<Course> findCourseLst(String child_id, String week) {
		// Null if the query throws; an empty list when nothing matches.
		List<Course> courses = null;
		SQLiteDatabase db = databaseHelper.getReadableDatabase();

		Cursor cursor = null;
		try {
			// Unlike the area queries, the query runs inside the try, so its failure is logged and
			// null is returned.
			cursor = db.query("course", null, "child_id=? and week=?",
					new String[] { child_id, week }, null, null, null);
			if (cursor != null) {
				courses = new ArrayList<Course>();

				while (cursor.moveToNext()) {
					Course course = new Course();

					// Only time_id, the two times and the count are read from the row; week and
					// child_id are filled from the arguments, which equal the row values because
					// they were the filter.
					int time_id = cursor.getInt(cursor.getColumnIndex("time_id")); // 课程id
					String start_date_time = cursor.getString(cursor.getColumnIndex("start_date_time")); // 开始时间
					String end_date_time = cursor.getString(cursor.getColumnIndex("end_date_time")); // 结束时间
					String child_course_count = cursor.getString(cursor.getColumnIndex("child_course_count")); // 节点数

					course.setTime_id(time_id);
					course.setWeek(week);
					course.setStart_date_time(start_date_time);
					course.setEnd_date_time(end_date_time);
					course.setChild_course_count(child_course_count);
					course.setChild_id(child_id);

					courses.add(course);
				}
				Log.e("tag","courses.size=  "+courses.size());
				cursor.close();
				// Closed early on success; the finally block checks isClosed and isOpen so neither
				// is closed twice.
				db.close();
			}
		} catch (Exception e) {
			Log.e("tag", "查询数据库异常 ！！！！",e);
		} finally {
			// 关闭游标和数据库
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (db != null) {
				if (db.isOpen()) {
					db.close();
				}
			}
		}
		return courses;
	}

}
