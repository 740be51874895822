/*
 * Stores and reads per-child attribute name/value rows in the footprintset table of the SQLite
 * database reached through DatabaseHelper. Each method gets its own handle from the shared helper,
 * runs one insert, query or update, and closes cursor and database in finally, so calls need no
 * particular order and no connection outlives a call. Writes run in a transaction that is marked
 * successful only after the statement returns. Failures inside the try blocks are caught and show
 * up as return values (-1, 0, null or a partial list) rather than exceptions. Rows are matched by
 * child_id, optionally together with attribute_name.
 */
package com.gartevan.wecare.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gartevan.wecare.model.FootprintReceiveSet;

import java.util.ArrayList;
import java.util.List;

public class SQlFootprintSetImpl
  implements SQlFootprintSet
{
  /**
   * Created once per instance; every method asks it for a fresh database handle and closes that
   * handle before returning.
   */
  private DatabaseHelper databaseHelper;

  public SQlFootprintSetImpl(Context context)
  {
    // The application context keeps the helper from holding on to a shorter-lived context such as
    // an activity.
    this.databaseHelper = new DatabaseHelper(context.getApplicationContext());
  }

  /**
   * Inserts one row and returns its new row id, or -1 when the insert fails or throws; it does not
   * first look for a row with the same child_id and attribute_name.
   */
  public long add(FootprintReceiveSet footprintSet)
  {
    SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("attribute_name", footprintSet.getAttribute());
    values.put("attribute_value", footprintSet.getAttribute_value());
    values.put("child_id", footprintSet.getChild_id());
    db.beginTransaction();
    long flag = -1L;
    try
    {
      flag = db.insert("footprintset", null, values);
      // Marking success lets endTransaction in finally commit; if insert throws, this line is
      // skipped and the insert is rolled back.
      db.setTransactionSuccessful();
      return flag;
    }
    catch (Exception e)
    {
      return flag;
    }
    finally
    {
      if (db != null)
      {
        // The transaction is ended before the handle is closed, and only if one is still open on
        // this handle.
        if (db.inTransaction())
          db.endTransaction();
        if (db.isOpen())
          db.close();
      }
    }
  }

  /**
   * Returns only the first row matching both child_id and attribute_name, or null when nothing
   * matches or the query throws.
   */
  public FootprintReceiveSet findFootprintSet(String c_id, String attribute_name)
  {
    SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
    Cursor cursor = null;
    FootprintReceiveSet footprintSet = null;
    try
    {
      cursor = db.query("footprintset", null, "child_id=? and attribute_name=?", new String[] { String.valueOf(c_id), String.valueOf(attribute_name) }, null, null, null);
      if ((cursor != null) && (cursor.moveToFirst()))
      {
        footprintSet = new FootprintReceiveSet();
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        String attrName = cursor.getString(cursor.getColumnIndex("attribute_name"));
        String attrValue = cursor.getString(cursor.getColumnIndex("attribute_value"));
        String childId = cursor.getString(cursor.getColumnIndex("child_id"));
        footprintSet.setId(id);
        footprintSet.setAttribute(attrName);
        footprintSet.setAttribute_value(attrValue);
        footprintSet.setChild_id(childId);
        cursor.close();
      }
      return footprintSet;
    }
    catch (Exception e)
    {
      Log.e("tag", "查询数据库异常 ！！！！", e);
      return footprintSet;
    }
    finally
    {
      if ((cursor != null) && (!cursor.isClosed()))
        cursor.close();
      if ((db != null) && (db.isOpen()))
        db.close();
    }
  }

  public List<FootprintReceiveSet> findAll()
  {
    return null;
  }

  /**
   * Counts by loading every row of the table into a cursor, so three stored rows give 3 and a
   * failing query gives 0.
   */
  public int findCount()
  {
    SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
    Cursor cursor = null;
    int count = 0;
    try
    {
      cursor = db.query("footprintset", null, null, null, null, null, null);
      if (cursor != null)
      {
        count = cursor.getCount();
        cursor.close();
      }
      return count;
    }
    catch (Exception e)
    {
      Log.e("tag", "查询数据库异常 ！！！！", e);
      return count;
    }
    finally
    {
      if ((cursor != null) && (!cursor.isClosed()))
        cursor.close();
      if ((db != null) && (db.isOpen()))
        db.close();
    }
  }

  /**
   * Returns every row for child_id in cursor order: an empty list when none match, null if the
   * query itself throws, and the rows read so far if reading fails partway.
   */
  public List<FootprintReceiveSet> findFootprintSet(String child_id)
  {
    SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
    Cursor cursor = null;
    List<FootprintReceiveSet> footprintSets = null;
    try
    {
      cursor = db.query("footprintset", null, "child_id=?", new String[] { child_id }, null, null, null);
      if (cursor != null)
      {
        footprintSets = new ArrayList<FootprintReceiveSet>();
        while (cursor.moveToNext())
        {
          FootprintReceiveSet footprintSet = new FootprintReceiveSet();
          int id = cursor.getInt(cursor.getColumnIndex("_id"));
          String attrName = cursor.getString(cursor.getColumnIndex("attribute_name"));
          String attrValue = cursor.getString(cursor.getColumnIndex("attribute_value"));
          String childId = cursor.getString(cursor.getColumnIndex("child_id"));
          footprintSet.setId(id);
          footprintSet.setAttribute(attrName);
          footprintSet.setAttribute_value(attrValue);
          footprintSet.setChild_id(childId);
          footprintSets.add(footprintSet);
        }
        Log.e("tag", "footprintSets.size=  " + footprintSets.size());
        cursor.close();
        // Because the database is closed early here, the finally block checks isOpen before
        // closing it again.
        db.close();
      }
      return footprintSets;
    }
    catch (Exception e)
    {
      Log.e("tag", "查询数据库异常 ！！！！", e);
      return footprintSets;
    }
    finally
    {
      if ((cursor != null) && (!cursor.isClosed()))
        cursor.close();
      if ((db != null) && (db.isOpen()))
        db.close();
    }
  }

  /**
   * Rewrites rows whose child_id and attribute_name equal the object's, writing those two back
   * unchanged, so only attribute_value really changes. Returns the affected row count, e.g. 2 when
   * two rows match, and 0 when none match or the update throws.
   */
  public int updata(FootprintReceiveSet footprintSet)
  {
    SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("attribute_name", footprintSet.getAttribute());
    values.put("attribute_value", footprintSet.getAttribute_value());
    values.put("child_id", footprintSet.getChild_id());
    db.beginTransaction();
    int flag = 0;
    try
    {
      flag = db.update("footprintset", values, "child_id=? and attribute_name=?", new String[] { footprintSet.getChild_id(), footprintSet.getAttribute() });
      db.setTransactionSuccessful();
      return flag;
    }
    catch (Exception e)
    {
      return flag;
    }
    finally
    {
      if (db != null)
      {
        if (db.inTransaction())
          db.endTransaction();
        if (db.isOpen())
          db.close();
      }
    }
  }
}
