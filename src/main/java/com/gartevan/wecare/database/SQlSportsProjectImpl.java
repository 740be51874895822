package com.gartevan.wecare.database;

import android.content.Context;

/**
 * 运动项目 (table sportsproject). The sports project screen opens it; it reads and writes no rows yet.
 */
public class SQlSportsProjectImpl {
	private DatabaseHelper databaseHelper;

	public SQlSportsProjectImpl(Context context) {
		databaseHelper = new DatabaseHelper(context.getApplicationContext());
	}
}
