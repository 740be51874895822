/*
 * Stores and reads Terminal records in the SQLite table terminal through one DatabaseHelper. Each
 * write method opens the writable database, runs its statement or batch inside a transaction, and
 * closes the database in finally, so a failure rolls back everything done in that call. The find
 * methods map cursor rows onto Terminal objects using the same fifteen columns the writers put,
 * and return null when mapping rows throws. Single rows are keyed by terminal_id, and per-user
 * deletes by adult_id.
 */
package com.gartevan.wecare.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gartevan.wecare.model.Terminal;

import java.util.ArrayList;

public class SQLTerminalImpl {

	/**
	 * Shared by every method; each call asks it for a database and the write methods close that
	 * database again before returning.
	 */
	private DatabaseHelper databaseHelper;

	public SQLTerminalImpl(Context context) {
		// The application context lives as long as the app, so this helper does not hold on to the
		// context passed in, which may belong to a single screen.
		databaseHelper = new DatabaseHelper(context.getApplicationContext());
	}

	/**
	 * 添加一条数据，已存在时更新
	 * 
	 * @param epo
	 *            终端
	 * @return 执行结果
	 */
	public long add(Terminal epo) {

		// Stays -1 unless insert or update gives a new value, so -1 always means nothing was
		// written.
		long flag = -1;

		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		// These column names must match the ones the find methods read back. Terminal's getter for
		// the adult_id column is getMain_adult_id.
		values.put("terminal_id", epo.getTerminal_id());
		values.put("terminal_name", epo.getTerminal_name());
		values.put("terminal_type", epo.getTerminal_type());
		values.put("terminal_type_name", epo.getTerminal_type_name());
		values.put("terminal_number", epo.getTerminal_number());
		values.put("terminal_user", epo.getTerminal_user());
		values.put("provider_code", epo.getProvider_code());
		values.put("terminal_imei", epo.getTerminal_imei());
		values.put("bind_state", epo.getBindState());
		values.put("time", epo.getTime());
		values.put("version_type", epo.getVersion_type());
		values.put("adult_id", epo.getMain_adult_id());
		values.put("terminal_alias", epo.getTerminal_alias());
		values.put("alias_changed", epo.getAlias_changed());
		values.put("need_correct", epo.getNeed_correct());
		
		db.beginTransaction(); // 开始事务
		try {
			// insert returns the new row id, or -1 without throwing when the row cannot be added.
			flag = db.insert("terminal", null, values);
			// On -1 the row is treated as existing and rewritten by terminal_id. The result is
			// then the count of updated rows rather than a row id: for example 1 after a
			// successful update, but a row id such as 7 after a fresh insert.
			if (flag == -1) {
				flag = db.update(
						"terminal",
						values,
						"terminal_id=?",
						new String[] { String.valueOf(epo.getTerminal_id())});
			}
			
			// Without this mark, endTransaction in finally rolls the insert or update back.
			db.setTransactionSuccessful(); // 设置事务成功
		} catch (Exception e) {
			e.printStackTrace();
			// finally still runs before this value is returned, so the transaction is ended
			// unsuccessfully and the database closed.
			return -1;
		} finally {
			if (db != null) {
				if (db.inTransaction()) {
					db.endTransaction(); // 事务结束
				}
				if (db.isOpen()) {
					db.close();// 关闭数据库
				}
			}
		}
		return flag;
	}

	/**
	 * 清空终端表后存储终端列表
	 * @param mTerminaList
	 * @return 是否成功
	 */
	public boolean initAdds(ArrayList<Terminal> mTerminaList) {
		
		
		// Here beginTransaction sits inside try, so the finally block ends it on every path.
		SQLiteDatabase db = databaseHelper.getWritableDatabase();

		try {
			db.beginTransaction(); // 开始事务
			
			// A null where clause deletes every row. Because this happens inside the transaction,
			// it is undone if any later step throws, so the old rows survive a failed refresh. A
			// null list throws at the loop, giving false with the table unchanged; an empty list
			// leaves the table empty and returns true.
			db.delete("terminal",
					null, null);

			for (Terminal terminal : mTerminaList) {
				ContentValues values = new ContentValues();

				values.put("terminal_id", terminal.getTerminal_id());
				values.put("terminal_name", terminal.getTerminal_name());
				values.put("terminal_type", terminal.getTerminal_type());
				values.put("terminal_type_name", terminal.getTerminal_type_name());
				values.put("terminal_number", terminal.getTerminal_number());
				values.put("terminal_user", terminal.getTerminal_user());
				values.put("provider_code", terminal.getProvider_code());
				values.put("terminal_imei", terminal.getTerminal_imei());
				values.put("bind_state", terminal.getBindState());
				values.put("time", terminal.getTime());
				values.put("version_type", terminal.getVersion_type());
				values.put("adult_id", terminal.getMain_adult_id());
				values.put("terminal_alias", terminal.getTerminal_alias());
				values.put("alias_changed", terminal.getAlias_changed());
				values.put("need_correct", terminal.getNeed_correct());
				
				// insert signals a failed row by returning -1, not by throwing. That result is not
				// checked here, so such a row is left out while the method still returns true.
				db.insert("terminal", null,
						values);

			}

			db.setTransactionSuccessful(); // 设置事务成功
		} catch (Exception e) {
			// Returning false here still passes through finally, which rolls back the delete and
			// the inserts done so far.
			return false;
		} finally {

			if (db != null) {
				if (db.inTransaction()) {
					db.endTransaction(); // 事务结束
				}

				if (db.isOpen()) {
					db.close();// 关闭数据库
				}
			}
		}

		return true;
	}


	/**删除设备
	 * @param t_id
	 * @return 删除的行数
	 */
	public int delete(String t_id) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.beginTransaction();
		// Remains 0 when no row has this t_id; otherwise delete returns how many rows it removed.
		int flag = 0;
		try {
			// A failing delete is logged and reported as -1.
			flag = db.delete("terminal",
					"terminal_id=?", new String[] { t_id });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("tag", "delete terminal failed", e);
			flag = -1;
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
		return flag;
	}
	
	/**删除某用户的所有设备
	 * @param adult_id
	 * @return 删除的行数
	 */
	public int deleteTerminal(String adult_id) {
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		db.beginTransaction();
		// deleteTerminal follows the same transaction and close pattern as delete; only the column
		// in the where clause differs.
		int flag = 0;
		try {
			// This works like delete but is keyed on adult_id. It returns 0 when nothing matches
			// and -1 when the delete fails.
			flag = db.delete("terminal",
					"adult_id=?", new String[] { adult_id });
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e("tag", "delete terminals of user failed", e);
			flag = -1;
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
		return flag;
	}
	
	
	
	/**更新某个终端的信息
	 * @param epo
	 * @return 更新的行数
	 */
	public int updata(Terminal epo) {
		int flag = 0;
		SQLiteDatabase db = databaseHelper.getWritableDatabase();
		ContentValues values = new ContentValues();

		// terminal_id is both written and used as the key below, so this method can never change a
		// terminal's id.
		values.put("terminal_id", epo.getTerminal_id());
		values.put("terminal_name", epo.getTerminal_name());
		values.put("terminal_type", epo.getTerminal_type());
		values.put("terminal_type_name", epo.getTerminal_type_name());
		values.put("terminal_number", epo.getTerminal_number());
		values.put("terminal_user", epo.getTerminal_user());
		values.put("provider_code", epo.getProvider_code());
		values.put("terminal_imei", epo.getTerminal_imei());
		values.put("bind_state", epo.getBindState());
		values.put("time", epo.getTime());
		values.put("version_type", epo.getVersion_type());
		values.put("adult_id", epo.getMain_adult_id());
		values.put("terminal_alias", epo.getTerminal_alias());
		values.put("alias_changed", epo.getAlias_changed());
		values.put("need_correct", epo.getNeed_correct());
		
		db.beginTransaction(); // 开始事务
		try {
				
				// This only updates. When no row has this terminal_id, nothing is inserted and 0
				// is returned; a failure gives -1.
				flag = db.update(
						"terminal",
						values,
						"terminal_id=?",
						new String[] { String.valueOf(epo.getTerminal_id())});
				db.setTransactionSuccessful(); // 设置事务成功
		} catch (Exception e) {
			Log.e("tag", "update terminal failed", e);
			flag = -1;
		} finally {

			if (db != null) {
				if (db.inTransaction()) {
					db.endTransaction(); // 事务结束
				}

				if (db.isOpen()) {
					db.close();// 关闭数据库
				}
			}
		}
		return flag;
	}

		/**查询已绑定的终端list，按时间倒序
		 * @return 终端列表，出错时为null
		 */
		public ArrayList<Terminal> findTerminalList() {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			ArrayList<Terminal> epoList = null;
			db = databaseHelper.getReadableDatabase();
			// Only rows whose bind_state equals the string "1" are returned, with the newest time
			// first. The query runs before the try, so an exception here reaches the caller
			// instead of producing null.
			cursor = db.query("terminal", null,
					"bind_state=?",
					new String[] {"1"}, null, null, "time desc");
			
			Log.e("tag", "cursor.getCount()=  "+ cursor.getCount());
			if (cursor != null) {
				try {
					// An empty list, not null, means no bound terminals; null only comes from the
					// catch below.
					epoList = new ArrayList<Terminal>();
					while (cursor.moveToNext()) {
						Terminal epo=new Terminal();
						
						// terminal_id is read as an int because setTerminal_id takes one, while
						// the other columns are read as strings.
						int terminal_id = cursor.getInt(cursor
								.getColumnIndex("terminal_id"));
						String terminal_name = cursor.getString(cursor
								.getColumnIndex("terminal_name"));
						String terminal_type = cursor.getString(cursor
								.getColumnIndex("terminal_type"));
						String terminal_type_name = cursor.getString(cursor
								.getColumnIndex("terminal_type_name"));
						String terminal_number = cursor.getString(cursor
								.getColumnIndex("terminal_number"));
						String terminal_user = cursor.getString(cursor
								.getColumnIndex("terminal_user"));
						String provider_code = cursor.getString(cursor
								.getColumnIndex("provider_code"));
						String terminal_imei = cursor.getString(cursor
								.getColumnIndex("terminal_imei"));
						String bindState = cursor.getString(cursor
								.getColumnIndex("bind_state"));
						String main_adult_id = cursor.getString(cursor
								.getColumnIndex("adult_id"));
						String time = cursor.getString(cursor
								.getColumnIndex("time"));
						String version_type = cursor.getString(cursor
								.getColumnIndex("version_type"));
						String terminal_alias = cursor.getString(cursor
								.getColumnIndex("terminal_alias"));
						String alias_changed = cursor.getString(cursor
								.getColumnIndex("alias_changed"));
						String need_correct = cursor.getString(cursor
								.getColumnIndex("need_correct"));
						
						epo.setNeed_correct(need_correct);
						epo.setAlias_changed(alias_changed);
						epo.setTerminal_id(terminal_id);
						epo.setTerminal_name(terminal_name);
						epo.setTerminal_type(terminal_type);
						epo.setTerminal_type_name(terminal_type_name);
						epo.setTerminal_number(terminal_number);
						epo.setTerminal_user(terminal_user);
						epo.setProvider_code(provider_code);
						epo.setTerminal_imei(terminal_imei);
						epo.setBindState(bindState);
						epo.setMain_adult_id(main_adult_id);
						epo.setTime(time);
						epo.setVersion_type(version_type);
						epo.setTerminal_alias(terminal_alias);
						// A new Terminal is built for each row, so the list never shares objects
						// between entries.
						epoList.add(epo);
					}
				} catch (Exception e) {
					Log.e("tag", "查询数据库异常 ！！！！",e);
					// Rows mapped before the failure are dropped with the list; callers get all
					// rows or null.
					epoList = null;
				} finally {
					// Only the cursor is closed here; unlike the write methods, this method does
					// not close the database.
					if (cursor != null && !cursor.isClosed()) {
						cursor.close();
					}
				}
			}
			return epoList;
		}
		
		
		/**查询最近的一个已绑定终端
		 * @return 终端，没有或出错时为null
		 */
		public Terminal findLastTerminal() {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			Terminal epo = null;
			db = databaseHelper.getReadableDatabase();
			try {
				// The text "limit 0,1" is appended to the order-by clause, so SQLite returns at
				// most the single newest bound row.
				cursor = db.query("terminal", null,
						"bind_state=?",
						new String[] {"1"}, null, null, "time desc limit 0,1");
				
				Log.i("tag", "cursor.getCount()=  "+ cursor.getCount());
				// moveToFirst is false on an empty result, which leaves epo null for the case of
				// no bound terminal.
				if(cursor != null && cursor.moveToFirst()){
					epo=new Terminal();
					int terminal_id = cursor.getInt(cursor
							.getColumnIndex("terminal_id"));
					String terminal_name = cursor.getString(cursor
							.getColumnIndex("terminal_name"));
					String terminal_type = cursor.getString(cursor
							.getColumnIndex("terminal_type"));
					String terminal_type_name = cursor.getString(cursor
							.getColumnIndex("terminal_type_name"));
					String terminal_number = cursor.getString(cursor
							.getColumnIndex("terminal_number"));
					String terminal_user = cursor.getString(cursor
							.getColumnIndex("terminal_user"));
					String provider_code = cursor.getString(cursor
							.getColumnIndex("provider_code"));
					String terminal_imei = cursor.getString(cursor
							.getColumnIndex("terminal_imei"));
					String bindState = cursor.getString(cursor
							.getColumnIndex("bind_state"));
					String main_adult_id = cursor.getString(cursor
							.getColumnIndex("adult_id"));
					String time = cursor.getString(cursor
							.getColumnIndex("time"));
					String version_type = cursor.getString(cursor
							.getColumnIndex("version_type"));
					String terminal_alias = cursor.getString(cursor
							.getColumnIndex("terminal_alias"));
					String alias_changed = cursor.getString(cursor
							.getColumnIndex("alias_changed"));
					String need_correct = cursor.getString(cursor
							.getColumnIndex("need_correct"));
					
					epo.setNeed_correct(need_correct);
					epo.setAlias_changed(alias_changed);
					epo.setTerminal_id(terminal_id);
					epo.setTerminal_name(terminal_name);
					epo.setTerminal_type(terminal_type);
					epo.setTerminal_type_name(terminal_type_name);
					epo.setTerminal_number(terminal_number);
					epo.setTerminal_user(terminal_user);
					epo.setProvider_code(provider_code);
					epo.setTerminal_imei(terminal_imei);
					epo.setBindState(bindState);
					epo.setMain_adult_id(main_adult_id);
					epo.setTime(time);
					epo.setVersion_type(version_type);
					epo.setTerminal_alias(terminal_alias);
				}
				
			} catch (Exception e) {
				Log.e("tag", "查询数据库异常 ！！！！",e);
				// Clearing epo discards a partly filled object, so callers never get half-mapped
				// fields.
				epo = null;
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			return epo;
		}
		
		/**根据终端ID查询终端 对象
		 * @param t_id
		 * @return 终端，没有或出错时为null
		 */
		public Terminal findTerminal(String t_id) {
			SQLiteDatabase db = null;
			Cursor cursor = null;
			Terminal epo = null;
			db = databaseHelper.getReadableDatabase();
			try {
				// There is no bind_state filter here, so unbound terminals are found too. If
				// several rows share t_id, only the first is mapped.
				cursor = db.query("terminal", null,
						"terminal_id=?",
						new String[] { t_id }, null, null, null);

				// A null t_id, or an id with no row, ends here with epo still null.
				if(cursor != null && cursor.moveToFirst()){
					epo=new Terminal();
					int terminal_id = cursor.getInt(cursor
							.getColumnIndex("terminal_id"));
					String terminal_name = cursor.getString(cursor
							.getColumnIndex("terminal_name"));
					String terminal_type = cursor.getString(cursor
							.getColumnIndex("terminal_type"));
					String terminal_type_name = cursor.getString(cursor
							.getColumnIndex("terminal_type_name"));
					String terminal_number = cursor.getString(cursor
							.getColumnIndex("terminal_number"));
					String terminal_user = cursor.getString(cursor
							.getColumnIndex("terminal_user"));
					String provider_code = cursor.getString(cursor
							.getColumnIndex("provider_code"));
					String terminal_imei = cursor.getString(cursor
							.getColumnIndex("terminal_imei"));
					String bindState = cursor.getString(cursor
							.getColumnIndex("bind_state"));
					String main_adult_id = cursor.getString(cursor
							.getColumnIndex("adult_id"));
					String time = cursor.getString(cursor
							.getColumnIndex("time"));
					String version_type = cursor.getString(cursor
							.getColumnIndex("version_type"));
					String terminal_alias = cursor.getString(cursor
							.getColumnIndex("terminal_alias"));
					String alias_changed = cursor.getString(cursor
							.getColumnIndex("alias_changed"));
					String need_correct = cursor.getString(cursor
							.getColumnIndex("need_correct"));
					
					epo.setNeed_correct(need_correct);
					epo.setAlias_changed(alias_changed);
					epo.setTerminal_id(terminal_id);
					epo.setTerminal_name(terminal_name);
					epo.setTerminal_type(terminal_type);
					epo.setTerminal_type_name(terminal_type_name);
					epo.setTerminal_number(terminal_number);
					epo.setTerminal_user(terminal_user);
					epo.setProvider_code(provider_code);
					epo.setTerminal_imei(terminal_imei);
					epo.setBindState(bindState);
					epo.setMain_adult_id(main_adult_id);
					epo.setTime(time);
					epo.setVersion_type(version_type);
					epo.setTerminal_alias(terminal_alias);
				}
				
			} catch (Exception e) {
				Log.e("tag", "查询数据库异常 ！！！！",e);
				// As in the other finders, a failure while mapping gives null, the same result as
				// a missing terminal.
				epo = null;
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
			return epo;
		}
}
