/* Stand-in for the sign-in service's client (MSDK): the SQL of its ad_info table. */
package com.tencent.msdk.ad.db;

public class ADDBModel {
	private static final String TABLE = "ad_info";

	public static String getCreateTblSql() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE + " (ad_id INTEGER PRIMARY KEY, pos_id INTEGER, pic_url TEXT, jump_url TEXT)";
	}

	public static String getDropTblSql() {
		return "DROP TABLE IF EXISTS " + TABLE;
	}
}
