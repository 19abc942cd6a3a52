/* Stand-in for the sign-in service's client (MSDK): the SQL of its app_info table. */
package com.tencent.msdk.db;

public class AppDBModel {
	private static final String TABLE = "app_info";

	public static String getCreateTblSql() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE + " (app_id TEXT PRIMARY KEY, app_key TEXT, offer_id TEXT)";
	}

	public static String getDropTblSql() {
		return "DROP TABLE IF EXISTS " + TABLE;
	}
}
