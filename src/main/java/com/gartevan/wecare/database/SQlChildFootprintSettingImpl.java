/*
 * Stores per-child key/value settings as rows of the childfootprintsetting table and converts them
 * to and from ChildFootprintSetting objects. Each row holds a child_id, an attribute_name and an
 * attribute_value. Each method that touches the database takes a fresh handle from the shared
 * DatabaseHelper and closes it before returning, so the methods need no particular call order.
 * Writes run inside a transaction that the finally block ends. Exceptions raised inside the try
 * blocks are swallowed or logged and come back as -1, 0, false or null. parseItem builds an
 * update-or-insert on top of updata and add.
 */
package com.gartevan.wecare.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gartevan.wecare.model.ChildFootprintSetting;

import java.util.ArrayList;
import java.util.List;

public class SQlChildFootprintSettingImpl {

    /**
     * Source of a new database handle for each call; every method that opens a handle also closes
     * it, so no handle outlives a call.
     */
    private DatabaseHelper databaseHelper;

    /**
     * The application context is used so the helper does not hold on to a shorter-lived context
     * passed in by the caller.
     */
    public SQlChildFootprintSettingImpl(Context context) {
        this.databaseHelper = new DatabaseHelper(context.getApplicationContext());
    }

    /**
     * 保存  孩子足迹
     */
    public long add(ChildFootprintSetting childFootprintSetting) {

        // Stays -1 if the insert throws; SQLiteDatabase.insert also returns -1 on its own failure,
        // and otherwise returns the new row id.
        long flag = -1;

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("attribute_name", childFootprintSetting.getAttribute());
        values.put("attribute_value", childFootprintSetting.getAttribute_value());
        values.put("child_id", childFootprintSetting.getChild_id());
        // The finally block ends this transaction, which commits only if setTransactionSuccessful
        // was reached.
        db.beginTransaction();
        try {
            flag = db.insert("childfootprintsetting", null, values);
            db.setTransactionSuccessful();
        } catch (Exception e) {

        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction(); // end the transaction
                }
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return flag;
    }


    /**
     * 创建成功：true
     * 创建失败：false
     */
    public boolean initAdds(ArrayList<ChildFootprintSetting> childFootprintSettings) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        try {
            // One transaction covers the delete and every insert, so a thrown exception rolls the
            // table back to its old rows instead of leaving it half refilled.
            db.beginTransaction();
            // A null where clause removes every row for all children, not only those in the list;
            // an empty list therefore leaves the table empty and still returns true.
            db.delete("childfootprintsetting", null, null);
            for (ChildFootprintSetting childFootprintSetting : childFootprintSettings) {
                ContentValues values = new ContentValues();
                values.put("attribute_name", childFootprintSetting.getAttribute());
                values.put("attribute_value", childFootprintSetting.getAttribute_value());
                values.put("child_id", childFootprintSetting.getChild_id());
                // A failing insert returns -1 here without throwing, so it does not make the
                // method return false.
                db.insert("childfootprintsetting", null, values);
            }

            db.setTransactionSuccessful();

            return true;
        } catch (Exception e) {
            // The transaction was not marked successful, so endTransaction in the finally block
            // rolls back the delete.
            return false;
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction(); // end the transaction
                }
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
    }


    /**
     * 修改一个页签  孩子足迹
     */
    public int updata(ChildFootprintSetting childFootprintSetting) {

        // Number of rows changed; it stays 0 when nothing matches or the update throws, and
        // parseItem reads anything but 1 as a reason to insert.
        int flag = 0;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("attribute_name", childFootprintSetting.getAttribute());
        values.put("attribute_value", childFootprintSetting.getAttribute_value());
        values.put("child_id", childFootprintSetting.getChild_id());
        db.beginTransaction();
        try {
            // Matches on the child_id and attribute_name pair, and writes those two columns back
            // with the same values, so in effect only attribute_value changes.
            flag = db.update("childfootprintsetting", values, "child_id=? and attribute_name=?",
                    new String[]{childFootprintSetting.getChild_id(), childFootprintSetting.getAttribute()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
        } finally {
            if (db != null) {
                if (db.inTransaction()) {
                    db.endTransaction(); // end the transaction
                }
                if (db.isOpen()) {
                    db.close();
                }
            }
        }
        return flag;
    }


    /**
     * 根据ID，查询孩子行为设置页面
     */
    public ChildFootprintSetting findChildFootprintSetting(String c_id, String attribute_name) {
        ChildFootprintSetting childFootprintSetting = null;
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // String.valueOf turns a null argument into the text "null", so a null id or name
            // searches for that literal.
            cursor = db.query("childfootprintsetting", null, "child_id=? and attribute_name=?",
                    new String[]{String.valueOf(c_id),String.valueOf(attribute_name)}, null, null, null);
            // moveToFirst is false on an empty result, which leaves the return value null; if
            // duplicates exist, only the first row is read.
            if (null != cursor && cursor.moveToFirst()) {
                childFootprintSetting = new ChildFootprintSetting();

                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String attribute = cursor.getString(cursor.getColumnIndex("attribute_name"));
                String attribute_value = cursor.getString(cursor.getColumnIndex("attribute_value"));
                String child_id = cursor.getString(cursor.getColumnIndex("child_id"));

                childFootprintSetting.setId(id);
                childFootprintSetting.setAttribute(attribute);
                childFootprintSetting.setAttribute_value(attribute_value);
                childFootprintSetting.setChild_id(child_id);
                // This early close is not repeated, because the finally block checks isClosed
                // first.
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
        return childFootprintSetting;
    }

    /**
     * 查询所有  孩子行为设置页面
     */
    public List<ChildFootprintSetting> findAll() {
        return null;
    }

    /**
     * 根据用户id查询所有  孩子行为设置页面
     */
    public List<ChildFootprintSetting> findChildFootprintSettings(String child_id) {
        // Stays null only if the query throws before the list is created; a child with no rows
        // gets an empty list.
        List<ChildFootprintSetting> childFootprintSettings = null;
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("childfootprintsetting", null, "child_id=?", new String[]{child_id}, null, null, null);
            if (null != cursor) {
                childFootprintSettings = new ArrayList<ChildFootprintSetting>();
                while (cursor.moveToNext()) {
                    ChildFootprintSetting childFootprintSetting = new ChildFootprintSetting();

                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String attribute = cursor.getString(cursor.getColumnIndex("attribute_name"));
                    String attribute_value = cursor.getString(cursor.getColumnIndex("attribute_value"));
                    String c_id = cursor.getString(cursor.getColumnIndex("child_id"));


                    childFootprintSetting.setId(id);
                    childFootprintSetting.setAttribute(attribute);
                    childFootprintSetting.setAttribute_value(attribute_value);
                    childFootprintSetting.setChild_id(c_id);


                    childFootprintSettings.add(childFootprintSetting);
                }
                Log.e("tag", "childFootprintSettings.size=  " + childFootprintSettings.size());
                cursor.close();
                // After this early close, the isOpen check in the finally block skips a second
                // close.
                db.close();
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
        return childFootprintSettings;
    }

    /**
     * 修改参数存入数据库
     */
    public void parseItem(String attr, String value, String child_id) {

        ChildFootprintSetting childFootprintSetting = new ChildFootprintSetting();
        childFootprintSetting.setChild_id(child_id);
        childFootprintSetting.setAttribute(attr);
        childFootprintSetting.setAttribute_value(value);
        // For child "c1" and attribute "x" with no stored row, updata returns 0 and add inserts
        // one row. With one stored row it returns 1 and nothing is added. If two rows share the
        // pair, both are updated, 2 is returned, and a third row is added.
        if (updata(childFootprintSetting) != 1) {
            add(childFootprintSetting);
        }
    }
}
