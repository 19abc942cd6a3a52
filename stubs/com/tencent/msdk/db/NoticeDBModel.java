/* Stand-in for the sign-in service's client (MSDK): the SQL of its notice_info table. */
package com.tencent.msdk.db;

public class NoticeDBModel {
	private static final String TABLE = "notice_info";

	public static String getCreateTableSql() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE + " (notice_id INTEGER PRIMARY KEY, title TEXT, content TEXT, begin_time INTEGER, end_time INTEGER)";
	}

	public static String getDropTableSql() {
		return "DROP TABLE IF EXISTS " + TABLE;
	}
}
