/* Stand-in for the sign-in service's client (MSDK): the SQL of its ad_pos_info table. */
package com.tencent.msdk.ad.db;

public class ADPosDBModel {
	private static final String TABLE = "ad_pos_info";

	public static String getCreateTblSql() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE + " (pos_id INTEGER PRIMARY KEY, name TEXT, max_count INTEGER)";
	}

	public static String getDropTblSql() {
		return "DROP TABLE IF EXISTS " + TABLE;
	}
}
