/*
 * Holds one feedback line, either a user message (FeedbackActivity sets type "0") or a reply (type
 * "1"), along with the SQL that creates its table. Table's column names match the field names.
 * CREATE_TABLE is built once when Table loads, giving: create table if not exists feedback(
 * content text,type text,suggestTimeStamp text,replyTimeStamp text,userID text
 * ,UNIQUE(suggestTimeStamp ,userID ,type ) ).
 */
package com.gartevan.wecare.Feedback;

public class FeedbackDetailItem {

	public String suggestTimeStamp;
	
	public String replyTimeStamp;
	
	public String type;
	
	public String content;
	
	public String userID;
	

	public String getSuggestTimeStamp() {
		return suggestTimeStamp;
	}

	public void setSuggestTimeStamp(String suggestTimeStamp) {
		this.suggestTimeStamp = suggestTimeStamp;
	}

	public String getReplyTimeStamp() {
		return replyTimeStamp;
	}

	public void setReplyTimeStamp(String replyTimeStamp) {
		this.replyTimeStamp = replyTimeStamp;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public static class Table {

		/**
		 * 反馈信息
		 */
		public final static String TABLE_NAME = "feedback";
		
		public final static String  suggestTimeStamp = "suggestTimeStamp";
		
		public final static String replyTimeStamp = "replyTimeStamp";
		
		public final static String type = "type";
		
		public final static String content = "content";

		public final static String userID = "userID";
		
		/**
		 * CREATE_TABLE copies this buffer's text when the class loads, so later appends to the
		 * shared buffer do not change it.
		 */
		public final static StringBuffer mStringBuffer = new StringBuffer(
				"create table if not exists ");

		/**
		 * The UNIQUE key allows one row per timestamp, user and type, so a message and its reply
		 * can share a timestamp.
		 */
		public final static String CREATE_TABLE = mStringBuffer
				.append(TABLE_NAME).append("( ").append(content).append(" text,")
				.append(type).append(" text,").append(suggestTimeStamp)
				.append(" text,").append(replyTimeStamp).append(" text,")
				.append(userID).append(" text ").
				append(",UNIQUE(").
				append(suggestTimeStamp).append(" ,").
				append(userID).append(" ,").
				append(type).append(" ) )").toString();
	}
}
