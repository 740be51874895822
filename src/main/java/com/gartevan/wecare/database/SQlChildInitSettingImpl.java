/*
 * Keeps a child's initial settings as attribute_name/attribute_value rows keyed by child_id in the
 * childinitsetting table and converts them to ChildInitSetting objects. add and updata each run a
 * single statement in a transaction. The reads return one row, a row count, all rows for a child,
 * or the rows for a fixed set of attribute names. Each method that touches the database opens a
 * handle from the shared DatabaseHelper and closes it before returning, so the methods can be
 * called in any order. Exceptions inside the try blocks are logged or swallowed and come back as
 * -1, 0 or null.
 */
package com.gartevan.wecare.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gartevan.wecare.model.ChildInitSetting;

import java.util.ArrayList;
import java.util.List;

public class SQlChildInitSettingImpl {

    /**
     * Gives each method its own handle; each method closes what it opened, so nothing stays open
     * between calls.
     */
    private DatabaseHelper databaseHelper;

    /**
     * The application context is used so the helper does not keep a shorter-lived caller context
     * alive.
     */
    public SQlChildInitSettingImpl(Context context) {
        this.databaseHelper = new DatabaseHelper(context.getApplicationContext());
    }

    /**
     * 保存  初始化
     */
    public long add(ChildInitSetting childInitSetting) {

        // Stays -1 when the insert throws or when SQLiteDatabase.insert reports failure; otherwise
        // it becomes the new row id.
        long flag = -1;

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("attribute_name", childInitSetting.getAttribute());
        values.put("attribute_value", childInitSetting.getAttribute_value());
        values.put("child_id", childInitSetting.getChild_id());
        // The finally block ends this transaction, committing only if setTransactionSuccessful
        // ran, and then closes the handle.
        db.beginTransaction();
        try {
            flag = db.insert("childinitsetting", null, values);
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
     * 修改一个页签  初始化
     */
    public int updata(ChildInitSetting childInitSetting) {


        // Rows changed; it is 0 both when no row matches and when the update throws, so callers
        // cannot tell those cases apart.
        int flag = 0;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("attribute_name", childInitSetting.getAttribute());
        values.put("attribute_value", childInitSetting.getAttribute_value());
        values.put("child_id", childInitSetting.getChild_id());
        db.beginTransaction();
        try {
            // The key is child_id plus attribute_name, and every row matching both gets the new
            // attribute_value; the two key columns are rewritten with the values they were matched
            // on.
            flag = db.update("childinitsetting", values, "child_id=? and attribute_name=?", new String[]{childInitSetting.getChild_id(), childInitSetting.getAttribute()});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // Logged and otherwise ignored; without setTransactionSuccessful, endTransaction rolls
            // back and 0 is returned.
            Log.e("tag", "更新数据库异常 ！！！！", e);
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
     * 根据ID，查询初始化设置页面
     */
    public ChildInitSetting findChildInitSetting(String c_id, String attribute_name) {
        // Stays null when no row matches or the query throws.
        ChildInitSetting childInitSetting = null;
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // String.valueOf turns a null c_id into the text "null", so such a call searches for
            // that literal; attribute_name is passed as it is.
            cursor = db.query("childinitsetting", null, "child_id=? and attribute_name=?",
                    new String[]{String.valueOf(c_id),attribute_name}, null, null, null);
            // moveToFirst is false on an empty result; if duplicate rows exist, only the first is
            // mapped.
            if (null != cursor && cursor.moveToFirst()) {
                childInitSetting = new ChildInitSetting();

                int id = cursor.getInt(cursor.getColumnIndex("_id"));
                String attribute = cursor.getString(cursor.getColumnIndex("attribute_name"));
                String attribute_value = cursor.getString(cursor.getColumnIndex("attribute_value"));
                String child_id = cursor.getString(cursor.getColumnIndex("child_id"));

                childInitSetting.setId(id);
                childInitSetting.setAttribute(attribute);
                childInitSetting.setAttribute_value(attribute_value);
                childInitSetting.setChild_id(child_id);
                // Closed early; the finally block closes it again only if isClosed is false.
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
        return childInitSetting;
    }

    /**
     * 查询所有  初始化
     */
    public List<ChildInitSetting> findAll() {
        return null;
    }

    /**
     * 查询对应孩子的参数条数
     */
    public int findCount(String child_id) {
        // Stays 0 if the query throws, which is the same value returned for a child with no rows.
        int count = 0;
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // Every row for the child is counted, including repeated attribute names. For example,
            // rows avoid_steal and avoid_msg for child "7" give a count of 2.
            cursor = db.query("childinitsetting", null, "child_id=?", new String[]{child_id}, null, null, null);
            if (null != cursor) {
                count = cursor.getCount();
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
        return count;
    }

    /**
     * 根据用户id查询所有  初始化页面
     */
    public List<ChildInitSetting> findChildInitSettings(String child_id) {
        // Null only when the query throws before the list is made; a child with no rows gets an
        // empty list.
        List<ChildInitSetting> childInitSettings = null;
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.query("childinitsetting", null, "child_id=?", new String[]{child_id}, null, null, null);
            if (null != cursor) {
                childInitSettings = new ArrayList<ChildInitSetting>();
                // The cursor starts before the first row, so moveToNext visits each row once. No
                // orderBy is given, so the order is whatever SQLite returns.
                while (cursor.moveToNext()) {
                    ChildInitSetting childInitSetting = new ChildInitSetting();

                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String attribute = cursor.getString(cursor.getColumnIndex("attribute_name"));
                    String attribute_value = cursor.getString(cursor.getColumnIndex("attribute_value"));
                    String c_id = cursor.getString(cursor.getColumnIndex("child_id"));


                    childInitSetting.setId(id);
                    childInitSetting.setAttribute(attribute);
                    childInitSetting.setAttribute_value(attribute_value);
                    childInitSetting.setChild_id(c_id);


                    childInitSettings.add(childInitSetting);
                }
                Log.e("tag", "childInitSettings.size=  " + childInitSettings.size());
                cursor.close();
                // Closing here duplicates the finally block, whose isClosed and isOpen checks skip
                // a second close.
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
        return childInitSettings;
    }


    /**
     * 根据用户id查询需要的通信防护信息
     */
    public List<ChildInitSetting> findCommunicationFirewall(String child_id) {
        // Same row mapping as findChildInitSettings; only the where clause differs.
        List<ChildInitSetting> childInitSettings = null;
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // The three attribute names are literals in the SQL text and only child_id is bound,
            // so changing the set means editing this string. For example, a child with rows
            // strange_phone, strange_sms and avoid_steal yields a list of two.
            cursor = db.query("childinitsetting", null, "child_id=? and (attribute_name='strange_phone' or attribute_name='strange_sms' or attribute_name='tel_control')", new String[]{child_id}, null, null, null);
            if (null != cursor) {
                childInitSettings = new ArrayList<ChildInitSetting>();
                while (cursor.moveToNext()) {
                    ChildInitSetting childInitSetting = new ChildInitSetting();

                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String attribute = cursor.getString(cursor.getColumnIndex("attribute_name"));
                    String attribute_value = cursor.getString(cursor.getColumnIndex("attribute_value"));
                    String c_id = cursor.getString(cursor.getColumnIndex("child_id"));


                    childInitSetting.setId(id);
                    childInitSetting.setAttribute(attribute);
                    childInitSetting.setAttribute_value(attribute_value);
                    childInitSetting.setChild_id(c_id);


                    childInitSettings.add(childInitSetting);
                }
                Log.e("tag", "childInitSettings.size=  " + childInitSettings.size());
                cursor.close();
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
        return childInitSettings;
    }

    /**
     * 根据用户id查询需要的防丢设置
     */
    public List<ChildInitSetting> findAntiLost(String child_id) {
        // Null only if the query throws; otherwise the list holds the avoid_steal and avoid_msg
        // rows for the child, or is empty if there are none.
        List<ChildInitSetting> childInitSettings = null;
        SQLiteDatabase db = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // More than two rows come back only if the same attribute name was stored more than
            // once for this child.
            cursor = db.query("childinitsetting", null, "child_id=? and (attribute_name='avoid_steal' or attribute_name='avoid_msg')", new String[]{child_id}, null, null, null);
            if (null != cursor) {
                childInitSettings = new ArrayList<ChildInitSetting>();
                while (cursor.moveToNext()) {
                    ChildInitSetting childInitSetting = new ChildInitSetting();

                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    String attribute = cursor.getString(cursor.getColumnIndex("attribute_name"));
                    String attribute_value = cursor.getString(cursor.getColumnIndex("attribute_value"));
                    String c_id = cursor.getString(cursor.getColumnIndex("child_id"));


                    childInitSetting.setId(id);
                    childInitSetting.setAttribute(attribute);
                    childInitSetting.setAttribute_value(attribute_value);
                    childInitSetting.setChild_id(c_id);


                    childInitSettings.add(childInitSetting);
                }
                Log.e("tag", "childInitSettings.size=  " + childInitSettings.size());
                cursor.close();
                // The finally block's isOpen check keeps this handle from being closed a second
                // time.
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
        return childInitSettings;
    }
}
