/*
 * Saves feedback messages to the feedback table and reads them back per user, oldest first. add
 * writes one message inside a transaction using replace. findFeedbackDetailItems selects rows by
 * userID, optionally narrowed by type, and builds one FeedbackDetailItem per row. Each method
 * opens and closes its own connection from the helper, and exceptions are caught inside, giving -1
 * or an empty or partial list.
 */
package com.gartevan.wecare.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.gartevan.wecare.Feedback.FeedbackDetailItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询：意见反馈
 *
 */
public class SQlFeedbackImpl {
    private DatabaseHelper databaseHelper;

    public SQlFeedbackImpl(Context context) {
        databaseHelper = new DatabaseHelper(context.getApplicationContext());
    }

    public long add(FeedbackDetailItem feedbackDetailItem) {
        long flag = -1;
        SQLiteDatabase database = databaseHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("content", feedbackDetailItem.getContent());
        values.put("suggestTimeStamp", feedbackDetailItem.getSuggestTimeStamp());
        values.put("replyTimeStamp", feedbackDetailItem.getReplyTimeStamp());
        values.put("type", feedbackDetailItem.getType());
        values.put("userID", feedbackDetailItem.getUserID());
        database.beginTransaction();
        try {
            // replace inserts the row; if it breaks a unique constraint on the table, the
            // conflicting row is deleted and this one is inserted instead. It returns the new row
            // id, or -1.
            flag = database.replace("feedback", null, values);
            database.setTransactionSuccessful();
            Log.i("意见反馈数据插入数据库", flag + "");
        } catch (Exception e) {
            // On failure flag stays -1, and the finally block rolls back by ending the transaction
            // without marking it successful.
            e.printStackTrace();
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

    public List<FeedbackDetailItem> findFeedbackDetailItems(String userID, String type) {
        List<FeedbackDetailItem> feedbackDetailItems = new ArrayList<FeedbackDetailItem>();
        SQLiteDatabase database = databaseHelper.getReadableDatabase();
        Cursor cursor = null;
        try {
            // isEmpty is true for both null and "", so either returns all of the user's messages
            // whatever their type. A non-empty type limits the result to rows with exactly that
            // type.
            if (TextUtils.isEmpty(type)) {
                // The ordering is part of the selection string rather than the orderBy argument.
                // Because orderBy is null, the statement ends WHERE userID=? order by
                // suggestTimeStamp asc, which sorts the rows ascending by suggestTimeStamp.
                cursor = database.query("feedback", null, "userID=? order by suggestTimeStamp asc", new String[]{userID}, null, null, null);
            } else {
                cursor = database.query("feedback", null, "userID=? and type=? order by suggestTimeStamp asc", new String[]{userID, type}, null, null, null);
            }
            if (cursor != null) {
                feedbackDetailItems = new ArrayList<FeedbackDetailItem>();
                while (cursor.moveToNext()) {
                    FeedbackDetailItem feedbackDetailItem = new FeedbackDetailItem();
                    // Only these five columns are copied into each item.
                    String uid = cursor.getString(cursor.getColumnIndex("userID"));
                    String s_timeStamp = cursor.getString(cursor.getColumnIndex("suggestTimeStamp"));
                    String r_timeStamp = cursor.getString(cursor.getColumnIndex("replyTimeStamp"));
                    String content = cursor.getString(cursor.getColumnIndex("content"));
                    String type1 = cursor.getString(cursor.getColumnIndex("type"));
                    feedbackDetailItem.setUserID(uid);
                    feedbackDetailItem.setContent(content);
                    feedbackDetailItem.setType(type1);
                    feedbackDetailItem.setSuggestTimeStamp(s_timeStamp);
                    feedbackDetailItem.setReplyTimeStamp(r_timeStamp);
                    feedbackDetailItems.add(feedbackDetailItem);
                }
                Log.e("tag", "feedbackDetailItems.size=  " + feedbackDetailItems.size());
                cursor.close();
                database.close();
            }
        } catch (Exception e) {
            Log.e("tag", "查询数据库异常 ！！！！", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null && database.isOpen()) {
                database.close();
            }
        }
        return feedbackDetailItems;
    }
}
