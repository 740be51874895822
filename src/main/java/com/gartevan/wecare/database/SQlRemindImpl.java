package com.gartevan.wecare.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartevan.wecare.model.WeRemind;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询：用户自己添加的提醒（表 weremind）
 */
public class SQlRemindImpl {
	private DatabaseHelper databaseHelper;

	public SQlRemindImpl(Context context) {
		databaseHelper = new DatabaseHelper(context.getApplicationContext());
	}

	/**
	 * 添加
	 */
	public long add(WeRemind remind) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(WeRemind.Table.name, remind.getName());
		try {
			return db.insert(WeRemind.Table.TABLE_NAME, null, values);
		} finally {
			db.close();
		}
	}

	/**
	 * 按名称删除
	 */
	public int del(String name) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		try {
			return db.delete(WeRemind.Table.TABLE_NAME, WeRemind.Table.name + "=?", new String[] { name });
		} finally {
			db.close();
		}
	}

	/**
	 * 全部提醒，按添加顺序
	 */
	public List<WeRemind> findReminds() {
		List<WeRemind> reminds = new ArrayList<WeRemind>();
		SQLiteDatabase db = databaseHelper.getReadableDatabase();
		Cursor cursor = db.query(WeRemind.Table.TABLE_NAME, null, null, null, null, null, WeRemind.Table._id);
		try {
			while (cursor.moveToNext()) {
				WeRemind remind = new WeRemind();
				remind.setName(cursor.getString(cursor.getColumnIndex(WeRemind.Table.name)));
				reminds.add(remind);
			}
		} finally {
			cursor.close();
			db.close();
		}
		return reminds;
	}
}
