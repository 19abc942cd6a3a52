/* Stand-in for the sign-in service's client (MSDK): the SQL of its wx_login_info table. */
package com.tencent.msdk.db;

public class WxLoginModel {
	private static final String TABLE = "wx_login_info";

	public static String getCreateTblSql() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE + " (open_id TEXT PRIMARY KEY, access_token TEXT, refresh_token TEXT, pf TEXT, pf_key TEXT, create_at INTEGER)";
	}

	public static String getDropTblSql() {
		return "DROP TABLE IF EXISTS " + TABLE;
	}
}
