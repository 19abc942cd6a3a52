/*
 * Keeps one SQLite database, file "WEGAMEDB2" at schema version 22, holding the QQ login, WeChat
 * login, permission, app, notice, ad and ad-position tables, whose create and drop SQL comes from
 * the model classes. gDefault's create builds the helper from the current WeGame activity's
 * application context, so that activity must exist when create runs. Any version change, up or
 * down, drops and recreates every table, so stored rows are lost.
 */
package com.tencent.msdk.db;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.msdk.Singleton;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.ad.db.ADDBModel;
import com.tencent.msdk.ad.db.ADPosDBModel;
import com.tencent.msdk.tools.Logger;

/**
 * Database helper, the DbManager instance can be used anywhere in the WeGame
 * 
 * 
 */
@TargetApi(14)
public class DbManager extends SQLiteOpenHelper {

	public static final Singleton gDefault = new Singleton() {
		@Override
		protected DbManager create() {
			// The helper uses the application context of the current WeGame activity.
			return new DbManager(WeGame.getInstance().getActivity().getApplicationContext());
		}
	};
	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param name
	 * @param factory
	 * @param version
	 */
	private DbManager(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	private DbManager(Context context) {
		// Raising or lowering 22 makes SQLiteOpenHelper call onUpgrade or onDowngrade on the next
		// open, and both wipe all tables.
		this(context, "WEGAMEDB2", null, 22);
	}

	/**
	 * 第一次创建数据库时被调用,可以在该方法中创建表结构
	 * 
	 * @param db
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// One catch covers every statement, so if one fails, the tables after it are not created
		// and onCreate still returns normally.
		try {
			db.execSQL(QQLoginModel.getCreateTblSql());
			db.execSQL(WxLoginModel.getCreateTblSql());
			db.execSQL(PermissionModel.getCreateTblSql());
			db.execSQL(AppDBModel.getCreateTblSql());
			db.execSQL(NoticeDBModel.getCreateTableSql());
			db.execSQL(ADDBModel.getCreateTblSql());
			db.execSQL(ADPosDBModel.getCreateTblSql());
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

	/**
	 * 版本号降低时回调,当软件版本回退/降级时,会调用onDowngrade()方法,默认会抛出异常.本处改为重建数据库了
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	@Override
	@SuppressLint("Override")
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.d("onDowngrade");
		// Sending downgrades to onUpgrade replaces SQLiteOpenHelper's default of throwing, so an
		// older build rebuilds the tables instead of failing to open.
		onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * 在数据库版本变更时回调
	 * 
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.d("onUpgrade");
		try {
			// Each table is dropped and recreated in turn whatever oldVersion is; if a statement
			// fails, the tables after it are not rebuilt.
			db.execSQL(QQLoginModel.getDropTblSql());
			db.execSQL(QQLoginModel.getCreateTblSql());
			db.execSQL(WxLoginModel.getDropTblSql());
			db.execSQL(WxLoginModel.getCreateTblSql());
			db.execSQL(PermissionModel.getDropTblSql());
			db.execSQL(PermissionModel.getCreateTblSql());
			db.execSQL(AppDBModel.getDropTblSql());
			db.execSQL(AppDBModel.getCreateTblSql());
			db.execSQL(NoticeDBModel.getDropTableSql());
			db.execSQL(NoticeDBModel.getCreateTableSql());
			db.execSQL(ADDBModel.getDropTblSql());
			db.execSQL(ADDBModel.getCreateTblSql());
			db.execSQL(ADPosDBModel.getDropTblSql());
			db.execSQL(ADPosDBModel.getCreateTblSql());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
