/*
 * Caches BannerAd rows in the SQLite table banner, grouped by a scope string. add stores a list
 * under one scope, and updata rewrites the row whose version matches. findBanner reads a scope
 * back and delBanner clears it. Every method closes the database before returning.
 */
package com.gartevan.wecare.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gartevan.wecare.model.BannerAd;

import java.util.ArrayList;

/**
 * 广告帖处理
 */
public class SQlBannerImpl {
	private DatabaseHelper databaseHelper;

	public SQlBannerImpl(Context context) {
		databaseHelper = new DatabaseHelper(context.getApplicationContext());
	}

	/**
	 * 添加广告
	 * 
	 * @param scope
	 * @param bannerList
	 */
	public long add(String scope, ArrayList<BannerAd> bannerList) {
		// Returns the id that the last insert produced; for an empty list it stays -1.
		long id = -1;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.beginTransaction();
		for (int i = 0; i < bannerList.size(); i++) {
			BannerAd banner = bannerList.get(i);
			ContentValues values = new ContentValues();
			values.put("content", banner.getContent());
			values.put("linkUrl", banner.getLinkUrl());
			values.put("name", banner.getName());
			values.put("pictureUrl", banner.getPictureUrl());
			values.put("priority", Integer.valueOf(banner.getPriority()));
			values.put("scope", scope);
			values.put("version", banner.getVersion());
			// A row that throws is skipped and the loop goes on, so the remaining banners are
			// still committed.
			try {
				id = db.insert("banner", null, values);
			} catch (Exception e) {
			}
		}
		db.setTransactionSuccessful();
		if (db != null) {
			if (db.inTransaction()) {
				db.endTransaction();
			}
			if (db.isOpen()) {
				db.close();
			}
		}
		return id;
	}

	/**
	 * 修改广告
	 * 
	 * @param banner
	 */
	public int updata(BannerAd banner) {
		int rows = 0;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("content", banner.getContent());
		values.put("linkUrl", banner.getLinkUrl());
		values.put("name", banner.getName());
		values.put("pictureUrl", banner.getPictureUrl());
		values.put("priority", Integer.valueOf(banner.getPriority()));
		values.put("scope", banner.getScope());
		values.put("version", banner.getVersion());
		db.beginTransaction();
		try {
			// Rows are matched by version alone, and scope is taken from the banner itself. The
			// count of changed rows is returned, which is 0 when none matched or an exception
			// occurred.
			rows = db.update("banner", values, "version=?", new String[] { banner.getVersion() });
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
		return rows;
	}

	/**
	 * 查询广告
	 * 
	 * @param scope
	 * @return
	 */
	public ArrayList<BannerAd> findBanner(String scope) {
		// Only content, linkUrl, name, pictureUrl and priority are read back, so scope and version
		// stay unset on the returned banners. The list is empty, never null, when nothing matches
		// or the query throws.
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		Cursor cursor = null;

		ArrayList<BannerAd> bannerList = new ArrayList<BannerAd>();
		try {
			cursor = db.query("banner", null, "scope=?", new String[] { scope }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				do {
					BannerAd banner = new BannerAd();
					String content = cursor.getString(cursor.getColumnIndex("content"));
					String linkUrl = cursor.getString(cursor.getColumnIndex("linkUrl"));
					String name = cursor.getString(cursor.getColumnIndex("name"));
					String pictureUrl = cursor.getString(cursor.getColumnIndex("pictureUrl"));
					int priority = cursor.getInt(cursor.getColumnIndex("priority"));

					banner.setContent(content);
					banner.setLinkUrl(linkUrl);
					banner.setName(name);
					banner.setPictureUrl(pictureUrl);
					banner.setPriority(priority);

					bannerList.add(banner);
				} while (cursor.moveToNext());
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
		return bannerList;
	}

	/**
	 * 删除广告
	 * 
	 * @param scope
	 */
	public int delBanner(String scope) {
		// Returns the number of deleted rows, 0 when the scope has none, or -1 if the delete
		// throws; it runs outside an explicit transaction.
		int flag = -1;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		try {
			flag = db.delete("banner", "scope=?", new String[] { scope });
		} catch (Exception e) {
			Log.e("tag", "删除 ！！！！", e);
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return flag;
	}
}
