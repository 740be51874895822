/*
 * Names the "trackpoint" table and its columns as constants and builds from them the SQL that
 * creates it, so code using the table can refer to the same strings.
 */
package com.gartevan.wecare.database;

public class TableUtil {

	public static final String TABLE_NAME = "trackpoint";

	public static final String _id = "_id";
	public static final String latitude = "latitude";// 纬度
	public static final String longitude = "longitude";// 经度
	public static final String power = "power";// 电量
	public static final String signal = "signal";// 信号
	public static final String postionType = "postionType";// 定位类型
	public static final String time = "time";// 时间
	public static final String address = "address";// 地址
	public static final String pointType = "pointType";// 类型
	public static final String posType = "posType";// 定位方式
	public static final String childId = "childId";// 孩子id

	/**
	 * "if not exists" makes running the statement again do nothing once the table is there. Every
	 * column except the autoincrement _id is text, so values such as latitude or power are stored
	 * as strings.
	 */
	public static final String CREATE_TABLE = "create table if not exists "
			+ TABLE_NAME
			+ " ( "
			+ _id
			+ " Integer primary key autoincrement,"
			+ latitude
			+ " text,"// 纬度

			+ longitude
			+ " text,"// 经度
			+ power
			+ " text,"// 电量

			+ signal
			+ " text,"// 信号

			+ postionType
			+ " text,"// 定位类型

			+ time
			+ " text,"// 时间
			+ address
			+ " text,"// 地址

			+ pointType
			+ " text,"// 类型
			+ posType
			+ " text,"// 定位方式
			+ childId
			+ " text)";

}
