/*
 * Creates and upgrades the app's local SQLite database "cdsImber.db", which caches tracks, areas,
 * watch settings, alarms, devices, media lists and feedback. SQLiteOpenHelper calls onCreate when
 * the database file does not exist yet, and calls onUpgrade when the version stored in the file is
 * below VERSION. onUpgrade drops every table it names and then rebuilds the schema through
 * onCreate, so each version bump erases all locally cached rows instead of migrating them. Bumping
 * VERSION is therefore the only way a schema change in onCreate reaches devices that already have
 * the database.
 */
package com.gartevan.wecare.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.gartevan.wecare.Feedback.FeedbackDetailItem;

public class DatabaseHelper extends SQLiteOpenHelper{

	// 数据库名
	private static final String DB_NAME = "cdsImber.db";
	// 数据库版本
	private static final int VERSION = 28;

	/**
	 * Passes a null CursorFactory so default cursors are used; nothing is opened or created until
	 * getReadableDatabase or getWritableDatabase is first called on this helper.
	 */
	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	/**
	 * Every statement uses "if not exists", so this method can run both on a fresh file and again
	 * from onUpgrade after the drops. Several tables hold name and value pairs keyed by child_id
	 * or adult_id rather than one column per setting.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 轨迹
		db.execSQL("create table if not exists trackpoint ( _id Integer primary key autoincrement,latitude text,longitude text,power text,signal text,postionType text,time text,address text,pointType text,posType text,childId text)");
		// 防护区域
		db.execSQL("create table if not exists area ( _id Integer primary key autoincrement,area_id text,area_name text,area_longitude_latitude text,area_radius text,area_supervise_type text,area_is_school text,onoff text,child_id text)");
		// 设置
		db.execSQL("create table if not exists footprintset ( _id Integer primary key autoincrement,attribute_name text,attribute_value text,child_id text)");
		// 上下学考勤
		db.execSQL("create table if not exists schoolattendance ( _id Integer primary key,supervise_action text,time Number,child_id text)");
		// 时间段
		db.execSQL("create table if not exists course ( time_id Integer primary key,week text,start_date_time text,end_date_time text,child_course_count text,child_id Integer)");
		// 考勤
		db.execSQL("create table if not exists inandoutschool ( time_id Integer primary key,week text,start_date_time text,end_date_time text,child_day_count text,child_id Integer)");
		// 手表功能开关
		db.execSQL("create table if not exists childinitsetting ( _id Integer primary key autoincrement,attribute_name text,attribute_value text,child_id text)");
		// 轨迹点设置
		db.execSQL("create table if not exists childfootprintsetting ( _id Integer primary key autoincrement,attribute_name text,attribute_value text,child_id text)");
		// 拨号键
		db.execSQL("create table if not exists dialhotkey ( _id Integer primary key autoincrement,kd2_1 text,hotkey_1 text,hotkey_2 text,hotkey_3 text,hotkey_4 text,sosNum_1 text,sosNum_2 text,sosNum_3 text,sosNum_4 text,sosSms text,kd2Name_1,hotkeyName_1,hotkeyName_2,hotkeyName_3,hotkeyName_4,sosNumName_1,sosNumName_2,sosNumName_3,sosNumName_4,child_id text)");
		// 游戏控制
		db.execSQL("create table if not exists gamecontrol ( _id Integer primary key autoincrement,attribute_name text,attribute_value text,child_id text)");
		// 个人信息
		db.execSQL("create table if not exists userinfo ( _id Integer primary key autoincrement,attribute_name text,attribute_value text,adult_id text)");
		// 定时开关机
		db.execSQL("create table if not exists ontimeonoff ( _id Integer primary key autoincrement,type text,operate_type text,week text,time text,child_id text)");
		// 一键联络
		db.execSQL("create table if not exists sos ( _id Integer primary key autoincrement,sos_sms text,sos_phone text,sos_number text,child_id text)");
		// A second SOS table beside "sos" that stores one row per entry, with its own id, on/off
		// flag and name. Both tables are created and both are dropped on upgrade.
		db.execSQL("create table if not exists sos_1 ( _id Integer primary key autoincrement,sos_id text,sos_sms text,sos_onoff text,sos_name text,sos_number text,child_id text)");
		// 时间段设置
		db.execSQL("create table if not exists timeperiod ( _id Integer primary key autoincrement,starttime text,endtime text,repeat text,onoff text,time_id text,action_type Integer,is_repeat text,child_id text)");
		// 通知信息表
		db.execSQL("create table if not exists alarminfo ( uuId text primary key,alarmType text,createTime text,provideCode text,longitude text,latitude text,postionType text,imei text,deviceAlias text,deviceLoginId text,deviceType text,power text,address text,type text,audioPath text,audioLocalPath text,areaId text,areaName text,areaLongitude text,areaLatitude text,areaRadius text,areaAddress text,positionState text,terminalId text)");
		// 设备信息表
		db.execSQL("create table if not exists terminal ( terminal_id Integer primary key,terminal_name text,terminal_type text,terminal_type_name text,terminal_number text,terminal_user text,provider_code text,terminal_imei text,bind_state text,time text,version_type text,adult_id text,need_correct text,alias_changed text,terminal_alias text)");
		// 家庭成员信息
		db.execSQL("create table if not exists family ( _id Integer primary key,name text,sex text,age text,height text,terminal_id text)");
		// 运动计划
		db.execSQL("create table if not exists sportsproject ( _id Integer primary key autoincrement,planned_target text,completed_target text,planned_state text,member_id text)");
		// banner
		db.execSQL(" create table if not exists banner ( version text,content text,linkUrl text,name text,pictureUrl text,scope text,priority Integer)");
		// 我该提醒
		db.execSQL("create table if not exists weremind ( _id Integer primary key,name text)");
		// 计步
		db.execSQL("create table if not exists pedometerSportsData ( _id Integer primary key autoincrement,userId Integer,calorie Integer,stepNumber Integer,meter double,imei text,createTime text, createStr text)");
		// 视频
		db.execSQL("create table if not exists video ( ids text,terminalId text,date text,localUrl text,url text,UNIQUE(url) )");
		// 录音
		db.execSQL("create table if not exists audio ( ids text,terminalId text,date text,url text,UNIQUE(ids) )");
		// 照片
		db.execSQL("create table if not exists photo ( terminalId text,date text,url text,UNIQUE(date) )");
		// 反馈
		db.execSQL(FeedbackDetailItem.Table.CREATE_TABLE);
		// Reached only when every execSQL above succeeded; an exception from any of them
		// propagates and skips this log.
		Log.e("tag", "DatabaseHelper.onCreate运行");
	}

	/**
	 * Both version numbers are ignored, so an upgrade from any older version, for example 27 to
	 * 28, takes the same path and discards all data.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// These names must match the tables created in onCreate. A table added there without a
		// drop here keeps its old schema across upgrades, because its create statement is then
		// skipped by "if not exists".
		db.execSQL("DROP TABLE IF EXISTS trackpoint");
		db.execSQL("DROP TABLE IF EXISTS area");
		db.execSQL("DROP TABLE IF EXISTS footprintset");
		db.execSQL("DROP TABLE IF EXISTS schoolattendance");
		db.execSQL("DROP TABLE IF EXISTS course");
		db.execSQL("DROP TABLE IF EXISTS inandoutschool");
		db.execSQL("DROP TABLE IF EXISTS childinitsetting");
		db.execSQL("DROP TABLE IF EXISTS childfootprintsetting");
		db.execSQL("DROP TABLE IF EXISTS dialhotkey");
		db.execSQL("DROP TABLE IF EXISTS gamecontrol");
		db.execSQL("DROP TABLE IF EXISTS userinfo");
		db.execSQL("DROP TABLE IF EXISTS ontimeonoff");
		db.execSQL("DROP TABLE IF EXISTS sos");
		db.execSQL("DROP TABLE IF EXISTS sos_1");
		db.execSQL("DROP TABLE IF EXISTS timeperiod");
		db.execSQL("DROP TABLE IF EXISTS alarminfo");
		db.execSQL("DROP TABLE IF EXISTS terminal");
		db.execSQL("DROP TABLE IF EXISTS family");
		db.execSQL("DROP TABLE IF EXISTS sportsproject");
		db.execSQL("DROP TABLE IF EXISTS banner");
		db.execSQL("DROP TABLE IF EXISTS weremind");
		db.execSQL("DROP TABLE IF EXISTS pedometerSportsData");
		db.execSQL("DROP TABLE IF EXISTS video");
		db.execSQL("DROP TABLE IF EXISTS audio");
		db.execSQL("DROP TABLE IF EXISTS photo");
		// The feedback table is created from FeedbackDetailItem.Table.CREATE_TABLE but dropped
		// here by a literal name, so the two must name the same table for its rows to be cleared.
		db.execSQL("DROP TABLE IF EXISTS feedback");
		Log.e("tag", "DatabaseHelper.onUpgrade运行");
		
		// Rebuilds every table empty. SQLiteOpenHelper runs onUpgrade inside a transaction, so a
		// failing statement here also rolls back the drops above.
		onCreate(db);
	}

}
