/*
 * Stores and reads per-child quick-dial and SOS settings in the dialhotkey table. Each DialHotkey
 * getter and setter pairs with a column of the same name. Every method gets its own SQLiteDatabase
 * from the shared helper and closes it before returning, so no connection is held between calls
 * and the calls need no particular order. Writes run inside a transaction, and lookups and updates
 * match rows by child_id. Exceptions are caught inside each method and show only through the
 * return value: -1, 0, an empty DialHotkey, or a list holding only the rows read before the
 * failure.
 */
package com.gartevan.wecare.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gartevan.wecare.model.DialHotkey;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询：主界面快速拨号简易键盘设置
 *
 */
public class SQlDialHotkeyImpl {
    /**
     * Gives out the database connection that each of the four methods opens and then closes for
     * itself.
     */
    private DatabaseHelper databaseHelper;

    public SQlDialHotkeyImpl(Context context){
        // Uses the application context, so the helper holds no reference to the caller's own
        // context.
        databaseHelper=new DatabaseHelper(context.getApplicationContext());
    }
    /**
     * 添加
     *
     * @param dialHotkey
     */
    public long add(DialHotkey dialHotkey) {
        // Stays -1 when insert throws. That matches what insert itself returns on failure, so
        // callers see -1 in both cases.
        long flag= -1;
        SQLiteDatabase database=databaseHelper.getWritableDatabase();
        ContentValues values=new ContentValues();
        values.put("kd2_1",dialHotkey.getKd2_1());
        values.put("hotkey_1",dialHotkey.getHotkey_1());
        values.put("hotkey_2",dialHotkey.getHotkey_2());
        values.put("hotkey_3",dialHotkey.getHotkey_3());
        values.put("hotkey_4",dialHotkey.getHotkey_4());
        values.put("child_id",dialHotkey.getChild_id());
        values.put("sosNum_1", dialHotkey.getSosNum_1());
        values.put("sosNum_2", dialHotkey.getSosNum_2());
        values.put("sosNum_3", dialHotkey.getSosNum_3());
        values.put("sosNum_4", dialHotkey.getSosNum_4());
        values.put("sosSms", dialHotkey.getSosSms());

        values.put("kd2Name_1",dialHotkey.getKd2Name_1());
        values.put("hotkeyName_1",dialHotkey.getHotkeyName_1());
        values.put("hotkeyName_2",dialHotkey.getHotkeyName_2());
        values.put("hotkeyName_3",dialHotkey.getHotkeyName_3());
        values.put("hotkeyName_4",dialHotkey.getHotkeyName_4());

        values.put("sosNumName_1", dialHotkey.getSosNumName_1());
        values.put("sosNumName_2", dialHotkey.getSosNumName_2());
        values.put("sosNumName_3", dialHotkey.getSosNumName_3());
        values.put("sosNumName_4", dialHotkey.getSosNumName_4());

        // The transaction commits only if setTransactionSuccessful is reached. When insert throws,
        // the empty catch drops the exception without logging, and endTransaction in the finally
        // block then rolls the insert back.
        database.beginTransaction();
        try {
            flag = database.insert("dialhotkey", null, values);
            database.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            // endTransaction has to run before close. The inTransaction check means it is only
            // called while a transaction is still open.
            if (database != null) {
                if (database.inTransaction()) {
                    database.endTransaction();
                }
                if (database.isOpen()) {
                    database.close();
                }
            }
        }
        return flag;
    }

    /**
     * Overwrites every column, child_id included, in all rows whose child_id equals the model's
     * child_id, and returns how many rows changed. A null field writes NULL, so a partly filled
     * DialHotkey clears the settings it lacks. A return of 0 means no row had that child_id or the
     * update threw; for a child with no saved row, the row would have to be created with add.
     */
    public int updata(DialHotkey dialHotkey) {
        int flag = 0;
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("kd2_1", dialHotkey.getKd2_1());
        values.put("hotkey_1", dialHotkey.getHotkey_1());
        values.put("hotkey_2", dialHotkey.getHotkey_2());
        values.put("hotkey_3", dialHotkey.getHotkey_3());
        values.put("hotkey_4", dialHotkey.getHotkey_4());
        values.put("child_id", dialHotkey.getChild_id());

        values.put("sosNum_1", dialHotkey.getSosNum_1());
        values.put("sosNum_2", dialHotkey.getSosNum_2());
        values.put("sosNum_3", dialHotkey.getSosNum_3());
        values.put("sosNum_4", dialHotkey.getSosNum_4());
        values.put("sosSms", dialHotkey.getSosSms());

        values.put("kd2Name_1", dialHotkey.getKd2Name_1());
        values.put("hotkeyName_1", dialHotkey.getHotkeyName_1());
        values.put("hotkeyName_2", dialHotkey.getHotkeyName_2());
        values.put("hotkeyName_3", dialHotkey.getHotkeyName_3());
        values.put("hotkeyName_4", dialHotkey.getHotkeyName_4());

        values.put("sosNumName_1", dialHotkey.getSosNumName_1());
        values.put("sosNumName_2", dialHotkey.getSosNumName_2());
        values.put("sosNumName_3", dialHotkey.getSosNumName_3());
        values.put("sosNumName_4", dialHotkey.getSosNumName_4());

        // If update throws, the catch logs it, flag stays 0, and ending the unmarked transaction
        // rolls back any change.
        database.beginTransaction();
        try {
            flag = database.update("dialhotkey", values, "child_id=?",
                    new String[] { dialHotkey.getChild_id() });
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e("tag", "更新数据库异常 ！！！！", e);
        } finally {
            if (database != null) {
                if (database.inTransaction()) {
                    database.endTransaction();
                }
                if (database.isOpen()) {
                    database.close();
                }
            }
        }
        return flag;
    }

    /**
     * Builds a DialHotkey from the first row whose child_id equals c_id; if several rows share
     * that id, only the first one read is used. When no row matches or the query throws, the empty
     * object created here is returned instead of null, so callers must check its fields rather
     * than the reference.
     */
    public DialHotkey findDialHotkey(String c_id) {
        SQLiteDatabase database=databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        DialHotkey dialHotkey = new DialHotkey();
        try {
            cursor = database.query("dialhotkey", null, "child_id=?", new String[]{c_id}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // All columns are read before any setter runs. An exception while reading
                // therefore leaves the returned object with none of its fields set.
                int id=cursor.getInt(cursor.getColumnIndex("_id"));
                String kd2_1_num=cursor.getString(cursor.getColumnIndex("kd2_1"));
                String num_1=cursor.getString(cursor.getColumnIndex("hotkey_1"));
                String num_2=cursor.getString(cursor.getColumnIndex("hotkey_2"));
                String num_3=cursor.getString(cursor.getColumnIndex("hotkey_3"));
                String num_4=cursor.getString(cursor.getColumnIndex("hotkey_4"));
                String child_id=cursor.getString(cursor.getColumnIndex("child_id"));

                String sos_1=cursor.getString(cursor.getColumnIndex("sosNum_1"));
                String sos_2=cursor.getString(cursor.getColumnIndex("sosNum_2"));
                String sos_3=cursor.getString(cursor.getColumnIndex("sosNum_3"));
                String sos_4=cursor.getString(cursor.getColumnIndex("sosNum_4"));
                String sosSms = cursor.getString(cursor.getColumnIndex("sosSms"));

                String kd2Name_1=cursor.getString(cursor.getColumnIndex("kd2Name_1"));
                String numName_1=cursor.getString(cursor.getColumnIndex("hotkeyName_1"));
                String numName_2=cursor.getString(cursor.getColumnIndex("hotkeyName_2"));
                String numName_3=cursor.getString(cursor.getColumnIndex("hotkeyName_3"));
                String numName_4=cursor.getString(cursor.getColumnIndex("hotkeyName_4"));

                String sosName_1=cursor.getString(cursor.getColumnIndex("sosNumName_1"));
                String sosName_2=cursor.getString(cursor.getColumnIndex("sosNumName_2"));
                String sosName_3=cursor.getString(cursor.getColumnIndex("sosNumName_3"));
                String sosName_4=cursor.getString(cursor.getColumnIndex("sosNumName_4"));

                dialHotkey.setId(id);
                dialHotkey.setKd2_1(kd2_1_num);
                dialHotkey.setHotkey_1(num_1);
                dialHotkey.setHotkey_2(num_2);
                dialHotkey.setHotkey_3(num_3);
                dialHotkey.setHotkey_4(num_4);
                dialHotkey.setChild_id(child_id);

                dialHotkey.setSosNum_1(sos_1);
                dialHotkey.setSosNum_2(sos_2);
                dialHotkey.setSosNum_3(sos_3);
                dialHotkey.setSosNum_4(sos_4);
                dialHotkey.setSosSms(sosSms);

                dialHotkey.setKd2Name_1(kd2Name_1);
                dialHotkey.setHotkeyName_1(numName_1);
                dialHotkey.setHotkeyName_2(numName_2);
                dialHotkey.setHotkeyName_3(numName_3);
                dialHotkey.setHotkeyName_4(numName_4);

                dialHotkey.setSosNumName_1(sosName_1);
                dialHotkey.setSosNumName_2(sosName_2);
                dialHotkey.setSosNumName_3(sosName_3);
                dialHotkey.setSosNumName_4(sosName_4);
                // The cursor is closed here when a row was found. The isClosed check in finally
                // avoids a second close, and still closes the cursor on the no-row and exception
                // paths.
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("tag", "查询数据库异常 ！！！！",e);
        } finally{
            if (cursor!=null&&!cursor.isClosed()){
                cursor.close();
            }
            // Closing the connection here means the next call opens a new one through the helper.
            if (database!=null&&database.isOpen()){
                database.close();
            }
        }
        return dialHotkey;
    }

    /**
     * Reads every row of the table into its own DialHotkey, in whatever order the query yields,
     * since no ordering is given. An empty table gives an empty list. An exception part-way
     * returns the rows added before it.
     */
    public List<DialHotkey> findAll(){
        List<DialHotkey> dialHotkeys = new ArrayList<DialHotkey>();
        SQLiteDatabase database=databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor=database.query("dialhotkey",null,null,null,null,null,null );
            if(cursor!=null){
                // A new cursor sits before the first row, so the first moveToNext lands on row 0.
                // The loop ends once it moves past the last row.
                while(cursor.moveToNext()){
                    DialHotkey dialHotkey = new DialHotkey();
                    int id=cursor.getInt(cursor.getColumnIndex("_id"));
                    String kd2_1_num=cursor.getString(cursor.getColumnIndex("kd2_1"));
                    String num_1=cursor.getString(cursor.getColumnIndex("hotkey_1"));
                    String num_2=cursor.getString(cursor.getColumnIndex("hotkey_2"));
                    String num_3=cursor.getString(cursor.getColumnIndex("hotkey_3"));
                    String num_4=cursor.getString(cursor.getColumnIndex("hotkey_4"));
                    String child_id=cursor.getString(cursor.getColumnIndex("child_id"));

                    String sos_1 = cursor.getString(cursor.getColumnIndex("sosNum_1"));
                    String sos_2 = cursor.getString(cursor.getColumnIndex("sosNum_2"));
                    String sos_3 = cursor.getString(cursor.getColumnIndex("sosNum_3"));
                    String sos_4 = cursor.getString(cursor.getColumnIndex("sosNum_4"));
                    String sosSms = cursor.getString(cursor.getColumnIndex("sosSms"));

                    String kd2Name_1 = cursor.getString(cursor.getColumnIndex("kd2Name_1"));
                    String numName_1=cursor.getString(cursor.getColumnIndex("hotkeyName_1"));
                    String numName_2=cursor.getString(cursor.getColumnIndex("hotkeyName_2"));
                    String numName_3=cursor.getString(cursor.getColumnIndex("hotkeyName_3"));
                    String numName_4=cursor.getString(cursor.getColumnIndex("hotkeyName_4"));

                    String sosName_1 = cursor.getString(cursor.getColumnIndex("sosNumName_1"));
                    String sosName_2 = cursor.getString(cursor.getColumnIndex("sosNumName_2"));
                    String sosName_3 = cursor.getString(cursor.getColumnIndex("sosNumName_3"));
                    String sosName_4 = cursor.getString(cursor.getColumnIndex("sosNumName_4"));
                    dialHotkey.setId(id);
                    dialHotkey.setKd2_1(kd2_1_num);
                    dialHotkey.setHotkey_1(num_1);
                    dialHotkey.setHotkey_2(num_2);
                    dialHotkey.setHotkey_3(num_3);
                    dialHotkey.setHotkey_4(num_4);
                    dialHotkey.setChild_id(child_id);

                    dialHotkey.setSosNum_1(sos_1);
                    dialHotkey.setSosNum_2(sos_2);
                    dialHotkey.setSosNum_3(sos_3);
                    dialHotkey.setSosNum_4(sos_4);
                    dialHotkey.setSosSms(sosSms);

                    dialHotkey.setKd2Name_1(kd2Name_1);
                    dialHotkey.setHotkeyName_1(numName_1);
                    dialHotkey.setHotkeyName_2(numName_2);
                    dialHotkey.setHotkeyName_3(numName_3);
                    dialHotkey.setHotkeyName_4(numName_4);

                    dialHotkey.setSosNumName_1(sosName_1);
                    dialHotkey.setSosNumName_2(sosName_2);
                    dialHotkey.setSosNumName_3(sosName_3);
                    dialHotkey.setSosNumName_4(sosName_4);
                    dialHotkeys.add(dialHotkey);
                }
                Log.e("tag", "dialHotkeys.size=  "+dialHotkeys.size());
                // Closes early on success; the checks in finally skip whatever is already closed.
                cursor.close();
                database.close();
            }
        } catch (Exception e) {
            Log.e("tag", "查询数据库异常 ！！！！",e);
        }  finally {
            if (cursor!=null&&!cursor.isClosed()){
                cursor.close();
            }
            if (database!=null&&database.isOpen()){
                database.close();
            }
        }
        return dialHotkeys;
    }
}
