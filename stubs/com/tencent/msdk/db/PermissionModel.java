/* Stand-in for the sign-in service's client (MSDK): the SQL of its permission_info table. */
package com.tencent.msdk.db;

public class PermissionModel {
	private static final String TABLE = "permission_info";

	public static String getCreateTblSql() {
		return "CREATE TABLE IF NOT EXISTS " + TABLE + " (open_id TEXT PRIMARY KEY, permission INTEGER)";
	}

	public static String getDropTblSql() {
		return "DROP TABLE IF EXISTS " + TABLE;
	}
}
