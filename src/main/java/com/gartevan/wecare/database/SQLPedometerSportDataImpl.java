/*
 * Keeps per-user pedometer records (steps, distance, calories, time) in the pedometerSportsData
 * table. A record is identified by userId plus createStr, so both insert overloads update the
 * existing row for that pair and insert a new row only when no match exists. Reads return records
 * for a user, either all of them or those since midnight 28 days ago. They can also return the day
 * of the newest record as a text timestamp. Each public method opens and closes its own database
 * handle.
 */
package com.gartevan.wecare.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartevan.wecare.model.PedometerSportDataBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SQLPedometerSportDataImpl {

	private static final String TAG = SQLPedometerSportDataImpl.class.getSimpleName();
	private DatabaseHelper databaseHelper;

	public SQLPedometerSportDataImpl(Context context) {
		databaseHelper = new DatabaseHelper(context.getApplicationContext());
	}

	// 添加或更新一条数据到数据库
	public long insert(PedometerSportDataBean bin) {
		SQLiteDatabase mSqLiteDatabase = databaseHelper.getWritableDatabase();
		// Looks up an existing row with the same userId and createStr; string concatenation turns
		// a null value into the text "null" instead of a null argument.
		Cursor mCursor = mSqLiteDatabase.query("pedometerSportsData", new String[]{"_id"},
				"userId =? and createStr =?",
				new String[]{bin.getUserId() + "", bin.getCreateStr() + ""}, null, null, null);
		long id = 0;
		try {
			if (mCursor.moveToNext()) {
				id = mCursor.getLong(mCursor.getColumnIndex("_id"));
				// On a match, the existing _id is returned and the row is overwritten in place;
				// the bean's id is left untouched in this branch.
				mSqLiteDatabase.update("pedometerSportsData", bin2ContentValues(bin), "_id=? ",
						new String[]{id + ""});
			} else {
				// insert returns the new row id, or -1 if the insert fails; the id is narrowed to
				// int when stored in the bean.
				id = mSqLiteDatabase.insert("pedometerSportsData", null, bin2ContentValues(bin));
				bin.setId((int) id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			mSqLiteDatabase.close();
		}

		return id;
	}

	// 添加或更新一组数据到数据库
	public void insert(List<PedometerSportDataBean> list) {
		SQLiteDatabase mSqLiteDatabase = databaseHelper.getWritableDatabase();
		Cursor mCursor = null;

		// All items are written in one transaction, which is much faster than committing every row
		// on its own.
		mSqLiteDatabase.beginTransaction();
		try {
			for (int i = 0; i < list.size(); i++) {
				PedometerSportDataBean bin = list.get(i);
				// The per-item catch lets the remaining items continue after one item fails, and
				// the whole batch is still committed.
				try {
					// Each item runs a new query, so the previous cursor is closed first.
					if (mCursor != null) {
						mCursor.close();
					}
					mCursor = mSqLiteDatabase.query("pedometerSportsData", new String[]{"_id"},
							"userId =? and createStr =?",
							new String[]{bin.getUserId() + "", bin.getCreateStr() + ""}, null, null, null);
					if (mCursor.moveToNext()) {// 执行update修改
						long id = mCursor.getLong(mCursor.getColumnIndex("_id"));
						mSqLiteDatabase.update("pedometerSportsData", bin2ContentValues(bin), "_id=? ",
								new String[]{id + ""});
					} else {// 执行insert插入
						long id = mSqLiteDatabase.insert("pedometerSportsData", null, bin2ContentValues(bin));
						bin.setId((int) id);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			// 特别注意：
			// 设置事务标志为成功，当结束事务时就会提交事务，如果不调用此方法就会回滚事务
			mSqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mSqLiteDatabase.endTransaction();
			if (mCursor != null) {
				mCursor.close();
			}
			mSqLiteDatabase.close();
		}
	}

	// 查询最后一条数据所在的日期
	public String getLastDataTime(String userId) {
		// Fallback value returned when the user has no rows.
		String lastTime = "2015-01-01 00:00:00";
		long time;
		SQLiteDatabase mSqLiteDatabase = databaseHelper.getReadableDatabase();
		Cursor mCursor =
				mSqLiteDatabase.query("pedometerSportsData", new String[]{"createTime"}, "userId =?",
						new String[]{userId + ""}, null, null, "createTime");
		try {
			if (mCursor.moveToLast()) {
				time = mCursor.getLong(mCursor.getColumnIndex("createTime"));
				Date date = new Date(time);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				// Only the day is kept, in the default time zone; any time on that day becomes
				// that day followed by " 00:00:00".
				lastTime = sdf.format(date) + " 00:00:00";
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			mSqLiteDatabase.close();
		}
		return lastTime;
	}

	// 取该用户的所有运动数据
	public List<PedometerSportDataBean> queryListByUserId(String userId) {
		List<PedometerSportDataBean> list = new ArrayList<>();
		SQLiteDatabase mSqLiteDatabase = databaseHelper.getReadableDatabase();
		Cursor mCursor =
				mSqLiteDatabase.query("pedometerSportsData", null, "userId= ?", new String[]{userId}, null,
						null, null);
		try {
			while (mCursor.moveToNext()) {
				list.add(cursor2bin(mCursor));
			}
		} catch (Exception e) {
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			mSqLiteDatabase.close();
		}
		return list;
	}

	// 取该用户最近28天的运动数据
	public List<PedometerSportDataBean> queryListByUserIdLastMonth(String userId) {
		List<PedometerSportDataBean> list = new ArrayList<>();
		SQLiteDatabase mSqLiteDatabase = databaseHelper.getReadableDatabase();

		// 设置查询条件
		Date d = new Date();
		// Date.setDate is lenient, so subtracting 28 from the day of the month rolls back into the
		// previous month when needed.
		d.setDate(d.getDate() - 28);
		d.setHours(0);
		d.setMinutes(0);
		d.setSeconds(0);
		// Hours, minutes and seconds are cleared, but milliseconds are not; integer division drops
		// them, e.g. 1234567 / 1000 * 1000 = 1234000.
		long lastMonthTime = d.getTime() / 1000 * 1000;

		Cursor mCursor =
				mSqLiteDatabase.query("pedometerSportsData", null,
						"userId= ? and createTime >= ?", new String[]{userId, lastMonthTime + ""},
						null, null, "createTime");
		try {
			while (mCursor.moveToNext()) {
				list.add(cursor2bin(mCursor));
			}
		} catch (Exception e) {
		} finally {
			if (mCursor != null) {
				mCursor.close();
			}
			mSqLiteDatabase.close();
		}
		return list;
	}

	/**
	 * _id is never written, so an update keeps the row's key and an insert lets the table assign
	 * it.
	 */
	private ContentValues bin2ContentValues(PedometerSportDataBean bin) {
		ContentValues mContentValues = new ContentValues();
		mContentValues.put("imei", bin.getImei());
		mContentValues.put("calorie", bin.getCalorie());
		mContentValues.put("createTime", bin.getCreateTime());
		mContentValues.put("meter", bin.getMeter());
		mContentValues.put("userId", bin.getUserId());
		mContentValues.put("stepNumber", bin.getStepNumber());
		mContentValues.put("createStr", bin.getCreateStr());
		return mContentValues;
	}

	// 游标转Bin
	private PedometerSportDataBean cursor2bin(Cursor mCursor) {
		// Reads every column written by bin2ContentValues except imei.
		PedometerSportDataBean bin = new PedometerSportDataBean();
		bin.setId(mCursor.getInt(mCursor.getColumnIndex("_id")));
		bin.setCalorie(mCursor.getInt(mCursor.getColumnIndex("calorie")));
		bin.setStepNumber(mCursor.getInt(mCursor.getColumnIndex("stepNumber")));
		bin.setMeter(mCursor.getDouble(mCursor.getColumnIndex("meter")));
		bin.setUserId(mCursor.getString(mCursor.getColumnIndex("userId")));
		bin.setCreateTime(mCursor.getLong(mCursor.getColumnIndex("createTime")));
		bin.setCreateStr(mCursor.getString(mCursor.getColumnIndex("createStr")));
		return bin;
	}
}
