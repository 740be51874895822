/*
 * Keeps per-child attribute name/value rows in the gamecontrol table, following the same pattern
 * as the footprint store but without implementing an interface. Every method opens its own handle
 * from the shared DatabaseHelper, runs a single statement and closes cursor and database in
 * finally, so no state beyond the helper carries between calls. Inserts and updates are wrapped in
 * a transaction committed only after the statement succeeds. Caught errors come back as -1, 0,
 * null or a partly filled list.
 */
package com.gartevan.wecare.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.gartevan.wecare.model.GameControl;

import java.util.ArrayList;
import java.util.List;

public class SQlGameControlImpl
{
  /**
   * Each call takes a new handle from this helper and closes it before returning.
   */
  private DatabaseHelper databaseHelper;

  public SQlGameControlImpl(Context context)
  {
    this.databaseHelper = new DatabaseHelper(context.getApplicationContext());
  }

  /**
   * Returns the new row id, or -1 if the insert reports failure or throws, in which case the
   * transaction is rolled back.
   */
  public long add(GameControl gameControl)
  {
    SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("attribute_name", gameControl.getAttribute());
    values.put("attribute_value", gameControl.getAttribute_value());
    values.put("child_id", gameControl.getChild_id());
    db.beginTransaction();
    long flag = -1L;
    try
    {
      flag = db.insert("gamecontrol", null, values);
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
        // Ending the transaction here commits it when setTransactionSuccessful ran and rolls it
        // back otherwise.
        if (db.inTransaction())
          db.endTransaction();
        if (db.isOpen())
          db.close();
      }
    }
  }

  /**
   * Yields only the first row for the child_id and attribute_name pair; null means no match or a
   * failed query.
   */
  public GameControl findGameControl(String c_id, String attribute_name)
  {
    SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
    Cursor cursor = null;
    GameControl gameControl = null;
    try
    {
      cursor = db.query("gamecontrol", null, "child_id=? and attribute_name=?", new String[] { c_id, attribute_name }, null, null, null);
      if ((cursor != null) && (cursor.moveToFirst()))
      {
        gameControl = new GameControl();
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        String attrName = cursor.getString(cursor.getColumnIndex("attribute_name"));
        String attrValue = cursor.getString(cursor.getColumnIndex("attribute_value"));
        String childId = cursor.getString(cursor.getColumnIndex("child_id"));
        gameControl.setId(id);
        gameControl.setAttribute(attrName);
        gameControl.setAttribute_value(attrValue);
        gameControl.setChild_id(childId);
        cursor.close();
      }
      return gameControl;
    }
    catch (Exception e)
    {
      Log.e("tag", "查询数据库异常 ！！！！", e);
      return gameControl;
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
   * Builds one object per matching row; the list is empty when no rows match, null when the query
   * throws, and partial if reading stops on an exception.
   */
  public List<GameControl> findGameControls(String child_id)
  {
    SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
    Cursor cursor = null;
    List<GameControl> gameControls = null;
    try
    {
      cursor = db.query("gamecontrol", null, "child_id=?", new String[] { child_id }, null, null, null);
      if (cursor != null)
      {
        gameControls = new ArrayList<GameControl>();
        while (cursor.moveToNext())
        {
          GameControl gameControl = new GameControl();
          int id = cursor.getInt(cursor.getColumnIndex("_id"));
          String attrName = cursor.getString(cursor.getColumnIndex("attribute_name"));
          String attrValue = cursor.getString(cursor.getColumnIndex("attribute_value"));
          String childId = cursor.getString(cursor.getColumnIndex("child_id"));
          gameControl.setId(id);
          gameControl.setAttribute(attrName);
          gameControl.setAttribute_value(attrValue);
          gameControl.setChild_id(childId);
          gameControls.add(gameControl);
        }
        Log.e("tag", "gameControls.size=  " + gameControls.size());
        cursor.close();
        // Closing early here is why finally checks isOpen before closing again.
        db.close();
      }
      return gameControls;
    }
    catch (Exception e)
    {
      Log.e("tag", "查询数据库异常 ！！！！", e);
      return gameControls;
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
   * Matches on child_id and attribute_name and writes the same values back to them, so only
   * attribute_value is effectively updated. The result is the number of rows changed, e.g. 1 for a
   * single match, and 0 when nothing matches or the update throws.
   */
  public int updata(GameControl gameControl)
  {
    SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
    ContentValues values = new ContentValues();
    values.put("attribute_name", gameControl.getAttribute());
    values.put("attribute_value", gameControl.getAttribute_value());
    values.put("child_id", gameControl.getChild_id());
    db.beginTransaction();
    int flag = 0;
    try
    {
      flag = db.update("gamecontrol", values, "child_id=? and attribute_name=?", new String[] { gameControl.getChild_id(), gameControl.getAttribute() });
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
